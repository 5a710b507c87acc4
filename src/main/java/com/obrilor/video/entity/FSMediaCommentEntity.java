package com.obrilor.video.entity;

import java.util.List;

public class FSMediaCommentEntity extends FSBaseEntity {

	private static final long serialVersionUID = 206226435311966187L;

	private List<FSBaseEntity.Comment> comments;

	public List<FSBaseEntity.Comment> getComments() {
		return comments;
	}

	public void setComments(List<FSBaseEntity.Comment> comments) {
		this.comments = comments;
	}
}
