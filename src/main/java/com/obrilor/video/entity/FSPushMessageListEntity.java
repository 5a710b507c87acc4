/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSPushMessageListEntity extends FSBaseEntity {

	private static final long serialVersionUID = 4507201884582928524L;

}
