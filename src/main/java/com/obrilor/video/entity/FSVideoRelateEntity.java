/*
 * Carries a video value, a total as text and a list of FSBaseEntity.Video, each behind plain
 * accessors.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSVideoRelateEntity extends FSBaseEntity {

	private static final long serialVersionUID = 3048219586240346460L;

	private String video;
	private String total;
	/**
	 * Starts as an empty list, so getVideos() is non-null until setVideos(null); total is never
	 * checked against this list's size.
	 */
	private List<FSBaseEntity.Video> videos = new ArrayList<FSBaseEntity.Video>();

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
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
