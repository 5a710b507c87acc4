/*
 * Wraps one list of FSBaseEntity.Media, null until setMedias is called.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSSearchMediaEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2270579799083046511L;

	private List<FSBaseEntity.Media> medias;

	public List<FSBaseEntity.Media> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.Media> medias) {
		this.medias = medias;
	}
}
