/*
 * Holds a push message's title and content strings plus one Attr describing what to open, with
 * Attr kept as a static nested class of its own.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * 推送消息：title、content 为通知的标题与内容，attr 中为要打开的节目：t 为类型（media / video），i 为节目 id，num 为剧集号
 */
public class FSPushEntity extends FSBaseEntity {

	private static final long serialVersionUID = 4462990770499447364L;

	private String title;
	private String content;
	private FSPushEntity.Attr attr;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public FSPushEntity.Attr getAttr() {
		return attr;
	}

	public void setAttr(FSPushEntity.Attr attr) {
		this.attr = attr;
	}

	/**
	 * Serializable on its own account, because a static nested class takes nothing from
	 * FSBaseEntity; Java serialization of a push entity holding an Attr relies on it.
	 */
	public static class Attr implements Serializable {

		private static final long serialVersionUID = 572835312017384962L;

		/**
		 * All six fields are strings stored exactly as set; none is parsed, so num stays text.
		 */
		private String msgid;
		private String type;
		private String t;
		private String i;
		private String num;
		private String sf;

		/**
		 * Joins all six fields in declaration order for logging; any field never set prints as
		 * null, e.g. only t set gives "msgid=null, type=null, t=...".
		 */
		public String toDebugString() {
			return "msgid=" + msgid + ", type=" + type + ", t=" + t + ", i=" + i + ", num=" + num + ", sf=" + sf;
		}

		public String getMsgid() {
			return msgid;
		}

		public void setMsgid(String msgid) {
			this.msgid = msgid;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getT() {
			return t;
		}

		public void setT(String t) {
			this.t = t;
		}

		public String getI() {
			return i;
		}

		public void setI(String i) {
			this.i = i;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSf() {
			return sf;
		}

		public void setSf(String sf) {
			this.sf = sf;
		}
	}
}
