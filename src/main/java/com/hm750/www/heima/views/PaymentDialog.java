/*
 * Shows a full-screen payment dialog with an amount field and cancel and OK buttons, and passes
 * the entered amount to a PaymentListener. The constructor computes size values from
 * AppConfig.availableHeight. onCreate runs when the dialog is first shown: it inflates
 * dlg_payment, looks up the views and routes taps on the root layout and both buttons to onClick.
 * Callers register the listener with setListener and open the dialog with showFullScreen. OK
 * reports the amount without closing the dialog, while a background tap or cancel closes it.
 */
package com.hm750.www.heima.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;

public class PaymentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RelativeLayout rootLayout;
    private EditText payInput;

    private PaymentListener listener;
    private TextView cancelView;
    private TextView okView;
    private int margin;
    private int inset;
    private int contentWidth;
    private TextView titleView;
    private TextView titleInfoView;

    public PaymentDialog(Context context) {
        super(context, R.style.MyDialogbg);
        this.context = context;
        initSizes();
    }

    private void initSizes() {
        // Sizes derive from AppConfig.availableHeight; a value of 1000 gives margin 70, inset 280 and
        // contentWidth 720.
        margin = (int) (AppConfig.availableHeight * 0.07d);
        inset = margin * 4;
        contentWidth = AppConfig.availableHeight - inset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_payment);
        rootLayout = ((RelativeLayout) findViewById(R.id.rl_root_ds));
        rootLayout = ((RelativeLayout) findViewById(R.id.rl_root_ds));
        titleView = (TextView) findViewById(R.id.tv_title);
        titleInfoView = (TextView) findViewById(R.id.tv_title_info);
        payInput = ((EditText) findViewById(R.id.et_pay));
        cancelView = ((TextView) findViewById(R.id.tv_cancel));
        okView = ((TextView) findViewById(R.id.tv_ok));
        rootLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        payInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the back key without calling super skips Dialog's own back handling,
        // so the back key does not close this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The window is sized after show(), so the window already exists when its width and height are
     * replaced with the screen width and the available height.
     */
    public void showFullScreen() {
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AppConfig.screenWidth;
        params.height = AppConfig.availableHeight;
        getWindow().setAttributes(params);
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root_ds:
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            // OK does not dismiss the dialog. It reports payWay 1 and the field's text as typed,
            // which is an empty string when nothing was entered. With no listener set, the tap
            // does nothing.
            case R.id.tv_ok:

                if (listener != null) {
                    listener.onConfirm(1, payInput.getText().toString());
                }
                break;
        }
    }

    public interface PaymentListener {
        void onConfirm(int payWay, String money);
    }

}
