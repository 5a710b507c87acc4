/*
 * Holds what a live stream needs to play: a name, a selected value and a list of TS entries. Each
 * TS entry holds a name, a definition and an infohash string.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSLivePlayEntity extends FSBaseEntity {

	private static final long serialVersionUID = 434048547377346332L;

	private String name;
	/**
	 * Plain string with no enforced link to the ts list; it may be null or match no entry.
	 */
	private String selected;
	private List<FSLivePlayEntity.TS> ts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public List<FSLivePlayEntity.TS> getTs() {
		return ts;
	}

	public void setTs(List<FSLivePlayEntity.TS> ts) {
		this.ts = ts;
	}

	public static class TS implements Serializable {

		private static final long serialVersionUID = 4241059730005963110L;

		private String name;
		private String definition;
		/**
		 * Kept exactly as received; nothing here checks its length or format.
		 */
		private String infohash;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDefinition() {
			return definition;
		}

		public void setDefinition(String definition) {
			this.definition = definition;
		}

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}
	}
}
