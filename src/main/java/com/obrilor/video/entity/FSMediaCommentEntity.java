/*
 * Holds one list of FSBaseEntity.Comment.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSMediaCommentEntity extends FSBaseEntity {

	private static final long serialVersionUID = 206226435311966187L;

	/**
	 * Starts as an empty ArrayList, so getComments returns a usable list unless setComments(null)
	 * is called.
	 */
	private List<FSBaseEntity.Comment> comments = new ArrayList<FSBaseEntity.Comment>();

	public List<FSBaseEntity.Comment> getComments() {
		return comments;
	}

	public void setComments(List<FSBaseEntity.Comment> comments) {
		this.comments = comments;
	}
}
