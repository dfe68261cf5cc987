/*
 * Callback that reports an action as a tag, a boolean flag and an int status.
 */
package com.hm750.www.heima.callback;

public interface ActionCallback {

    void onAction(String tag, boolean flag, int status);
}
