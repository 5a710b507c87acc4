/*
 * Lazily created singleton that maps template id strings to fragment classes and builds a fresh
 * fragment for an id by reflection. registerChannelTemplates has four fragment classes register
 * themselves.
 */
package com.obrilor.video.pad.fragment;

import android.text.TextUtils;

import com.obrilor.video.pad.aggregate.AggregateChannelFragment;
import com.obrilor.video.pad.aggregate.AggregateFragment;

import java.util.HashMap;

/**
 * 频道页模板工厂
 */
public class ChannelTemplateFactory {
	private static ChannelTemplateFactory mChannelTemplateFactory;
	private HashMap<String, Class<?>> mTemplates = new HashMap<String, Class<?>>();

	public static ChannelTemplateFactory getInstance() {
		if (null == mChannelTemplateFactory) {
			mChannelTemplateFactory = new ChannelTemplateFactory();
		}
		return mChannelTemplateFactory;
	}

	public void registerTemplate(String templateId, Class<?> clazz) {
		try {
			// An empty id or null class is ignored; registering an id again replaces its class.
			if (!TextUtils.isEmpty(templateId) && null != clazz) {
				mTemplates.put(templateId, clazz);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ChannelTemplateBaseFragment newTemplate(String templateId) {
		ChannelTemplateBaseFragment fragment = null;
		try {
			// An unknown id makes get return null, and that exception is caught, so the method
			// returns null.
			fragment = (ChannelTemplateBaseFragment) mTemplates.get(templateId).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}
	/** 注册各个频道页模板 */
	public void registerChannelTemplates(){
		ChannelVarietyFragment.register();
		ChannelWebFragment.register();
		AggregateFragment.register();
		AggregateChannelFragment.register();
	}
}
