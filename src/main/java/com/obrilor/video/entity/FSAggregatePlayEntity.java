/*
 * Holds an episode value, a page URL and extra text as plain strings. Nothing is parsed or
 * checked, so unset fields stay null.
 */
package com.obrilor.video.entity;

/**
 * 聚合剧集的播放页地址，extra 为站点解析所需的附加信息
 */
public class FSAggregatePlayEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2728865494710550077L;

	private String episode;
	private String url;
	private String extra;

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
