package com.obrilor.player.base;

import android.view.SurfaceHolder;

/**
 * The wrapped player behind FSPlayer: the system player or the soft player.
 */
public interface IFSPlayerBase {

	/**
	 * type is one of IFSPlayer.FSTimeoutType, time in seconds.
	 */
	public void setTimeout(int type, int time);

	public void setDisplay(SurfaceHolder holder);

	public void setScreenOnWhilePlaying(boolean screenOn);

	/**
	 * @return 0 when the source was accepted
	 */
	public int setDatasource(String path);

	public void prepareAsync();

	public void seekTo(int position);

	public void start();

	public void pause();

	public void release();

	public boolean isSoftPlayer();

	public void changeVideoSize(int width, int height);

	public int getVideoWidth();

	public int getVideoHeight();

	public int getDuration();

	public int getCurrentPosition();

	public boolean isPlaying();
}
