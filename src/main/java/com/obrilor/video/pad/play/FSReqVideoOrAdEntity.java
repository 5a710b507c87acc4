/*
 * Holder pairing a media type with media and video ids.
 */
package com.obrilor.video.pad.play;

public class FSReqVideoOrAdEntity {
	public FSMediaManager.FSMediaType type;
	public int mediaId;
	public int videoId;
	public boolean isOnline;
}
