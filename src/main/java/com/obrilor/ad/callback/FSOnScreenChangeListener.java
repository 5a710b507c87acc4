/*
 * Callback that tells the owner which of the two screen sizes the ad player is now in.
 */
package com.obrilor.ad.callback;

/**
 * 广告播放器在小屏与全屏之间切换
 */
public interface FSOnScreenChangeListener {

    enum ScreenState {
        SMALL, BIG
    }

    void onStateChanged(ScreenState state);
}
