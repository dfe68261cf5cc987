/*
 * Shows the signed-in user's avatar, name and description from UserSession and sends each row to
 * the page that edits it. Name and description go to the text edit page. onResume rereads
 * UserSession, so saved edits appear on return. The avatar row opens PhotoSelectDialog. A camera
 * or gallery result is decoded to a Bitmap and written to a file by FileUtils.saveBitmap, and that
 * path goes to the crop page. The crop page's result path is kept in avatarPath. The three request
 * codes tie each result back to the step that started it.
 */
package com.hm750.www.heima.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.FileUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.PhotoSelectDialog;

/**
 * 我的 个人资料：头像、昵称、简介。昵称和简介进入文字修改页，头像拍照或从相册选择后进入裁剪页，
 * 裁剪结果显示在这里。
 */
public class EditMineInfoActivity extends BaseNActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera, gallery and
     * crop results apart only by these, so the three must stay distinct.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_TAILOR = 3;

    private ImageView backIcon, nextIcon, avatarView;
    private TextView backText, nextText, titleText, nameText, descText;
    /**
     * Read from the launching intent's from extra and passed on unchanged to the text edit page
     * and the crop page.
     */
    private String from;
    /** 裁剪后的头像文件，有值时代替服务器头像显示 */
    private String avatarPath;

    @Override
    public void initData() {
        from = getIntent().getStringExtra("from");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_mine_info;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initView() {
        findViewById(R.id.rl_title_root).setBackgroundResource(R.color.app_white);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, "个人资料", nextText, null, nextIcon, 0);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        descText = (TextView) findViewById(R.id.tv_desc);
        // Only the back icon closes the page; the back text gets no listener.
        backIcon.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_avatar)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_name)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_desc)).setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 文字修改页保存后回到这里，重新读取
        nameText.setText(UserSession.getUserName());
        descText.setText(UserSession.getUserDescription());
        // Once a crop result has set avatarPath, the local file wins over the server avatar.
        // Android delivers onActivityResult before onResume on return, so a newly cropped image
        // shows at once.
        if (TextUtils.isEmpty(avatarPath)) {
            ImageLoader2.loadCircleAvatar(this, UserSession.getUserHeadImg(), avatarView, avatarView.getWidth());
        } else {
            avatarView.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
        }
    }

    @Override
    public void onClick(View view) {
        // A click that isRapidClick(500) flags does nothing, whether it is on the back icon or on
        // any of the three rows.
        if (CommonUtils2.isRapidClick(500)) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_name:
                // The boolean picks which field the text page edits: true from the name row, false
                // from the description row.
                ActivityNavigator.startEditTxtInfoActivity(this, from, true, 0);
                break;
            case R.id.rl_desc:
                ActivityNavigator.startEditTxtInfoActivity(this, from, false, 0);
                break;
            case R.id.rl_avatar:
                selectPhoto();
                break;
        }
    }

    /**
     * Builds a new dialog on each tap. Option 1 starts the camera and option 2 the gallery picker;
     * any other value only closes the dialog.
     */
    private void selectPhoto() {
        final PhotoSelectDialog dialog = new PhotoSelectDialog(this);
        dialog.setListener(new PhotoSelectDialog.SelectListener() {
            @Override
            public void onOptionSelected(int which) {
                dialog.dismissDialog();
                if (which == 1) {
                    // No EXTRA_OUTPUT is given, so the camera hands back only its small preview
                    // Bitmap, not a full-resolution file.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else if (which == 2) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
            }
        });
        dialog.showFullScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent is ignored whatever the request code, so a cancelled pick
        // that returns no intent ends here.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_TAILOR) {
            // A crop result is accepted only with result code 200. It is handled before the
            // RESULT_OK test below, which would otherwise drop it; the next onResume then shows
            // the saved path.
            if (resultCode == 200) {
                avatarPath = data.getStringExtra("");
            }
            return;
        }
        // From here on only camera and gallery results remain.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        // Any exception while reading the picture, such as missing extras or an unreadable stream,
        // is logged and leaves bitmap null, so no crop page opens.
        try {
            if (requestCode == REQUEST_CAMERA) {
                // 不指定输出文件时相机把照片放在 "data" 里
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
                // The picked content Uri is opened through the ContentResolver and decoded at its
                // full size.
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            }
        } catch (Exception e) {
            Logger.error("EditMineInfo", "选择图片:" + e);
        }
        if (bitmap != null) {
            // 裁剪页按文件路径读图
            String path = FileUtils.saveBitmap(bitmap, false, this);
            // Started with REQUEST_TAILOR, so the crop page's result comes back to the first
            // branch of this method.
            ActivityNavigator.startTailorPictureActivity(this, from, path, REQUEST_TAILOR);
        }
    }
}
