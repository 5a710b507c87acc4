/*
 * Holds the key strings in an ArrayList, so the setter accepts only that type, not any List.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSSearchHotWordEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1324537248282844279L;

	private ArrayList<String> keys;

	public ArrayList<String> getKeys() {
		return keys;
	}

	public void setKeys(ArrayList<String> keys) {
		this.keys = keys;
	}
}
