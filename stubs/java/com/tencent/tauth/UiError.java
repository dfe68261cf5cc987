// Stand-in for the QQ connect SDK: the error IUiListener.onError receives.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
