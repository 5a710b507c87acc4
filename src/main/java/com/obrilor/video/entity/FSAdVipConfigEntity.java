/*
 * Holds a label's link, title and color text, and turns the color text into an Android color int
 * only when getColor is called.
 */
package com.obrilor.video.entity;

import android.graphics.Color;

/**
 * 播放前广告上的 VIP 标签：文字、颜色（如 "#ffcc00"）与点击后打开的链接
 */
public class FSAdVipConfigEntity extends FSBaseEntity {

	private static final long serialVersionUID = -6660236322963553011L;

	private String link;
	private String title;
	private String color_values;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getColor_values() {
		return color_values;
	}

	public void setColor_values(String color_values) {
		this.color_values = color_values;
	}

	/**
	 * 颜色值为空或无法解析时为白色
	 */
	public int getColor() {
		try {
			// trim lets " #ffcc00 " parse. A null color_values throws NullPointerException at trim
			// and an unknown format makes Color.parseColor throw IllegalArgumentException; both
			// end in white.
			return Color.parseColor(color_values.trim());
		} catch (Exception e) {
			return Color.WHITE;
		}
	}
}
