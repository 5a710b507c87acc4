/*
 * Holds the live list page: focus items of type FSBaseEntity.Content and a list of Recommend
 * entries. Each Recommend is a flat set of Strings, including playing and next, filled by setters
 * with no checks.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSLiveListEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1491001225829199731L;

	/**
	 * Both lists stay null until set and are held by reference, so later edits to a passed list
	 * show through the getters.
	 */
	private List<FSBaseEntity.Content> focus;
	private List<FSLiveListEntity.Recommend> lives;

	public List<FSBaseEntity.Content> getFocus() {
		return focus;
	}

	public void setFocus(List<FSBaseEntity.Content> focus) {
		this.focus = focus;
	}

	public List<FSLiveListEntity.Recommend> getLives() {
		return lives;
	}

	public void setLives(List<FSLiveListEntity.Recommend> lives) {
		this.lives = lives;
	}

	public static class Recommend implements Serializable {

		private static final long serialVersionUID = 4280887815870959221L;

		private String id;
		private String name;
		private String template;
		private String url;
		private String still;
		/**
		 * playing and next are kept as the strings given. Nothing here updates them as time
		 * passes, so they reflect the moment the data was set.
		 */
		private String playing;
		private String next;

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

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getStill() {
			return still;
		}

		public void setStill(String still) {
			this.still = still;
		}

		public String getPlaying() {
			return playing;
		}

		public void setPlaying(String playing) {
			this.playing = playing;
		}

		public String getNext() {
			return next;
		}

		public void setNext(String next) {
			this.next = next;
		}
	}
}
