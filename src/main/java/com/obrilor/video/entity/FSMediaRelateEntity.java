/*
 * Carries a media value, a total as text and a list of FSBaseEntity.Media, each read and replaced
 * through plain accessors.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSMediaRelateEntity extends FSBaseEntity {

	private static final long serialVersionUID = 817733194494351054L;

	private String media;
	private String total;
	/**
	 * Starts as an empty list, so getMedias() is non-null until setMedias(null); the getter hands
	 * back this same list, not a copy.
	 */
	private List<FSBaseEntity.Media> medias = new ArrayList<FSBaseEntity.Media>();

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<FSBaseEntity.Media> getMedias() {
		return medias;
	}

	public void setMedias(List<FSBaseEntity.Media> medias) {
		this.medias = medias;
	}
}
