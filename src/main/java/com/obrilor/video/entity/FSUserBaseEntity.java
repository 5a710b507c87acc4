/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSUserBaseEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2086364524109027398L;

}
