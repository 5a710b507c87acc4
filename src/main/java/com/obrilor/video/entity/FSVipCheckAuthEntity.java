/*
 * Carries a VIP playback authorization reply: a signature string, a time string and an AuthData
 * payload with two int counters, one on whether playback is allowed and one on voucher count.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * vip鉴权实体
 * 
 */
public class FSVipCheckAuthEntity extends FSBaseEntity {

	private static final long serialVersionUID = 5964657997729092900L;

	/** 返回信息签名 */
	private String retsign;

	/** 返回信息时间 */
	private String rettime;

	/** 返回数据 */
	private AuthData data;

	/**
	 * AuthData is Serializable itself, so Java serialization of an object that holds it can
	 * include it.
	 */
	public static class AuthData implements Serializable {
		private static final long serialVersionUID = -3646427976086735969L;

		/** 是否可以播放 */
		private int canwatch;

		/** 代金券张数 */
		private int ticket_num;

		public int getCanwatch() {
			return canwatch;
		}

		public void setCanwatch(int canwatch) {
			this.canwatch = canwatch;
		}

		public int getTicket_num() {
			return ticket_num;
		}

		public void setTicket_num(int ticket_num) {
			this.ticket_num = ticket_num;
		}
	}

	public String getRetsign() {
		return retsign;
	}

	public void setRetsign(String retsign) {
		this.retsign = retsign;
	}

	public String getRettime() {
		return rettime;
	}

	public void setRettime(String rettime) {
		this.rettime = rettime;
	}

	public AuthData getData() {
		return data;
	}

	public void setData(AuthData data) {
		this.data = data;
	}
}
