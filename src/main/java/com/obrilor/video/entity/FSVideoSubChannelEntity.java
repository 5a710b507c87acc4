/*
 * Wraps one list of FSBaseEntity.Video, null until setVideos is called; the setter keeps the
 * caller's list.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSVideoSubChannelEntity extends FSBaseEntity {

	private static final long serialVersionUID = 4063283741912687696L;

	private List<FSBaseEntity.Video> videos;

	public List<FSBaseEntity.Video> getVideos() {
		return videos;
	}

	public void setVideos(List<FSBaseEntity.Video> videos) {
		this.videos = videos;
	}
}
