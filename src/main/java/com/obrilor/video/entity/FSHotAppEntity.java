/*
 * Declares no fields of its own; it only fixes the serialVersionUID.
 */
package com.obrilor.video.entity;

public class FSHotAppEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1106904488007673215L;

}
