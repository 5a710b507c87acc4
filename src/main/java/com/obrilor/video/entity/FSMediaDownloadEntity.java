/*
 * Holds one list of FSBaseEntity.Download entries under mp4. The list stays null until set and is
 * stored by reference.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 媒资剧集的下载地址
 */
public class FSMediaDownloadEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1435281147203834343L;

	private List<FSBaseEntity.Download> mp4;

	public List<FSBaseEntity.Download> getMp4() {
		return mp4;
	}

	public void setMp4(List<FSBaseEntity.Download> mp4) {
		this.mp4 = mp4;
	}
}
