/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSSiteRecommendEntity extends FSBaseEntity {

	private static final long serialVersionUID = 922502043459274470L;

}
