/*
 * Holds a list of Subtitle entries, each with an id, a name and a template string; Subtitle is a
 * static nested class that implements Serializable itself.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSSubTitlesEntity extends FSBaseEntity {

	private static final long serialVersionUID = 812004728518672089L;

	/**
	 * Null until setSubtitles is called; the setter keeps the caller's list, so later changes to
	 * it show here.
	 */
	private List<FSSubTitlesEntity.Subtitle> subtitles;

	public List<FSSubTitlesEntity.Subtitle> getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(List<FSSubTitlesEntity.Subtitle> subtitles) {
		this.subtitles = subtitles;
	}

	public static class Subtitle implements Serializable {

		private static final long serialVersionUID = 4286104320991783704L;

		private String id;
		private String name;
		private String template;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTemplate() {
			return template;
		}

		public void setTemplate(String template) {
			this.template = template;
		}
	}
}
