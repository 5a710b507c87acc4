/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSVideoFavoriteEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2234361602683848894L;

}
