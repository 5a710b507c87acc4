/*
 * Holds the video and selected strings plus the mp4 list of FSBaseEntity.Play entries, all stored
 * as given.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSVideoPlayEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2840431119176396040L;

	private String video;
	/**
	 * Kept as a String; nothing here checks that it names an entry of mp4.
	 */
	private String selected;
	private List<FSBaseEntity.Play> mp4;

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public List<FSBaseEntity.Play> getMp4() {
		return mp4;
	}

	public void setMp4(List<FSBaseEntity.Play> mp4) {
		this.mp4 = mp4;
	}
}
