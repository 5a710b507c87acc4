/*
 * Holds one tracking record's id, url, status, sendTimes and logDate. Only id and sendTimes can
 * change after construction, and status has no getter.
 */
package com.welvimex.mobile.tracking.domain;

/**
 * 一条待发送的监测地址（数据库表 uturl 的一行）
 */
public class UTUrl {

	private int id;
	private String url;
	private int status;
	private int sendTimes;
	private String logDate;

	public UTUrl(int id, String url, int status, int sendTimes, String logDate) {
		this.id = id;
		this.url = url;
		this.status = status;
		this.sendTimes = sendTimes;
		this.logDate = logDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public int getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(int sendTimes) {
		this.sendTimes = sendTimes;
	}

	public String getLogdate() {
		return logDate;
	}
}
