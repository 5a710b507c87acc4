/*
 * Lists episodes under a single template value. Each episode holds id, name and num as plain
 * strings, with no parsing or checks, so any of them can be null.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSAggregateEpisodeEntity extends FSBaseEntity {

	private static final long serialVersionUID = 952270008568716197L;

	private String template;
	private List<FSAggregateEpisodeEntity.Episode> episodes;

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public List<FSAggregateEpisodeEntity.Episode> getEpisodes() {
		return episodes;
	}

	public void setEpisodes(List<FSAggregateEpisodeEntity.Episode> episodes) {
		this.episodes = episodes;
	}

	public static class Episode implements Serializable {

		private static final long serialVersionUID = 4557118243978790597L;

		private String id;
		private String name;
		/**
		 * Because num is text, a string sort puts "10" before "2". Parse it before comparing
		 * numerically.
		 */
		private String num;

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

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}
	}
}
