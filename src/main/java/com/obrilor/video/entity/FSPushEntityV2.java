/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSPushEntityV2 extends FSBaseEntity {

	private static final long serialVersionUID = 3243925223470436713L;

}
