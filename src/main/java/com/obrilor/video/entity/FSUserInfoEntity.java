/*
 * Holds a signed-in user's id, names, token and icon, and adds two derived getters that give
 * display-ready values without changing the stored fields.
 */
package com.obrilor.video.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户信息
 */
public class FSUserInfoEntity extends FSUserBaseEntity {

	private static final long serialVersionUID = 2231788804094678449L;

	private String user_id;
	private String user_name;
	private String nick_name;
	private String token;
	private String icon;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 显示用的昵称：没有昵称时用用户名
	 */
	@JSONField(serialize = false)
	public String getNickName() {
		// Null and "" count alike: nick_name "" with user_name "abc" returns "abc", and with both
		// missing the result is null; serialize = false keeps this out of fastjson output.
		return nick_name == null || nick_name.length() == 0 ? user_name : nick_name;
	}

	/**
	 * 头像地址；没有头像时为 null
	 */
	@JSONField(serialize = false)
	public String getRealIcon() {
		// Folds "" into null so callers need only one null check; it is likewise left out of
		// fastjson output.
		return icon == null || icon.length() == 0 ? null : icon;
	}
}
