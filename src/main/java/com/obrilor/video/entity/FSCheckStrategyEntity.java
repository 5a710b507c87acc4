/*
 * Response entity that carries one integer, stevejobs, with a default of 0.
 */
package com.obrilor.video.entity;

public class FSCheckStrategyEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1L;
	private int stevejobs;

	public int getStevejobs() {
		return stevejobs;
	}

	public void setStevejobs(int stevejobs) {
		this.stevejobs = stevejobs;
	}
}
