/*
 * Wraps one list of FSBaseEntity.Video, null until setVideos is called; the setter keeps the
 * caller's list.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSVideoTopEntity extends FSBaseEntity {

	private static final long serialVersionUID = 22209149051749366L;

	private List<FSBaseEntity.Video> videos;

	public List<FSBaseEntity.Video> getVideos() {
		return videos;
	}

	public void setVideos(List<FSBaseEntity.Video> videos) {
		this.videos = videos;
	}
}
