/*
 * Holds the date tabs of a live programme guide. Each tab is a Week entry with a code and a
 * display name, and the entity also keeps the code of the selected tab.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 直播节目单的日期列表，selected 为当天的 code
 */
public class FSLiveEpgDateEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1261685995961953671L;

	/**
	 * Nothing ties this string to the list, so it may name a code absent from weeks, or be null.
	 */
	private String selected;
	private List<FSLiveEpgDateEntity.Week> weeks;

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public List<FSLiveEpgDateEntity.Week> getWeeks() {
		return weeks;
	}

	public void setWeeks(List<FSLiveEpgDateEntity.Week> weeks) {
		this.weeks = weeks;
	}

	public static class Week implements Serializable {

		private static final long serialVersionUID = 566360516919835954L;

		private String code;
		private String name;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
