/*
 * Holds three server-sent strategy values as unparsed strings behind plain getters and setters.
 * Nothing validates them, and each stays null until its setter runs.
 */
package com.obrilor.video.entity;

/**
 * 服务器下发的策略：uc 为用户分组，play / download 为播放、下载策略
 */
public class FSCRStrategyEntity extends FSBaseEntity {

	private static final long serialVersionUID = 4321911637449905719L;

	private String uc;
	private String play;
	private String download;

	public String getUc() {
		return uc;
	}

	public void setUc(String uc) {
		this.uc = uc;
	}

	public String getPlay() {
		return play;
	}

	public void setPlay(String play) {
		this.play = play;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}
}
