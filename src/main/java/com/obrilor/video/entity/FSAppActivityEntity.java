/*
 * Adds no fields of its own and carries only the inherited retcode and retmsg.
 */
package com.obrilor.video.entity;

public class FSAppActivityEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1768100702762634114L;

}
