// Stand-in for the QQ connect SDK: the listener a share is answered through.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
