/*
 * Holds a list of Platform entries, each carrying type, name, icon1 and cas as strings; the list
 * is null until setPlatforms is called.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

public class FSUserLoginPlatformEntity extends FSBaseEntity {

	private static final long serialVersionUID = 2116645796553732786L;

	private List<FSUserLoginPlatformEntity.Platform> platforms;

	public List<FSUserLoginPlatformEntity.Platform> getPlatforms() {
		return platforms;
	}

	public void setPlatforms(List<FSUserLoginPlatformEntity.Platform> platforms) {
		this.platforms = platforms;
	}

	/**
	 * Static nested and Serializable in its own right, since it takes nothing from FSBaseEntity;
	 * its fields are stored exactly as set.
	 */
	public static class Platform implements Serializable {

		private static final long serialVersionUID = 936763394925805771L;

		private String type;
		private String name;
		private String icon1;
		private String cas;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon1() {
			return icon1;
		}

		public void setIcon1(String icon1) {
			this.icon1 = icon1;
		}

		public String getCas() {
			return cas;
		}

		public void setCas(String cas) {
			this.cas = cas;
		}
	}
}
