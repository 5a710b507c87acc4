package com.obrilor.video.entity;

import java.util.List;

/**
 * 媒资高级搜索（筛选）结果
 */
public class FSMediaRetrievalEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1115365541642027542L;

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
