/*
 * Holds a media's episode list together with the definitions it can be played in and its prevue
 * videos. The three lists start as empty ArrayLists, so their getters return usable lists unless a
 * setter passes null. media, name, template and total are unparsed strings.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒资的剧集列表、可选清晰度与预告片
 */
public class FSMediaEpisodeEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2902601460774376862L;

	private String media;
	private String name;
	private String template;
	/**
	 * Text such as "40". It is not kept in step with episodes.size(), so the two can differ.
	 */
	private String total;
	/**
	 * Setters replace these default lists by reference, so a later setDefinition(null) makes the
	 * getter return null.
	 */
	private List<FSMediaEpisodeEntity.Definition> definition = new ArrayList<FSMediaEpisodeEntity.Definition>();
	private List<FSMediaEpisodeEntity.Episode> episodes = new ArrayList<FSMediaEpisodeEntity.Episode>();
	private List<FSBaseEntity.Video> prevues = new ArrayList<FSBaseEntity.Video>();

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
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

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<FSMediaEpisodeEntity.Definition> getDefinition() {
		return definition;
	}

	public void setDefinition(List<FSMediaEpisodeEntity.Definition> definition) {
		this.definition = definition;
	}

	public List<FSMediaEpisodeEntity.Episode> getEpisodes() {
		return episodes;
	}

	public void setEpisodes(List<FSMediaEpisodeEntity.Episode> episodes) {
		this.episodes = episodes;
	}

	public List<FSBaseEntity.Video> getPrevues() {
		return prevues;
	}

	public void setPrevues(List<FSBaseEntity.Video> prevues) {
		this.prevues = prevues;
	}

	public static class Definition implements Serializable {

		private static final long serialVersionUID = 4294312722946339878L;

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

	public static class Episode implements Serializable {

		private static final long serialVersionUID = 593988688784729125L;

		/**
		 * 剧集在下载选择界面上的状态，只在本地使用
		 */
		public enum EpisodeDownloadState {
			/**
			 * Declared in the order stateless, selected, downloading, downloaded, complete, so
			 * ordinal() and compareTo follow that order.
			 */
			stateless, selected, downloading, downloaded, complete
		}

		private String id;
		private String name;
		/**
		 * num is a string, so sorting episodes by it compares text: "10" sorts before "9" unless
		 * the values are parsed first.
		 */
		private String num;
		/**
		 * Primitive boolean, so an episode never given the value reads as false.
		 */
		private boolean preview;
		/**
		 * Starts null, not stateless. Code that switches on it must handle null first, because a
		 * switch on a null enum throws NullPointerException.
		 */
		private FSMediaEpisodeEntity.Episode.EpisodeDownloadState state;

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

		public boolean isPreview() {
			return preview;
		}

		public void setPreview(boolean preview) {
			this.preview = preview;
		}

		public FSMediaEpisodeEntity.Episode.EpisodeDownloadState getState() {
			return state;
		}

		public void setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState state) {
			this.state = state;
		}
	}
}
