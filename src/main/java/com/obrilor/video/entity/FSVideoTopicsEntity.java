/*
 * Wraps one list of FSBaseEntity.Topic, null until setTopics is called.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSVideoTopicsEntity extends FSBaseEntity {

	private static final long serialVersionUID = 3814775168671062464L;

	private List<FSBaseEntity.Topic> topics;

	public List<FSBaseEntity.Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<FSBaseEntity.Topic> topics) {
		this.topics = topics;
	}
}
