/*
 * Wraps one list of FSBaseEntity.Block; it is null until setBlocks is called.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 个性化推荐（猜你喜欢）栏目块
 */
public class FSPersonalEntity extends FSBaseEntity {

	private static final long serialVersionUID = 4363783216965955419L;

	private List<FSBaseEntity.Block> blocks;

	public List<FSBaseEntity.Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<FSBaseEntity.Block> blocks) {
		this.blocks = blocks;
	}
}
