package com.obrilor.video.screen;

/**
 * 屏幕状态观察者, registered with FSScreenStateMonitor.
 */
public interface FSScreenStateObserver {
    /**
     * The screen is on and unlocked.
     */
    void onScreenOpen();

    /**
     * The screen went off (or was locked).
     */
    void onScreenClose();
}
