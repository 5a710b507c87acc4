/*
 * Holds uid, access_token, expires_in and refresh_token, and builds itself from an Android Bundle
 * whose keys match those field names.
 */
package com.obrilor.video.entity;

import android.os.Bundle;

/**
 * 新浪微博授权返回的登录信息
 */
public class FSUserInfoSinaEntity extends FSUserBaseEntity {

	private static final long serialVersionUID = 204316531279086857L;

	private String uid;
	private String access_token;
	/**
	 * A String as read from the bundle; nothing here converts it to a number.
	 */
	private String expires_in;
	private String refresh_token;

	/**
	 * Never returns null: a null bundle yields an entity with all four fields null, and a missing
	 * key leaves its field null because Bundle.getString returns null for it.
	 */
	public static FSUserInfoSinaEntity parseInfoEntity(Bundle bundle) {
		FSUserInfoSinaEntity entity = new FSUserInfoSinaEntity();
		if (bundle != null) {
			entity.setUid(bundle.getString("uid"));
			entity.setAccess_token(bundle.getString("access_token"));
			entity.setExpires_in(bundle.getString("expires_in"));
			entity.setRefresh_token(bundle.getString("refresh_token"));
		}
		return entity;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
}
