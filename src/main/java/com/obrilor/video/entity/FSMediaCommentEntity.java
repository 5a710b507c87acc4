package com.obrilor.video.entity;

import java.util.List;

public class FSMediaCommentEntity extends FSBaseEntity {

	private static final long serialVersionUID = 206226435311966187L;

	private String total;
	private List<FSBaseEntity.Comment> comments;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<FSBaseEntity.Comment> getComments() {
		return comments;
	}

	public void setComments(List<FSBaseEntity.Comment> comments) {
		this.comments = comments;
	}
}
