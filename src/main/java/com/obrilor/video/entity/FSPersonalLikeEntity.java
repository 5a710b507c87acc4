/*
 * Wraps one list of FSBaseEntity.Content, null until setContents is called and stored as given.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 个性化推荐内容列表
 */
public class FSPersonalLikeEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2893734700353505946L;

	private List<FSBaseEntity.Content> contents;

	public List<FSBaseEntity.Content> getContents() {
		return contents;
	}

	public void setContents(List<FSBaseEntity.Content> contents) {
		this.contents = contents;
	}
}
