/*
 * Holds a status code, a message and an ordered list of addresses, each pairing a URL with a
 * duration that is stored as text and parsed only when read. It also inherits retcode and retmsg
 * from FSBaseEntity, so the object carries two separate status pairs.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 聚合页面脚本解析出的播放地址：code 为 "ok" 时有效，msg 为失败原因；每段地址带时长（秒）
 */
public class AggregateUrlListEntity extends FSBaseEntity {

	private static final long serialVersionUID = -4185069924170424717L;

	private String code;
	private String msg;
	private List<Address> addresses;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	public static class Address implements Serializable {

		private static final long serialVersionUID = 8012954781237870593L;

		private String url;
		private String duration;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * 时长（秒，可带小数）；为空或无法解析时为 0
		 */
		public double getDuration() {
			// Parsing runs on every call rather than in the setter. A null duration throws
			// NullPointerException and text such as "abc" throws NumberFormatException, and both
			// are caught here.
			try {
				return Double.parseDouble(duration);
			} catch (Exception e) {
				return 0;
			}
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}
	}
}
