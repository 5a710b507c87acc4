/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSSiteSearchEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1949872954171098896L;

}
