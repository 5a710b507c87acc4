/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSUserLoginEntity extends FSBaseEntity {

	private static final long serialVersionUID = 3313383923491226955L;

}
