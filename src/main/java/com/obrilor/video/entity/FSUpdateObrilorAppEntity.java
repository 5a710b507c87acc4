/*
 * Holds the upgrade check's five string fields, flag, name, version, url and md5, each behind a
 * plain getter and setter.
 */
package com.obrilor.video.entity;

/**
 * 升级检查结果：flag 为 none / prompt / force
 */
public class FSUpdateObrilorAppEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2609544174345879207L;

	/**
	 * Stored as received: nothing here checks flag against its three values or compares version,
	 * which is left to the caller.
	 */
	private String flag;
	private String name;
	private String version;
	private String url;
	private String md5;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
