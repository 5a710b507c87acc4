/*
 * Maps channel template names to fragment classes and builds a fragment for a given name. A static
 * initializer fills one shared HashMap once, when the class loads, with keys taken from FSOpen
 * template names and from literal strings. createSubChannelFragment looks the name up and creates
 * the class through its no-argument constructor. Unknown names and failed creation both yield
 * null, so callers must handle a null fragment.
 */
package com.obrilor.video.pad.ui;

import android.support.v4.app.Fragment;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.fragment.ChannelFilterFragmentV2;
import com.obrilor.video.pad.fragment.ChannelLiveBookFragment;
import com.obrilor.video.pad.fragment.ChannelLiveNaviFragmentV2;
import com.obrilor.video.pad.fragment.ChannelLiveRecommendFragmentV2;
import com.obrilor.video.pad.fragment.ChannelMediaAlbumFragmentV2;
import com.obrilor.video.pad.fragment.ChannelMediaRankFragmentV2;
import com.obrilor.video.pad.fragment.ChannelMediaRecommendFragmentV2;
import com.obrilor.video.pad.fragment.ChannelPersonalFragment;
import com.obrilor.video.pad.fragment.ChannelVideoAlbumFragmentV2;
import com.obrilor.video.pad.fragment.ChannelVideoRankFragmentV2;
import com.obrilor.video.pad.fragment.ChannelVideoRecommendFragmentV2;
import com.obrilor.video.pad.fragment.ChannelVideoRetrievalFragmentV2;
import com.obrilor.video.pad.fragment.ChannelVideoSubFragmentV2;
import com.obrilor.video.pad.fragment.ChannelVideoTopicFragmentV2;
import com.obrilor.video.pad.fragment.DynamicSubChannelFragmentV2;
import com.obrilor.video.pad.fragment.FixSubChannelFragmentV2;
import com.obrilor.video.pad.utils.FSOpen;

import java.util.HashMap;
import java.util.Map;

public class SubChannelNaviCreater {
	private static final String TAG = "SubChannelNaviCreater";
	/**
	 * A later put with an equal key replaces the earlier one, so each name maps to one class;
	 * several names may share a class, as MEDIA and CSTILL do.
	 */
	private static Map<String, Class<? extends Fragment>> mRegisterMap = new HashMap<String, Class<? extends Fragment>>();
	static {
		mRegisterMap.put(FSOpen.OpenChannel.Template.MEDIA.name, FixSubChannelFragmentV2.class);
		mRegisterMap.put(FSOpen.OpenChannel.Template.CSTILL.name, FixSubChannelFragmentV2.class);
		mRegisterMap.put(FSOpen.OpenChannel.Template.VEDIO.name, DynamicSubChannelFragmentV2.class);

		// Literal keys sit beside the FSOpen constants and must match the names callers pass
		// exactly, case included.
		mRegisterMap.put("media_recommend", ChannelMediaRecommendFragmentV2.class);
		mRegisterMap.put("media_all", ChannelFilterFragmentV2.class);
		mRegisterMap.put("media_special", ChannelMediaAlbumFragmentV2.class);
		mRegisterMap.put("media_rank", ChannelMediaRankFragmentV2.class);

		mRegisterMap.put(FSOpen.OpenVideo.Template.RECOMMEND.name, ChannelVideoRecommendFragmentV2.class);
		mRegisterMap.put(FSOpen.OpenVideo.Template.ALBUM.name, ChannelVideoAlbumFragmentV2.class);
		mRegisterMap.put(FSOpen.OpenVideo.Template.TOP.name, ChannelVideoRankFragmentV2.class);
		mRegisterMap.put(FSOpen.OpenVideo.Template.TOPICS.name, ChannelVideoTopicFragmentV2.class);
		mRegisterMap.put(FSOpen.OpenVideo.Template.SUB_CHANNEL.name, ChannelVideoSubFragmentV2.class);
		mRegisterMap.put(FSOpen.OpenVideo.Template.RETRIEVAL.name, ChannelVideoRetrievalFragmentV2.class);

		mRegisterMap.put(FSOpen.OpenChannel.Template.LIVE.name, ChannelLiveNaviFragmentV2.class);

		mRegisterMap.put("live_recommend", ChannelLiveRecommendFragmentV2.class);
		mRegisterMap.put("live_book", ChannelLiveBookFragment.class);
		mRegisterMap.put(FSOpen.OpenChannel.Template.CPERSONAL.name, ChannelPersonalFragment.class);
	}

	/**
	 * Returns null without logging for an unregistered name, and for a null name unless null is
	 * registered.
	 */
	public static Fragment createSubChannelFragment(String name) {
		if (!mRegisterMap.containsKey(name)) {
			return null;
		}
		Fragment subChannelFragment = null;
		try {
			// Class.newInstance needs an accessible no-argument constructor; any failure is logged
			// with its message and null is returned.
			subChannelFragment = mRegisterMap.get(name).newInstance();
		} catch (Exception e) {
			FSLogcat.e(TAG, String.format("createSubChannelFragment->error:%s", e.getMessage()));
		}
		return subChannelFragment;
	}
}
