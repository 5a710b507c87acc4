/*
 * Wraps one list of FSBaseEntity.Media; the field stays null until setMedias is called.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSMediaTopEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2852761196429214552L;

	private List<FSBaseEntity.Media> medias;

	public List<FSBaseEntity.Media> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.Media> medias) {
		this.medias = medias;
	}
}
