package com.obrilor.player;

import android.view.SurfaceHolder;

/**
 * Events of an IFSPlayer for its owner, and what the player asks of its owner: the surface to
 * play on after switching to the soft player, and the position it seeks to when resuming.
 */
public interface FSPlayerCallback {

	public void onPrepared(IFSPlayer mp);

	public boolean onInfo(IFSPlayer mp, int what, int extra);

	public boolean onError(IFSPlayer mp, int what, int extra);

	public void onSeekComplete(IFSPlayer mp);

	public void onCompletion(IFSPlayer mp);

	public void onBufferingUpdate(IFSPlayer mp, int percent);

	public void onVideoSizeChanged(IFSPlayer mp, int width, int height);

	/**
	 * cache 1 means the file was cached at localCachePath.
	 */
	public boolean onCached(IFSPlayer mp, int cache, String path, String localCachePath);

	public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer mp);

	/**
	 * The position the player seeks to before it reports prepared.
	 */
	public void seekData(int position);

	public SurfaceHolder getSurfaceHolder();
}
