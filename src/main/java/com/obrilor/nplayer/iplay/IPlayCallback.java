/*
 * Events reported as playback starts, pauses, seeks, stops or is released.
 */
package com.obrilor.nplayer.iplay;

public interface IPlayCallback {
    
    void onStart();

    void onPause();
    
    void onSeekTo(int position);

    void onStop();

    void onRelease();
}
