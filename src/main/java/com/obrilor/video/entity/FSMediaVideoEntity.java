/*
 * Carries a media value, a total as text and a list of FSBaseEntity.Video, each behind plain
 * accessors.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSMediaVideoEntity extends FSBaseEntity {

	private static final long serialVersionUID = 164874984690346742L;

	private String media;
	private String total;
	/**
	 * Starts as an empty list, so getVideos() is non-null until setVideos(null); total is never
	 * checked against this list's size.
	 */
	private List<FSBaseEntity.Video> videos = new ArrayList<FSBaseEntity.Video>();

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<FSBaseEntity.Video> getVideos() {
		return videos;
	}

	public void setVideos(List<FSBaseEntity.Video> videos) {
		this.videos = videos;
	}
}
