/*
 * Holds a topic's name, aword and brief strings together with its list of FSBaseEntity.Video.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSVideoTopicEntity extends FSBaseEntity {

	private static final long serialVersionUID = 203026027069966836L;

	private String name;
	private String aword;
	private String brief;
	/**
	 * Null until setVideos is called; the setter keeps the caller's list itself, so outside
	 * changes to it show here.
	 */
	private List<FSBaseEntity.Video> videos;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAword() {
		return aword;
	}

	public void setAword(String aword) {
		this.aword = aword;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public List<FSBaseEntity.Video> getVideos() {
		return videos;
	}

	public void setVideos(List<FSBaseEntity.Video> videos) {
		this.videos = videos;
	}
}
