/*
 * Holds its blocks in an ArrayList of FSBaseEntity.Block, so the setter takes only that type; null
 * until set.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

public class FSVideoAlbumEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2584576777375322480L;

	private ArrayList<FSBaseEntity.Block> blocks;

	public ArrayList<FSBaseEntity.Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(ArrayList<FSBaseEntity.Block> blocks) {
		this.blocks = blocks;
	}
}
