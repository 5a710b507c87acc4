/*
 * Holds a topic's name and brief text together with its list of FSBaseEntity.Media, each behind a
 * plain getter and setter.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSMediaTopicEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1046968026640898358L;

	private String name;
	private String brief;
	/**
	 * Null until set; the setter stores the caller's list itself.
	 */
	private List<FSBaseEntity.Media> medias;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public List<FSBaseEntity.Media> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.Media> medias) {
		this.medias = medias;
	}
}
