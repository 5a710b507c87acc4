package com.obrilor.video.pad.domain;

/**
 * A tab of a channel page: the template of the page it opens, its name and, for sub-channels, the
 * channel id.
 */
public class ChannelMediaDisplayTab {

	private final String mTemplate;

	private final String mName;

	private final String mChannelId;

	public ChannelMediaDisplayTab(String template, String name) {
		this(template, name, null);
	}

	public ChannelMediaDisplayTab(String template, String name, String channelId) {
		this.mTemplate = template;
		this.mName = name;
		this.mChannelId = channelId;
	}

	public String getTemplate() {
		return mTemplate;
	}

	public String getName() {
		return mName;
	}

	public String getChannelId() {
		return mChannelId;
	}
}
