/*
 * Stand-in for the QQ connect SDK (not to be had here): receiver of a login's or share's outcome.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
