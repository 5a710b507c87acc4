/*
 * Holds one list of FSBaseEntity.Media behind a getter and setter.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 媒资高级搜索（筛选）结果
 */
public class FSMediaRetrievalEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1115365541642027542L;

	/**
	 * Null until setMedias is called, since it is declared without a starting list.
	 */
	private List<FSBaseEntity.Media> medias;

	public List<FSBaseEntity.Media> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.Media> medias) {
		this.medias = medias;
	}
}
