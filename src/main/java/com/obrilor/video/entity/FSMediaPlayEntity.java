/*
 * Ties one episode string to its list of FSBaseEntity.Play entries.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 媒资剧集的播放地址，selected 为默认清晰度
 */
public class FSMediaPlayEntity extends FSBaseEntity {

	private static final long serialVersionUID = 433595782924028323L;

	private String episode;
	/**
	 * Nothing here checks that selected names an entry of mp4, so a lookup by it may find none.
	 * mp4 itself stays null until set.
	 */
	private String selected;
	private List<FSBaseEntity.Play> mp4;

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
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
