/*
 * Groups the home page's focus items and content blocks as two lists of FSBaseEntity types. Both
 * stay null until set and are held by reference, not copied.
 */
package com.obrilor.video.entity;

import java.util.List;

/**
 * 首页：焦点图与栏目块
 */
public class FSHomePageEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1591040122098679266L;

	private List<FSBaseEntity.Content> focus;
	private List<FSBaseEntity.Block> blocks;

	public List<FSBaseEntity.Content> getFocus() {
		return focus;
	}

	public void setFocus(List<FSBaseEntity.Content> focus) {
		this.focus = focus;
	}

	public List<FSBaseEntity.Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<FSBaseEntity.Block> blocks) {
		this.blocks = blocks;
	}
}
