/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): its web view's
 * click listener.
 */
package com.taobao.munion.view.webview.windvane.mraid;

public class MraidWebView {

    public interface ClickCallBackListener {
        void onClick();
    }
}
