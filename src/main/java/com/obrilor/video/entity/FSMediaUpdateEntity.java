/*
 * Pairs the ts string with a list of FSBaseEntity.Media, both stored exactly as given.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 媒资最近更新：ts 为本次查询的时间戳
 */
public class FSMediaUpdateEntity extends FSBaseEntity {

	private static final long serialVersionUID = 3984129465757883420L;

	/**
	 * Kept as a String; nothing here parses or checks it.
	 */
	private String ts;
	private List<FSBaseEntity.Media> medias;

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public List<FSBaseEntity.Media> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.Media> medias) {
		this.medias = medias;
	}
}
