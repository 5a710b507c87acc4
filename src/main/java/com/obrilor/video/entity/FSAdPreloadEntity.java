/*
 * Wraps a list of material entries, each holding only a URL, in the status envelope of
 * FSBaseEntity. Nothing checks the values, so the list or any url can be null.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 需要预先下载的广告素材列表
 */
public class FSAdPreloadEntity extends FSBaseEntity {

	private static final long serialVersionUID = -1823594015540393245L;

	private List<Material> material_list;

	public List<Material> getMaterial_list() {
		return material_list;
	}

	public void setMaterial_list(List<Material> material_list) {
		this.material_list = material_list;
	}

	/**
	 * Serializable so the whole list is written along with the entity when it goes through Java
	 * serialization.
	 */
	public static class Material implements Serializable {

		private static final long serialVersionUID = 5571905447102212877L;

		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
