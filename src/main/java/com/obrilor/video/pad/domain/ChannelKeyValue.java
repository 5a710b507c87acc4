package com.obrilor.video.pad.domain;

import java.io.Serializable;

/**
 * A filter or order choice of a channel page: the request parameter (key) and its value, with the
 * name shown on its tab. Travels in Bundles, hence Serializable.
 */
public class ChannelKeyValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mKey;

	private final String mValue;

	private final String mName;

	public ChannelKeyValue(String key, String value, String name) {
		this.mKey = key;
		this.mValue = value;
		this.mName = name;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}

	public String getName() {
		return mName;
	}
}
