/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSSiteClassListEntity extends FSBaseEntity {

	private static final long serialVersionUID = 890167910200454100L;

}
