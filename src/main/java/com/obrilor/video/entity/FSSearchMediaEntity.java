package com.obrilor.video.entity;

import java.util.List;

public class FSSearchMediaEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2270579799083046511L;

	private String total;
	private List<FSBaseEntity.Media> medias;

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
