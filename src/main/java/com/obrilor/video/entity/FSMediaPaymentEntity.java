/*
 * Declares no fields of its own; it only fixes the serialVersionUID.
 */
package com.obrilor.video.entity;

public class FSMediaPaymentEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2023270969753370776L;

}
