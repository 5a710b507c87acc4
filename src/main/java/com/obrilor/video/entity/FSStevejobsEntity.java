/*
 * Declares only its serialVersionUID, so it carries nothing beyond what FSBaseEntity holds.
 */
package com.obrilor.video.entity;

public class FSStevejobsEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1691087234187578272L;

}
