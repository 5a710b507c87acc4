/*
 * Holds recommended media as a list of FSBaseEntity.Media. The list is null until setMedias runs
 * and is stored by reference.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSMediaRecommendEntity extends FSBaseEntity {

	private static final long serialVersionUID = 348998203491435199L;

	private List<FSBaseEntity.Media> medias;

	public List<FSBaseEntity.Media> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.Media> medias) {
		this.medias = medias;
	}
}
