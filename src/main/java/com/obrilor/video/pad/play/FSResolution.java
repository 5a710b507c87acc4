/*
 * Holds a resolution's code, which is used for matching, and its display name.
 */
package com.obrilor.video.pad.play;

public class FSResolution {
	public String code;
	public String name;
	
	public FSResolution(){}
	
	/**
	 * Takes the name first, then the code.
	 */
	public FSResolution(String name, String code) {
		this.code = code;
		this.name = name;
	}
}
