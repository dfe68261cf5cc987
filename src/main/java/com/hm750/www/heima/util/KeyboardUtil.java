/*
 * Shows or hides the soft keyboard through InputMethodManager.
 */
package com.hm750.www.heima.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的弹出与收起
 */
public class KeyboardUtil {

    /**
     * 为当前获得焦点的输入框弹出软键盘（调用前先 requestFocus）
     */
    public static void showSoftInput(Context context) {
        // Only an Activity has a focused view to query, so any other context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes this an implicit request, not a forced one.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the view's window token, so any view in the same window works; flags 0 sets no
        // extra hide condition.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
