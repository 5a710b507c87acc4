/*
 * Holds the navigation channel list as read by fastjson. Each Channel keeps every attribute, flags
 * included, as a String. The @JSONField annotations pin two keys whose accessor names would not
 * match them, and three helper methods turn the string flags into booleans.
 */
package com.obrilor.video.entity;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.util.List;

/**
 * 导航栏频道列表
 */
public class FSChannelsEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1357194867180484263L;

	/**
	 * Null until setChannels runs; the list is stored by reference, not copied.
	 */
	private List<FSChannelsEntity.Channel> channels;

	public List<FSChannelsEntity.Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<FSChannelsEntity.Channel> channels) {
		this.channels = channels;
	}

	public static class Channel implements Serializable {

		private static final long serialVersionUID = 3377611445011045082L;

		private String id;
		private String code;
		private String name;
		private String template;
		private String htemplate;
		private String streamplay;
		private String url;
		private String icon1;
		private String icon2;
		private String icon3;
		private String icon4;
		private String nav_id;
		private String is_common;
		private String is_drag;
		private String is_audit;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTemplate() {
			return template;
		}

		public void setTemplate(String template) {
			this.template = template;
		}

		/**
		 * The annotation keeps the JSON key as htemplate for both reading and writing, so the
		 * capital H in the accessor names does not change which key is matched.
		 */
		@JSONField(name = "htemplate")
		public String getHTemplate() {
			return htemplate;
		}

		@JSONField(name = "htemplate")
		public void setHTemplate(String htemplate) {
			this.htemplate = htemplate;
		}

		public String getStreamplay() {
			return streamplay;
		}

		public void setStreamplay(String streamplay) {
			this.streamplay = streamplay;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getIcon1() {
			return icon1;
		}

		public void setIcon1(String icon1) {
			this.icon1 = icon1;
		}

		public String getIcon2() {
			return icon2;
		}

		public void setIcon2(String icon2) {
			this.icon2 = icon2;
		}

		public String getIcon3() {
			return icon3;
		}

		public void setIcon3(String icon3) {
			this.icon3 = icon3;
		}

		public String getIcon4() {
			return icon4;
		}

		public void setIcon4(String icon4) {
			this.icon4 = icon4;
		}

		/**
		 * Binds the snake_case key nav_id to the camelCase accessors getNavId and setNavId.
		 * Without it, these accessors would map to a differently named property.
		 */
		@JSONField(name = "nav_id")
		public String getNavId() {
			return nav_id;
		}

		@JSONField(name = "nav_id")
		public void setNavId(String nav_id) {
			this.nav_id = nav_id;
		}

		/**
		 * getIs_common and its two siblings return the raw string, which may be null or any text.
		 * The boolean forms below give the flag value.
		 */
		public String getIs_common() {
			return is_common;
		}

		public void setIs_common(String is_common) {
			this.is_common = is_common;
		}

		public String getIs_drag() {
			return is_drag;
		}

		public void setIs_drag(String is_drag) {
			this.is_drag = is_drag;
		}

		public String getIs_audit() {
			return is_audit;
		}

		public void setIs_audit(String is_audit) {
			this.is_audit = is_audit;
		}
	
		/**
		 * Flags come as strings; only "1" is true.
		 */
		public boolean is_common() {
			// Comparing from the literal side means a null field yields false instead of throwing.
			// "0", "true" and " 1" are all false too.
			return "1".equals(is_common);
		}

		public boolean is_drag() {
			return "1".equals(is_drag);
		}

		public boolean is_audit() {
			return "1".equals(is_audit);
		}
	}
}
