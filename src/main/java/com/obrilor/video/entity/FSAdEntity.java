/*
 * Carries an ordered list of ads and, for each ad, its source, how a click opens it, its display
 * fields and tracking URLs for views and clicks. Raw type strings are mapped to AdType and
 * OpenType on every read, and each lookup has a fallback, so neither returns null. Code that loads
 * an ad can register named FSAdCommand actions on it and later run them by name with a view. Those
 * actions live in a transient map, so an AD that is serialized and restored comes back with none.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告投放接口返回的数据：ad_list 为按顺序投放的广告
 */
public class FSAdEntity extends FSBaseEntity {

	private static final long serialVersionUID = 6124372305511873537L;

	private List<AD> ad_list;

	public List<AD> getAd_list() {
		return ad_list;
	}

	public void setAd_list(List<AD> ad_list) {
		this.ad_list = ad_list;
	}

	/**
	 * 广告来源：ad_type 的取值
	 */
	public enum AdType {
		/**
		 * find checks these strings in declaration order, ignoring case, and stops at the first
		 * match. A new constant therefore needs only its string here. If two constants had equal
		 * strings, the later one could never be found.
		 */
		OBRILOR("obrilor"), TENCENT("tencent"), BAIDU("baidu"), MEDIAV("mediav"), TAOBAO("taobao"), YINGYONGBAO("yingyongbao");

		public final String name;

		AdType(String name) {
			this.name = name;
		}

		/**
		 * 未知或为空的取值按自有广告处理
		 */
		public static AdType find(String name) {
			for (AdType t : values()) {
				// equalsIgnoreCase returns false for null, so a null ad_type misses every constant
				// and ends at OBRILOR. "Baidu" matches BAIDU, while an unlisted value such as
				// "google" also ends at OBRILOR.
				if (t.name.equalsIgnoreCase(name)) {
					return t;
				}
			}
			return OBRILOR;
		}
	}

	/**
	 * 点击广告后的打开方式：open_type 的取值
	 */
	public enum OpenType {
		WEBVIEW("webview"), PLAYER("player"), APK("apk"), BROWSER("browser"), OTHER("other"), NONE("none");

		public final String name;

		OpenType(String name) {
			this.name = name;
		}

		/**
		 * 未知或为空的取值不做任何打开动作
		 */
		public static OpenType find(String name) {
			for (OpenType t : values()) {
				// Same scan as AdType.find: "Player" yields PLAYER, while null or an unlisted
				// value such as "popup" yields NONE.
				if (t.name.equalsIgnoreCase(name)) {
					return t;
				}
			}
			return NONE;
		}
	}

	/**
	 * 第三方广告的动作（打开、曝光），由加载该广告的代码登记在 AD 上
	 */
	public static abstract class FSAdCommand<T> {
		protected T mEntity;
		/**
		 * When the constructor gets no extra arguments, this is an empty array rather than null.
		 * Subclasses read both fields directly because they are protected.
		 */
		protected Object[] mObj;

		public FSAdCommand(T entity, Object... objs) {
			this.mEntity = entity;
			this.mObj = objs;
		}

		/**
		 * Whatever this returns is exactly what AD.executeCommand returns for the name this
		 * command was registered under.
		 */
		public abstract boolean execute(android.view.View view);
	}

	public static class AD implements Serializable {

		private static final long serialVersionUID = -2392460385474342452L;

		private String ap;
		private String ad_type;
		private String ad_id_thirdpart;
		private String publisher_id_thirdpart;
		private String title;
		private String desc;
		private String material;
		private String format;
		private String click_text;
		private String open_type;
		private String link;
		private int time;
		private int location;
		private String position;
		private String packageName;
		private String channel;
		private String color_values;
		/**
		 * May be null. The getter passes it through without a check, so callers must test it
		 * before reading the view or click lists.
		 */
		private Monitor monitor;
		/**
		 * Created on the first addCommand and guarded by this AD's lock. Because the field is
		 * transient, Java serialization skips it, so a restored AD has no commands until they are
		 * added again.
		 */
		private transient Map<String, FSAdCommand<?>> commands;

		public AdType getAdType() {
			return AdType.find(ad_type);
		}

		public OpenType getOpenType() {
			return OpenType.find(open_type);
		}

		public synchronized void addCommand(String name, FSAdCommand<?> command) {
			if (commands == null) {
				commands = new HashMap<String, FSAdCommand<?>>();
			}
			// A second command registered under the same name replaces the first.
			commands.put(name, command);
		}

		/**
		 * 没有登记该动作时返回 false
		 */
		public boolean executeCommand(String name, android.view.View view) {
			FSAdCommand<?> command;
			// Only the lookup holds the lock, and execute runs after the lock is released. A slow
			// command therefore does not block other threads that are adding or running commands
			// on this AD.
			synchronized (this) {
				command = commands == null ? null : commands.get(name);
			}
			return command != null && command.execute(view);
		}

		public String getAp() {
			return ap;
		}

		public void setAp(String ap) {
			this.ap = ap;
		}

		public String getAd_type() {
			return ad_type;
		}

		public void setAd_type(String ad_type) {
			this.ad_type = ad_type;
		}

		public String getAd_id_thirdpart() {
			return ad_id_thirdpart;
		}

		public void setAd_id_thirdpart(String ad_id_thirdpart) {
			this.ad_id_thirdpart = ad_id_thirdpart;
		}

		public String getPublisher_id_thirdpart() {
			return publisher_id_thirdpart;
		}

		public void setPublisher_id_thirdpart(String publisher_id_thirdpart) {
			this.publisher_id_thirdpart = publisher_id_thirdpart;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getMaterial() {
			return material;
		}

		public void setMaterial(String material) {
			this.material = material;
		}

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public String getClick_text() {
			return click_text;
		}

		public void setClick_text(String click_text) {
			this.click_text = click_text;
		}

		public String getOpen_type() {
			return open_type;
		}

		public void setOpen_type(String open_type) {
			this.open_type = open_type;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public int getLocation() {
			return location;
		}

		public void setLocation(int location) {
			this.location = location;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getColor_values() {
			return color_values;
		}

		public void setColor_values(String color_values) {
			this.color_values = color_values;
		}

		public Monitor getMonitor() {
			return monitor;
		}

		public void setMonitor(Monitor monitor) {
			this.monitor = monitor;
		}
	}

	/**
	 * 曝光与点击的监测地址
	 */
	public static class Monitor implements Serializable {

		private static final long serialVersionUID = 4443808591893326271L;

		/**
		 * Both getters return the lists as stored, so either one can be null when no entries of
		 * that kind were set.
		 */
		private List<View> view;
		private List<Click> click;

		public List<View> getView() {
			return view;
		}

		public void setView(List<View> view) {
			this.view = view;
		}

		public List<Click> getClick() {
			return click;
		}

		public void setClick(List<Click> click) {
			this.click = click;
		}
	}

	/**
	 * 曝光监测：point 为播放到第几秒时上报，小于 0 表示播放结束时上报
	 */
	public static class View implements Serializable {

		private static final long serialVersionUID = -5297283407432069010L;

		private String provider;
		private String url;
		/**
		 * An int that is never set stays 0, which reads as a report at second 0 rather than at the
		 * end.
		 */
		private int point;

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getPoint() {
			return point;
		}

		public void setPoint(int point) {
			this.point = point;
		}
	}

	/**
	 * Unlike View, it has no point field, so a click entry holds only a provider and a url.
	 */
	public static class Click implements Serializable {

		private static final long serialVersionUID = 2925470013745913178L;

		private String provider;
		private String url;

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
