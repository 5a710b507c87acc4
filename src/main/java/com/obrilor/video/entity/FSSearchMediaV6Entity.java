/*
 * Wraps one list of FSBaseEntity.MediaV6 rather than Media, null until setMedias is called.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSSearchMediaV6Entity extends FSBaseEntity {

	private static final long serialVersionUID = 3011240686779263397L;

	private List<FSBaseEntity.MediaV6> medias;

	public List<FSBaseEntity.MediaV6> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.MediaV6> medias) {
		this.medias = medias;
	}
}
