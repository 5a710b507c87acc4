/*
 * Wraps the mp4 list of FSBaseEntity.Download entries, null until setMp4 is called.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSVideoDownloadEntity extends FSBaseEntity {

	private static final long serialVersionUID = 13091608157922214L;

	private List<FSBaseEntity.Download> mp4;

	public List<FSBaseEntity.Download> getMp4() {
		return mp4;
	}

	public void setMp4(List<FSBaseEntity.Download> mp4) {
		this.mp4 = mp4;
	}
}
