/*
 * Callbacks a player view sends for surface, playback, seek and back events.
 */
package com.obrilor.player.videoview;

public interface PlayerEventListner {
	void onSurfaceCreated();
	void onComplete();
	void onError(int what, int extra);
	void onPrepared();
	void onSeek(int position);
	void onGoBack();
}
