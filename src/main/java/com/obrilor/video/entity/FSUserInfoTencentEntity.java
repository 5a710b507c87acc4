/*
 * Holds openid, access_token and expires_in as plain strings, each behind a getter and setter.
 */
package com.obrilor.video.entity;

/**
 * QQ 授权返回的登录信息
 */
public class FSUserInfoTencentEntity extends FSUserBaseEntity {

	private static final long serialVersionUID = 2799880230624049217L;

	private String openid;
	private String access_token;
	/**
	 * Kept as text; nothing here turns it into a time or number.
	 */
	private String expires_in;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
}
