/*
 * Events an inner player raises to its owner; each passes the emitting player as an Object so the
 * owner can compare it with its current instance and drop stale events.
 */
package com.obrilor.player.base;

public interface FSPlayerCallbackBase {

	public void onPrepared(Object iPlayer);
	
	public boolean onInfo(Object iPlayer, int what, int extra);

	public boolean onError(Object iPlayer, int what, int extra);
	
	public void onSeekComplete(Object iPlayer);
	
	public void onCompletion(Object iPlayer);
	
	public void onBufferingUpdate(Object iPlayer, int percent);

	public void onVideoSizeChanged(Object iPlayer, int width, int height);
	
	public void onCached(Object player, int cache, String path, String localCachePath);
	
}
