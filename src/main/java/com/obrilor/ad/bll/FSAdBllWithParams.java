package com.obrilor.ad.bll;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.ad.FSAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 带播放信息广告业务抽象类
 */
public abstract class FSAdBllWithParams extends FSAdBllBase {
	/**
	 * 拥有自定义参数的广告请求 <br>
	 * 处理广告请求时，判断是否需要携带参数或直接调用原来请求方法，进行统一处理
	 * @param ad Ad类型广告
	 * @param params FSAdParams类型
	 * @param deliverCallBack 回调处理类
	 */
	public void requestDeliver(FSAd.Ad ad, FSAdParams params, RequestDeliverCallBack deliverCallBack) {
		// A null params object keeps the plain request. Otherwise every value is converted to a
		// string before it is sent.
		if (params == null) {
			// 如果没有携带参数，调用父类中带有回调类的广告请求方法
			this.requestDeliver(ad, deliverCallBack);
		} else {
			// 如果携带参数,将其转为FSHttpParams类型，调用抽象父类中带有参数的广告请求方法
			FSHttpParams httpParams = FSHttpParams.newParams().put(params.getParams());
			this.requestDeliver(ad, httpParams, deliverCallBack);
		}
	}
	
	
	/**
	 * 自定义参数类 <br>
	 * 此类中提供特殊的方法对所有带播放信息的广告产品提供中立服务
	 */
	public static class FSAdParams extends HashMap<String, Object> {
		private static final long serialVersionUID = 2192833011549819221L;
		// 电影ID
		public final String KEY_MID = "mid";
		
		// 电影类型
		public final String KEY_MTYPE = "mtype";
		
		// 视频ID
		public final String KEY_VID = "vid";
		
		// 视频类型
		public final String KEY_VTYPE = "vtype";
		
		// 视频title
        public final String KEY_TITLE = "title";
		
		// 频道
        public final String KEY_CHANNEL = "channel";
		
		// cid：频道id
		public final String KEY_CID = "cid";
		
		/**
		 * 获取媒体参数 <br>
		 * 将请求广告携带的参数存入HashMap类型中并返回
		 * @return HashMap&lt;String, String&gt;类型数据
		 */
		public HashMap<String, String> getParams() {
			HashMap<String, String> map = new HashMap<String, String>();
			Set<Map.Entry<String, Object>> set = this.entrySet();
			Iterator<Map.Entry<String, Object>> it = set.iterator();
			while(it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				// String.valueOf turns a null value that was stored through the Object put into
				// the text "null".
				map.put(e.getKey(), String.valueOf(e.getValue()));
			}
			
			return map;
		}

		/**
		 * 获取自定义参数中的媒体相关信息 <br>
		 * 将拥有媒体信息的四个字段保存到自定义参数中
		 * @param mid 电影ID
		 * @param mtype 电影类型
		 * @param vid 视频ID
		 * @param vtype 视频类型.
		 * @return FSAdParams类型自定义参数
		 */
		public FSAdParams putMediaIdentityParam(String mid, String mtype, String vid, String vtype) {
			// These go through put(String, String), so null or empty ids are stored as "".
			this.put(KEY_MID, mid); 
			this.put(KEY_MTYPE, mtype);
			this.put(KEY_VID, vid);
			this.put(KEY_VTYPE, vtype);
			return this;
		}
		
		/**
		 * 获取自定义参数中的媒体相关信息 <br>
		 * 将拥有媒体信息的两个字段保存到自定义参数中
		 * @param title 视频名称
		 * @param channel 频道
		 * @return FSAdParams类型自定义参数
		 */
		public FSAdParams putMediaInfo(String title, String channel) {
			this.put(KEY_TITLE, title);
			this.put(KEY_CHANNEL, channel);
			return this;
		}
		
		/**
		 * 获取自定义参数中的媒体相关信息 <br>
		 * 将拥有媒体信息的一个个字段保存到自定义参数
		 * @param channel_id 频道ID
		 * @return FSAdParams类型自定义参数
		 */
		public FSAdParams putChannel(String channel_id) {
			this.put(KEY_CID, channel_id);
			return this;
		}

		public void put(String key, String value) {
			// Null or empty values become "", so keys set through this overload always hold a
			// non-null value.
			super.put(key, TextUtils.isEmpty(value) ? "" : value);
		}
		
		/**
		 * 获取自定义参数中的媒体相关信息 <br>
		 * 根据key值从自定义参数中获取对应的文本值
		 * @param key 键
		 * @return String类型数据：根据key取出的文本值，key为null,返回空字符串
		 */
		public String getStr(Object key) {
			try {
				Object ret = super.get(key);
				// A missing key returns null. A non-String value makes the cast throw, and the
				// method returns "" instead.
				return (key == null ? "" : (String) ret);
			} catch (Exception e) {
				return "";
			}
		}
		
		/**
		 * 获取自定义参数中的媒体相关信息 <br>
		 * 根据key值从自定义参数中获取对应的整型值
		 * @param key 键
		 * @return int类型数据：根据key取出的整型值，key为null,返回0
		 */
		public int getInt(Object key) {
			try {
				Object ret = super.get(key);
				// A missing key or null value fails on unboxing and returns 0. A non-Integer value
				// also returns 0, so a string such as "5" gives 0.
				return (key == null ? 0 : (Integer) ret);
			} catch (Exception e) {
				return 0;
			}
		}
	}
	
}
