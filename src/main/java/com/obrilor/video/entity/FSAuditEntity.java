/*
 * Declares no members beyond its own serialVersionUID, so only the inherited status pair travels
 * with it.
 */
package com.obrilor.video.entity;

public class FSAuditEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2141368085580554534L;

}
