/*
 * Shows a full-screen share panel with five share buttons and a close icon, and reports the chosen
 * target to a ShareListener as a string key. onCreate inflates live_share_lat, finds the buttons,
 * and sends their taps and taps on the root layout to onClick. Callers register the listener with
 * setListener and open the panel with showFullScreen. Of the taps, only the close icon dismisses
 * the panel.
 */
package com.hm750.www.heima.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RelativeLayout rootLayout;

    private ShareListener listener;

    private ImageView closeIcon;
    private Button qqZoneButton;
    private Button friendCircleButton;
    private Button weiboButton;
    private Button qqButton;
    private LinearLayout shareContainer;
    private Button weixinButton;

    public ShareDialog(Context context) {
        super(context, R.style.MyDialogbg);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.live_share_lat);
        rootLayout = ((RelativeLayout) findViewById(R.id.sharelat));
        shareContainer = (LinearLayout) findViewById(R.id.fenxianglat);
        friendCircleButton = (Button) findViewById(R.id.bt_pengyouquan);
        weixinButton = (Button) findViewById(R.id.bt_weixing);
        weiboButton = (Button) findViewById(R.id.bt_weibo);
        qqButton = (Button) findViewById(R.id.bt_qq);
        qqZoneButton = (Button) findViewById(R.id.bt_qqzone);
        closeIcon = (ImageView) findViewById(R.id.iv_close);

        // The root layout gets a click listener, so background taps are consumed. onClick ignores
        // them, so tapping outside the buttons leaves the panel open.
        rootLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        friendCircleButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
    }

    public void showFullScreen() {
        // Window size is set after show(); width comes from AppConfig.screenWidth and height from
        // AppConfig.availableHeight.
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AppConfig.screenWidth;
        params.height = AppConfig.availableHeight;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close tap is skipped when CommonUtils2.isRapidClick(500) reports a rapid
                // click.
                if (!CommonUtils2.isRapidClick(500)) {
                    dismissDialog();
                }
                break;
            // Each share button maps to a fixed key: share_qq, share_qqzone, share_pengyouquan,
            // share_weixin or share_weibo. The panel stays open after reporting, and taps are
            // dropped when no listener is set.
            case R.id.bt_qq:
                if (listener != null) {
                    listener.onShare("share_qq");
                }
                break;
            case R.id.bt_qqzone:
                if (listener != null) {
                    listener.onShare("share_qqzone");
                }
                break;
            case R.id.bt_pengyouquan:
                if (listener != null) {
                    listener.onShare("share_pengyouquan");
                }
                break;
            case R.id.bt_weixing:
                if (listener != null) {
                    listener.onShare("share_weixin");
                }
                break;
            case R.id.bt_weibo:
                if (listener != null) {
                    listener.onShare("share_weibo");
                }
                break;
            case R.id.sharelat:
                break;
        }
    }
    /**
     * Share taps have an effect only once a listener is set. It can be set before or after the
     * panel is shown, since onClick reads the field at tap time.
     */
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }
    /**
     * Closes the panel at once, with no animation; the close icon uses this.
     */
    public void dismissDialog() {
        dismiss();
    }

    public interface ShareListener {

        void onShare(String which);
    }
}
