/*
 * Contract for a video player: start a path in one of several play modes, drive it with seek,
 * start, pause and stop, and query its size, duration, position, buffering and error state. Each
 * play variant takes the path, a SurfaceHolder to draw into and a start position. The nested
 * FSTimeoutType constants are the type codes that setTimeout accepts.
 */
package com.obrilor.player;

import android.view.SurfaceHolder;

public interface IFSPlayer {
	
	/*** 设置播放限时
	 * @param timeout_type 播放限时类型
	 * @param time 播放限时
	 */
	public abstract void setTimeout(int timeout_type, int time);
	
	/**
	 * In FSPlayer, each play variant first releases any earlier player and throws
	 * IllegalArgumentException when path or holder is null.
	 */
	public void play(final String path, SurfaceHolder holder, final int historyLoc) throws IllegalArgumentException;

	public void playLive(String path, SurfaceHolder holder, int historyLoc) throws IllegalArgumentException;

	public void playAD(String path, SurfaceHolder holder, int historyLoc, String localCachePath)
			throws IllegalArgumentException;

	public void playAggregation(String path, SurfaceHolder holder, int historyLoc) throws IllegalArgumentException;

	public void playHevc(String path, SurfaceHolder holder, int historyLoc) throws IllegalArgumentException;

	public abstract void seekTo(int position);
	
	public abstract void start();
	
	public abstract void pause();

	public abstract void stop();

	public abstract void release();

	public abstract void changeVideoSize(int width, int height);

	public abstract void setDisplay(SurfaceHolder holder);
	
	public abstract int getVideoWidth();

	public abstract int getVideoHeight();
	
	public abstract int getDuration();

	public abstract int getCurrentPosition();

	public abstract boolean isPlaying();

	public abstract boolean isSoftPlayer();

	/**
	 * In FSPlayer this is the last buffering percent reported by the inner player, not a time
	 * position.
	 */
	public abstract int getBuffedPositon();

	public abstract boolean isError();

	/**
	 * 检查底层player是否已经准备好
	 */
	public abstract boolean isBottomPlayerPrepared();

	/**
	 * FSPlayer acts only on these two codes and ignores any other type value.
	 */
	class FSTimeoutType {
		public static final int FSPLAYER_PREPARE_TIMEOUT = 0;
		public static final int FSLAYER_NETWORK_DISCONNECTED_TIMEOUT = 1;
	}
}
