// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth): result callbacks.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
