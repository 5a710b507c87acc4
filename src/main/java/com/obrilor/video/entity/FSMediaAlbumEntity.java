/*
 * Wraps one list of FSBaseEntity.Block. The field and accessors use ArrayList rather than List, so
 * callers must supply an ArrayList.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道顶部配置 / 正片专辑的栏目块
 */
public class FSMediaAlbumEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1918749041882176690L;

	private ArrayList<FSBaseEntity.Block> blocks;

	public ArrayList<FSBaseEntity.Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(ArrayList<FSBaseEntity.Block> blocks) {
		this.blocks = blocks;
	}
}
