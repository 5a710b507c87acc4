/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSSiteUpTimeEntity extends FSBaseEntity {

	private static final long serialVersionUID = 7443938068306155L;

}
