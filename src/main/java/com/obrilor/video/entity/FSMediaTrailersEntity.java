/*
 * Response entity that holds a media item's trailer videos as a list that is stored and returned
 * by reference and stays null until set.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 剧集预告片实体
 * 
 */
public class FSMediaTrailersEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1257369689338923478L;

	private List<FSBaseEntity.Video> videos;

	public List<FSBaseEntity.Video> getVideos() {
		return videos;
	}

	public void setVideos(List<FSBaseEntity.Video> videos) {
		this.videos = videos;
	}

}
