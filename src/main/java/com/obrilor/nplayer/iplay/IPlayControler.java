/*
 * Commands and queries a play front end uses to drive its player: transport control, position,
 * buffer and size queries, capability checks, and the source's life from playUrl to release.
 */
package com.obrilor.nplayer.iplay;

/**
 * Playback commands the play front end gives its player.
 */
public interface IPlayControler {

    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void release();

    void playUrl(String url);

    void stop();

    void reset();

    int getVideoWidth();

    int getVideoHeight();
}
