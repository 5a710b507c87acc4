/*
 * Routes "open" requests to app screens. OpenMediaInfo turns a template key string into a Template
 * constant, then starts the activity for that constant with the media id, name, url and channel
 * id/code it was given. OpenAd switches on an ad's open type and either plays it full screen,
 * downloads an APK with a toast, shows a web view or the system browser, hands off to the ad's own
 * command, or does nothing. It reports back whether the ad was dealt with. OpenVideo and
 * OpenChannel only declare template enums, each with the same lazy key-to-constant lookup.
 */
package com.obrilor.video.pad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.ChannelSpecialActivity;
import com.obrilor.video.pad.activity.FullScrnAdPlay;
import com.obrilor.video.pad.activity.LiveInfoActivity;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.TopicInfoActivity;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.activity.WebViewActivity;
import com.obrilor.video.pad.aggregate.AggregateDetailActivity;

import java.util.HashMap;

public class FSOpen {
	
	public static class OpenMediaInfo {
		private static OpenMediaInfo mIntance = null;

		/**
		 * Creates the shared instance on first call; the class has no instance fields, so every
		 * caller gets equivalent behaviour.
		 */
		public static OpenMediaInfo getIntance() {
			if (mIntance == null)
				mIntance = new OpenMediaInfo();
			return mIntance;
		}
		
		/**
		 * Keys that are not registered resolve to UNKNOWN, which reaches the default branch and
		 * opens nothing.
		 */
		public void open(Context ctx, String template, String mid, String url, String name, String cId, String cCode) {
			open(ctx, Template.getTemplate(template), mid, url, name, cId, cCode);
		}
		
	    /**
	     * Each case builds the entity its target activity takes: MPLAY and VPLAY use the
	     * seven-argument constructor with a 0 fourth argument, while LPLAY and VTOPIC use the
	     * five-argument one with name last. WEBVIEW, BROWSER, PLAYER, GAME, APK, NONE and UNKNOWN
	     * start nothing here.
	     */
	    public void open (Context ctx, Template template, String mid, String url, String name, String cId, String cCode) {
	    	switch (template) {
				case MPLAY: {
					FSEnterMediaEntity enterMediaEntity  = new FSEnterMediaEntity(mid, null, null, 0, cId, cCode, null);
					MediaInfoActivity.start(ctx, enterMediaEntity);
				}
					break;
				case VPLAY: {
					FSEnterMediaEntity enterVideoEntity  = new FSEnterMediaEntity(mid, null, null, 0, cId, cCode, null);
					VideoInfoActivity.start(ctx, enterVideoEntity);
				}
					break;
				case LPLAY: {
					FSEnterMediaEntity enterLiveEntity = new FSEnterMediaEntity(mid, cId, cCode, null, name);
					LiveInfoActivity.start(ctx, enterLiveEntity);
				}
					break;
				case MTOPIC: {
					// Passes template.name, the key field ("mtopic"), not the constant name from
					// Enum.name().
					ChannelSpecialActivity.start(ctx, mid, template.name, name);
				}
					break;
				case VTOPIC: {
					FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(mid, null, null, null, name);
					TopicInfoActivity.start(ctx, enterMediaEntity);
				}
					break;
                // WEB is the only case that reads url; every other case ignores it.
                case WEB:
                    WebViewActivity.start(ctx, url);
    				break;
     			case CAGGREGATE:
					Intent agg_intent = new Intent(ctx, AggregateDetailActivity.class);
					Bundle bundle = new Bundle();
					// Extras are stored under these exact keys, spaces included, so the receiving
					// activity has to read the same strings.
					bundle.putString("media id", mid);
					bundle.putString("media name", name);
					agg_intent.putExtras(bundle);
					ctx.startActivity(agg_intent);
					break;
				default:
					break;
			}
	    }
		
		/**
		 * Lookup goes by the key in the first constructor argument, not by the constant name:
		 * getTemplate("maggregate") returns CAGGREGATE. The second argument is a Chinese
		 * description.
		 */
		public enum Template {
			MPLAY("mplay","媒体"), VPLAY("vplay","视频"), LPLAY("lplay","直播"), 
			MTOPIC("mtopic","媒体专题"), VTOPIC("vtopic","视频专题"), 
            WEB("web","跳转网页"),WEBVIEW("inner_web","webview打开"),
            BROWSER("outer_web", "浏览器打开"), PLAYER("player", "打开播放器"),
            GAME("game", "打开游戏频道"), APK("apk", "下载apk"),
            CAGGREGATE("maggregate","聚合"), NONE("none","不做操作"),
			UNKNOWN("unknown","未知的");
			
			/**
			 * Shared by all lookups and filled on the first getTemplate call, not when the enum
			 * loads.
			 */
			private static HashMap<String, Template> map  = new HashMap<String, Template>();
			
			/**
			 * Holds the wire key and is separate from Enum.name(). For example, CAGGREGATE.name is
			 * "maggregate".
			 */
			public String name;
			public String desc;
			
			private Template(String name, String desc) {
				this.name = name;
				this.desc = desc;
			}
			
			public static Template getTemplate(String name) {
				initTemplates();
				// An unknown key returns UNKNOWN, and so does a null key, because the map holds no
				// null key.
				return map.containsKey(name) ? map.get(name) : UNKNOWN;
			}
			
			private static void initTemplates() {
				// Fills the map only while it is empty, so later lookups reuse it. Keys are
				// distinct, so no constant overwrites another.
				if (map.size() <= 0) 
					for (Template template : Template.values())
						map.put(template.name, template);
			};
			
		}
		
		
	}
	
	public static class OpenVideo {
		
		/**
		 * Uses the same lazy lookup. NONE is keyed by the literal text "null", so
		 * getTemplate("null") gives NONE while a null reference gives UNKNOWN.
		 */
		public enum Template {
			RECOMMEND("recommend","小视频推荐"), TOP("top","小视频排行"), SUB_CHANNEL("subchannel","小视频子频道"), 
			ALBUM("album","小视频专辑"), TOPICS("topics","小视频专题"), RETRIEVAL("retrieval","小视频筛选页"), NONE("null","不操作的"),
			UNKNOWN("unknown","未知的");
			
			private static HashMap<String, Template> map  = new HashMap<String, Template>();
			
			public String name;
			public String desc;
			
			private Template(String name, String desc) {
				this.name = name;
				this.desc = desc;
			}
			
			public static Template getTemplate(String name) {
				initTemplates();
				return map.containsKey(name) ? map.get(name) : UNKNOWN;
			}
			
			private static void initTemplates() {
				if (map.size() <= 0) 
					for (Template template : Template.values())
						map.put(template.name, template);
			};
		}
		
	}
	
	public static class OpenChannel  {
		
		/**
		 * Uses the same key lookup for channel types. NONE here is also keyed by the text "null".
		 */
		public enum Template {
			MEDIA("cmedia","媒体频道"), CSTILL("cstill", "综艺剧照频道"), 
            VEDIO("cvideo","小视频频道"), LIVE("clive","直播频道"),
            VEDIO_V1("cvideo_v1","小视频优化频道"), VARIETY("cvariety","综艺频道"),
            CPERSONAL("cpersonal","个性化频道"), 
            WEB("web","web浏览"),APP("capp","打开应用频道"), NONE("null","不操作的"),
			UNKNOWN("unknown","未知的");
			
			private static HashMap<String, Template> map  = new HashMap<String, Template>();
			
			public String name;
			public String desc;
			
			private Template(String name, String desc) {
				this.name = name;
				this.desc = desc;
			}
			
			public static Template getTemplate(String name) {
				initTemplates();
				return map.containsKey(name) ? map.get(name) : UNKNOWN;
			}
			
			private static void initTemplates() {
				if (map.size() <= 0) 
					for (Template template : Template.values())
						map.put(template.name, template);
			};
			
		}
		
	}
	
	
	public static class OpenAd {
		private static OpenAd mInstance = null;

		/**
		 * Creates the shared instance lazily on first call; OpenAd keeps no per-instance state.
		 */
		public static OpenAd getInstance() {
			if (mInstance == null)
				mInstance = new OpenAd();
			return mInstance;
		}
		
		/**
		 * Returns true when the ad was acted on or is meant to do nothing (NONE). Returns false
		 * for a null ad, for open types without a case, or when the ad's "open" command reports
		 * false.
		 */
		public boolean open(Context ctx, FSAdEntity.AD ad, View adView) {
			boolean isHandled = false;
			if (ad != null) 
				switch (ad.getOpenType()) {
				case PLAYER:
					FullScrnAdPlay.start(ctx, ad.getTitle(), ad.getLink());
					
					isHandled = true;
					break;
				case APK:
					// The download is handed to FSAd with the link, title and false. The toast
					// then fills the ad title into msg_start_download.
					FSAd.getInstance().loadApk(ad.getLink(), ad.getTitle(), false);
					Toast.makeText(ctx,
							ctx.getString(R.string.msg_start_download, ad.getTitle()),
							Toast.LENGTH_SHORT).show();
					
					isHandled = true;
					break;
				case WEBVIEW:
					WebViewActivity.start(ctx, ad.getLink());
					
					isHandled = true;
					break;
				case BROWSER:
					openBrowser(ctx, ad.getLink());
					
					isHandled = true;
					break;
				case OTHER:
					isHandled = ad.executeCommand("open", adView);
					break;
				case NONE:
					isHandled = true;
					break;
				default:
					break;
			}
			
			return isHandled;
		}
		
		/**
		 * Sends an implicit ACTION_VIEW intent carrying the parsed URL, so the system picks the
		 * handling app. startActivity throws ActivityNotFoundException if no app can view it.
		 */
		public static void openBrowser(Context ctx, String url) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			ctx.startActivity(intent);
		}
		
	}
	
}
