/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSSiteVideoListEntity extends FSBaseEntity {

	private static final long serialVersionUID = 3327555645450221918L;

}
