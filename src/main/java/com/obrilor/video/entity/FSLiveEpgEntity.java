/*
 * Holds one live channel's programme guide. It keeps the live identifier string and a list of Epg
 * entries, each with an id, a name, a display time, a status and start and end times.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSLiveEpgEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1121558602891211293L;

	private String live;
	/**
	 * Null until setEpg runs; the list is stored by reference, not copied.
	 */
	private List<FSLiveEpgEntity.Epg> epg;

	public String getLive() {
		return live;
	}

	public void setLive(String live) {
		this.live = live;
	}

	public List<FSLiveEpgEntity.Epg> getEpg() {
		return epg;
	}

	public void setEpg(List<FSLiveEpgEntity.Epg> epg) {
		this.epg = epg;
	}

	public static class Epg implements Serializable {

		private static final long serialVersionUID = 1007450881380945787L;

		private String id;
		private String name;
		private String timeshow;
		/**
		 * status is an unparsed string, and nothing here derives it from the timestamps.
		 */
		private String status;
		/** start and end of the programme, Unix seconds */
		private long timestamp;
		/**
		 * Primitive longs default to 0, so an entry without times reads as the epoch. Subtracting
		 * timestamp from endtimestamp gives the length in seconds, e.g. 1800 for a half-hour slot.
		 */
		private long endtimestamp;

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

		public String getTimeshow() {
			return timeshow;
		}

		public void setTimeshow(String timeshow) {
			this.timeshow = timeshow;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public long getEndtimestamp() {
			return endtimestamp;
		}

		public void setEndtimestamp(long endtimestamp) {
			this.endtimestamp = endtimestamp;
		}
	}
}
