/*
 * Base play record holding the channel identifiers, the watched time and an online flag; it counts
 * as legal only when the watched time is not negative.
 */
package com.obrilor.video.pad.play;

public abstract class DataForPlay {
	public String channelId;
	public String channelCode;
	public int playedTime = 0;// 已看时长
	public boolean isOnline = false;

	public boolean isLegal() {
		return (playedTime >= 0);
	};
}
