/*
 * Builds the update prompt in code, shows it, and reports each choice as an int through the
 * listener instead of closing itself. The dialog goes away only when the caller calls dismiss; a
 * caller that never does keeps it on screen. The listener field is read at click time, so it can
 * be set before or after initDialog. With no listener set, choices are ignored.
 */
package com.hm750.www.heima.views.mprogress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm750.www.heima.util.CommonUtils;

/**
 * 版本更新提示框。按钮通过 OnProgressListener 回传：
 * 2 = 以后再说，3 = 返回键关闭，1 = 立即更新。是否关闭由调用方决定（强制更新时不关闭）。
 */
public class UpdateProgressDialog {

    public interface OnProgressListener {
        void onProgress(int code);
    }

    private Context context;
    private String message;
    private Dialog dialog;
    private OnProgressListener listener;

    public UpdateProgressDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 创建并显示对话框
     */
    public void initDialog() {
        // 16 dp converted to pixels. The root's bottom padding and the buttons' top and bottom
        // padding use half of it.
        int padding = CommonUtils.dpToPx(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView messageText = new TextView(context);
        messageText.setText(message);
        messageText.setTextColor(0xff333333);
        messageText.setTextSize(16);
        messageText.setPadding(0, 0, 0, padding);
        root.addView(messageText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons are packed at the end of the row, with 以后再说 first and 立即更新 after it.
        buttons.setGravity(Gravity.END);
        buttons.addView(createButton("以后再说", 0xff686868, 2, padding));
        buttons.addView(createButton("立即更新", 0xff38913e, 1, padding));
        root.addView(buttons);

        // Each call makes a new Dialog, so calling initDialog twice leaves the first dialog
        // showing and dismiss reaches only the latest one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // 返回键和点外部都不直接关闭，交给回调决定（强制更新时保持显示）
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only the key-up reports, so one press of back sends 3 once rather than on both
                // down and up. Other keys fall through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    notifyListener(3);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * code is final so the click listener can capture it; each button reports its own code.
     */
    private TextView createButton(String text, int color, final int code, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(code);
            }
        });
        return button;
    }

    private void notifyListener(int code) {
        if (listener != null) {
            listener.onProgress(code);
        }
    }

    public void dismiss() {
        // The guards make dismiss do nothing before initDialog and when the dialog is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
