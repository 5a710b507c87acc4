/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSSiteListEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1983802392704537222L;

}
