/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): the banner view; it never has
 * an ad, so it stays empty and raises no click.
 */
package com.taobao.munion.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

public class MunionBannerView extends FrameLayout {

    public MunionBannerView(Context context) {
        super(context);
    }

    public MunionBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMunionId(String munionId) {
    }

    public void setClickCallBackListener(MraidWebView.ClickCallBackListener listener) {
    }
}
