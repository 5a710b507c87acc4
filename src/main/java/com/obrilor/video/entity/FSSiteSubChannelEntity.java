/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSSiteSubChannelEntity extends FSBaseEntity {

	private static final long serialVersionUID = 340002304941161221L;

}
