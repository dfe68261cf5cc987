/*
 * Lets the user crop a picture whose file path arrives in the "picUrl" intent extra. initData
 * records the screen size as decode bounds and reads the path, and initView must run after it
 * because it loads that path at once. The bitmap is decoded within the screen size and shown in
 * the zoomable view. The confirm icon exports the crop on a worker thread and returns the
 * resulting path to the caller with result code 200. The back icon and the hardware back key close
 * the screen without setting a result.
 */
package com.hm750.www.heima.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.views.PicCoverView;
import com.hm750.www.heima.views.ZoomImageView;

public class TailorPictureActivity extends BaseNActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;

    private RelativeLayout titleRoot;
    private ImageView backIcon;
    private TextView backText, nextText, titleView;
    private ImageView nextIcon;
    private String sourcePath;


    private ZoomImageView zoomImage;
    private PicCoverView coverView;
    /**
     * Upper bounds for the sampled decode, so the loaded bitmap is held to roughly screen size.
     */
    private int maxWidth, maxHeight;

    @Override
    public void initData() {
        maxWidth = AppConfig.screenWidth;
        maxHeight = AppConfig.screenHeight;
        sourcePath = getIntent().getStringExtra("picUrl");
    }

    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_tailor_picture);
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        titleRoot.setBackgroundResource(R.color.app_white);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleView = (TextView) findViewById(R.id.tv_title);
        zoomImage = (ZoomImageView) findViewById(R.id.ziv_ape);
        coverView = (PicCoverView) findViewById(R.id.pcv_ape);
        AppConfig.bindViews(backText, null, backIcon, R.drawable.close1, titleView,
                "", nextText, null, nextIcon, R.drawable.ok);
        backIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        loadPicture(sourcePath);
    }

    /**
     * Size and path of the last bitmap that decoded successfully; after a failed decode they keep
     * 0 and null, or their earlier values.
     */
    private int picWidth = 0;
    private int picHeight = 0;
    private String sourceUrl;

    private void loadPicture(String path) {
        // A null bitmap, for example from a missing or unreadable file, is still passed to the
        // view, which leaves the cropper with no image.
        Bitmap bitmap = FileUtils.decodeSampledBitmap(path, maxWidth, maxHeight);
        if (bitmap != null) {
            picWidth = bitmap.getWidth();
            picHeight = bitmap.getHeight();
            sourceUrl = path;
            Logger.info("msg", "sourceInfo" + picWidth + "" + picHeight + "sourcePicUrl" + sourceUrl);
        }
        zoomImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zoomImage.clearImage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                returnResult("");
                break;
            case R.id.iv_next:
                // The 500 ms rapid-click guard drops repeated taps before they can request another
                // export.
                if (!CommonUtils2.isRapidClick(500)) {
                    cropImage();
                }
        }
    }

    /**
     * True while an export is running; it is written on the worker thread and checked on the UI
     * thread, so a second tap cannot start a parallel export.
     */
    private boolean cropping;

    private void cropImage() {
        if (!cropping) {
            cropping = true;
            // exportImage runs off the UI thread, and its result is posted back so that
            // returnResult, which finishes the activity, runs on the main thread. If the export
            // throws, nothing is returned and the screen stays open; finally clears the flag in
            // both cases so another attempt is possible.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String path = zoomImage.exportImage(true);
                        Logger.info("", "path:" + path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                returnResult(path);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cropping = false;
                    }
                }
            }).start();
        } else {
            ToastUtil.show("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through returnResult with an empty path, so the
        // activity closes without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A non-empty path is put into the launching intent and reported with result code 200. An
     * empty path only finishes, so the caller receives the default canceled result.
     */
    private void returnResult(String path) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent = getIntent();
            intent.putExtra("", path);
            setResult(200, intent);
        }
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tailor_picture;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void loadData() {

    }
}
