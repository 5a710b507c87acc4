/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSUploadLogEntity extends FSBaseEntity {

	private static final long serialVersionUID = 4189024881696600679L;

}
