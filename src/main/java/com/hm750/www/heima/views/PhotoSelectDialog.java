/*
 * Shows a full-screen bottom dialog for choosing a photo source, with camera, album and cancel
 * entries that slide in and out. The constructor computes sizes from AppConfig.availableHeight,
 * and onCreate applies them to the content, the three entries and their text before starting
 * slideIn. Choices go to a SelectListener as a number. The dialog closes through slideOut, which a
 * background tap or the back key triggers: it animates the root down by slideOffset and dismisses
 * when the animation ends.
 */
package com.hm750.www.heima.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;

/**
 * 描述  弹出选择图片dialog
 */

public class PhotoSelectDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private TextView cameraView;
    private TextView albumView;
    private boolean animating;
    private TextView cancelView;
    private SelectListener listener;
    private int margin;
    private int contentWidth;
    private int slideOffset;

    public PhotoSelectDialog(Context context) {
        super(context, R.style.MyDialogbg);
        this.context = context;
        initSizes();
    }

    /**
     * With availableHeight 1000, margin is 70 (7%, truncated to int), slideOffset is 280 and
     * contentWidth is 720. margin also sets the entry heights, and slideOffset is the slide
     * distance.
     */
    private void initSizes() {
        margin = (int) (AppConfig.availableHeight * 0.07d);
        slideOffset = margin * 4;
        contentWidth = AppConfig.availableHeight - slideOffset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_select);
        rootLayout = ((RelativeLayout) findViewById(R.id.rl_root_ds));
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_ds);
        CommonUtils2.setRelativeMargins(contentLayout, 10000, contentWidth, 10000, 10000);

        cameraView = ((TextView) findViewById(R.id.tv_camera_ds));
        CommonUtils2.setLinearSize(cameraView, -1, margin);

        albumView = ((TextView) findViewById(R.id.tv_ablum_ds));
        CommonUtils2.setLinearSize(albumView, -1, margin);

        cancelView = ((TextView) findViewById(R.id.tv_cancel_ds));
        CommonUtils2.setRelativeSize(cancelView, -1, margin);
        CommonUtils2.setRelativeMargins(cancelView, 10000, margin / 4, 10000, 10000);


        // The text size is a third of the entry height, in raw pixels; a margin of 70 gives 23 px
        // after integer division.
        int textSize = margin / 3;
        albumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cameraView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rootLayout.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        slideIn();
    }

    /**
     * The back key starts the slide-out and returns false without calling super, so the dialog
     * closes after the animation rather than through Dialog's own back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            slideOut();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showFullScreen() {
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AppConfig.screenWidth;
        params.height = AppConfig.availableHeight;
        getWindow().setAttributes(params);
    }

    /**
     * Moves the root from slideOffset pixels below its resting place up to that place over 400 ms.
     */
    public void slideIn() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, slideOffset, 0);
        animation.setDuration(400);
        rootLayout.startAnimation(animation);
    }

    /**
     * The animating flag is set when the animation starts and cleared when it ends. While it is
     * set, repeated calls do not start another slide-out. The dialog is dismissed only in
     * onAnimationEnd.
     */
    public void slideOut() {
        if (!animating) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, slideOffset);
            animation.setDuration(400);
            rootLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    dismissDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Camera reports 1, album 2 and cancel 0. None of these entries closes the dialog itself,
        // so the listener decides what happens next; without a listener these taps do nothing.
        switch (v.getId()) {
            case R.id.rl_root_ds:
                slideOut();
                break;
            case R.id.tv_camera_ds:
                if (listener != null) {
                    listener.onOptionSelected(1);
                }
                break;
            case R.id.tv_ablum_ds:
                if (listener != null) {
                    listener.onOptionSelected(2);
                }
                break;
            case R.id.tv_cancel_ds:
                if (listener != null) {
                    listener.onOptionSelected(0);
                }
                break;
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public interface SelectListener {
        void onOptionSelected(int which);
    }

}
