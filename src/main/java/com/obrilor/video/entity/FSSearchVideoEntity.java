/*
 * Wraps one list of FSBaseEntity.Video, null until setVideos is called.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSSearchVideoEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2626481430990584652L;

	private List<FSBaseEntity.Video> videos;

	public List<FSBaseEntity.Video> getVideos() {
		return videos;
	}

	public void setVideos(List<FSBaseEntity.Video> videos) {
		this.videos = videos;
	}
}
