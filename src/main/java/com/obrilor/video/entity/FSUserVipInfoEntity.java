/*
 * Wraps one Data object that holds the is_vip flag.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * VIP信息（PVIP_USERINFO）：data.is_vip 为 1 表示VIP
 */
public class FSUserVipInfoEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1149848236257823815L;

	/**
	 * Null until setData is called, so callers check it before reading is_vip.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -5227531650611337164L;

		/**
		 * An int that reads 0 when never set.
		 */
		private int is_vip;

		public int getIs_vip() {
			return is_vip;
		}

		public void setIs_vip(int is_vip) {
			this.is_vip = is_vip;
		}
	}
}
