/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSMediaSiteEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1347383953158219018L;

}
