/*
 * Serves as the common parent for the entity classes shown. retcode and retmsg come with every
 * subclass, and the nested classes are value holders reused across them. Examples are Block, which
 * groups Content items under an optional Channel; Filter and Order, which each list options with a
 * selected value; and Media, Video, Play and Download, which describe titles and files. Each
 * nested class is a plain Serializable getter and setter holder with no checks, so object fields
 * can be null and numeric fields read 0 when never set. Serializing a Video also writes its AD,
 * whose transient command map is left out.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回数据的基类：retcode 为 "200" 表示成功，retmsg 为说明；嵌套类是各接口共用的数据块
 */
public class FSBaseEntity implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException. Every subclass's serialized form also includes this class's
	 * descriptor, so the change affects them too.
	 */
	private static final long serialVersionUID = 377753825880696620L;

	/**
	 * Stored as text, so compare it as a string. Calling equals on the constant, as in
	 * "200".equals(getRetcode()), also copes with a null retcode.
	 */
	private String retcode;
	private String retmsg;

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getRetmsg() {
		return retmsg;
	}

	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}

	/**
	 * Groups a named, templated list of Content items and optionally points to a Channel. The
	 * contents list is stored and returned by reference, so a caller that edits the returned list
	 * changes the block itself.
	 */
	public static class Block implements Serializable {

		private static final long serialVersionUID = 3060128444184061099L;

		private String id;
		private String name;
		private String template;
		private FSBaseEntity.Channel channel;
		private List<FSBaseEntity.Content> contents;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public FSBaseEntity.Channel getChannel() {
			return channel;
		}

		public void setChannel(FSBaseEntity.Channel channel) {
			this.channel = channel;
		}

		public List<FSBaseEntity.Content> getContents() {
			return contents;
		}

		public void setContents(List<FSBaseEntity.Content> contents) {
			this.contents = contents;
		}
	}

	/**
	 * Identifies a channel by both id and code, alongside a display name, a template and a url.
	 * All are strings with no checks.
	 */
	public static class Channel implements Serializable {

		private static final long serialVersionUID = 2236904578687244504L;

		private String id;
		private String code;
		private String name;
		private String template;
		private String url;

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

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * Holds one user comment. time is kept as the text it was set with and is never parsed, so
	 * ordering by it is a string comparison.
	 */
	public static class Comment implements Serializable {

		private static final long serialVersionUID = 3193834773075559043L;

		private String uname;
		private String uicon;
		private String content;
		private String time;

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public String getUicon() {
			return uicon;
		}

		public void setUicon(String uicon) {
			this.uicon = uicon;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	/**
	 * Holds one item inside a Block. It has four separate image fields (banner, focus, poster,
	 * still) plus text for duration and update, and a caller picks whichever fits the display.
	 */
	public static class Content implements Serializable {

		private static final long serialVersionUID = 4204006684361137622L;

		private String id;
		private String mid;
		private String name;
		private String template;
		private String url;
		private String live_name;
		private String aword;
		private String banner;
		private String focus;
		private String poster;
		private String still;
		/**
		 * Stays text here, unlike AggregateUrlListEntity.Address, which parses its duration into
		 * seconds. Content does no parsing of its own.
		 */
		private String duration;
		private String update;
		/**
		 * The only field typed as Object. Whatever is stored here must itself be Serializable, or
		 * serializing this Content fails with NotSerializableException.
		 */
		private Object tag;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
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

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getLive_name() {
			return live_name;
		}

		public void setLive_name(String live_name) {
			this.live_name = live_name;
		}

		public String getAword() {
			return aword;
		}

		public void setAword(String aword) {
			this.aword = aword;
		}

		public String getBanner() {
			return banner;
		}

		public void setBanner(String banner) {
			this.banner = banner;
		}

		public String getFocus() {
			return focus;
		}

		public void setFocus(String focus) {
			this.focus = focus;
		}

		public String getPoster() {
			return poster;
		}

		public void setPoster(String poster) {
			this.poster = poster;
		}

		public String getStill() {
			return still;
		}

		public void setStill(String still) {
			this.still = still;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getUpdate() {
			return update;
		}

		public void setUpdate(String update) {
			this.update = update;
		}

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}
	}

	/**
	 * Has the same fields as Play but is a separate type, so a change to one is not carried over
	 * to the other. code, filename and infohash are protected, so subclasses and classes in this
	 * package can read them directly. The other fields are private.
	 */
	public static class Download implements Serializable {

		private static final long serialVersionUID = 1694730179171538911L;

		protected String code;
		private String name;
		protected String filename;
		/**
		 * A long, so sizes beyond the int range fit. It reads 0 when never set.
		 */
		private long filesize;
		protected String infohash;
		private String fsp;
		private String http;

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

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public long getFilesize() {
			return filesize;
		}

		public void setFilesize(long filesize) {
			this.filesize = filesize;
		}

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}

		public String getFsp() {
			return fsp;
		}

		public void setFsp(String fsp) {
			this.fsp = fsp;
		}

		public String getHttp() {
			return http;
		}

		public void setHttp(String http) {
			this.http = http;
		}
	}

	/**
	 * Both selected and each option's id are strings, and nothing here checks that selected
	 * matches any entry in options.
	 */
	public static class Filter implements Serializable {

		private static final long serialVersionUID = 1466584668893349677L;

		private String code;
		private String name;
		private String selected;
		/**
		 * Stored and returned by reference and may be null. The order of the list is kept exactly
		 * as it was set.
		 */
		private List<FSBaseEntity.FilterOpt> options;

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

		public String getSelected() {
			return selected;
		}

		public void setSelected(String selected) {
			this.selected = selected;
		}

		public List<FSBaseEntity.FilterOpt> getOptions() {
			return options;
		}

		public void setOptions(List<FSBaseEntity.FilterOpt> options) {
			this.options = options;
		}
	}

	/**
	 * An id and name pair used inside Filter. It is a separate class from OrderOpt even though
	 * their fields are the same.
	 */
	public static class FilterOpt implements Serializable {

		private static final long serialVersionUID = 4477664233905986547L;

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Describes a title with mostly text fields, so values such as score and release are never
	 * parsed here. vv is the only numeric field.
	 */
	public static class Media implements Serializable {

		private static final long serialVersionUID = 3092947670098963109L;

		private String id;
		private String name;
		private String aword;
		private String actor;
		private String director;
		private String area;
		private String category;
		private String release;
		private String score;
		private String poster;
		private String still;
		/**
		 * Text rather than a boolean, so callers must compare it as a string and handle null.
		 */
		private String isend;
		private String update;
		/**
		 * A long counter that reads 0 when never set.
		 */
		private long vv;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAword() {
			return aword;
		}

		public void setAword(String aword) {
			this.aword = aword;
		}

		public String getActor() {
			return actor;
		}

		public void setActor(String actor) {
			this.actor = actor;
		}

		public String getDirector() {
			return director;
		}

		public void setDirector(String director) {
			this.director = director;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getRelease() {
			return release;
		}

		public void setRelease(String release) {
			this.release = release;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getPoster() {
			return poster;
		}

		public void setPoster(String poster) {
			this.poster = poster;
		}

		public String getStill() {
			return still;
		}

		public void setStill(String still) {
			this.still = still;
		}

		public String getIsend() {
			return isend;
		}

		public void setIsend(String isend) {
			this.isend = isend;
		}

		public String getUpdate() {
			return update;
		}

		public void setUpdate(String update) {
			this.update = update;
		}

		public long getVv() {
			return vv;
		}

		public void setVv(long vv) {
			this.vv = vv;
		}
	}

	/**
	 * Holds a narrower set of fields than Media: it adds template and lacks aword, area, still,
	 * isend and vv. It is not a subclass of Media, so the two cannot be used in place of each
	 * other.
	 */
	public static class MediaV6 implements Serializable {

		private static final long serialVersionUID = 3778392975751309157L;

		private String id;
		private String name;
		private String template;
		private String actor;
		private String director;
		private String category;
		private String release;
		private String score;
		private String poster;
		private String update;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public String getActor() {
			return actor;
		}

		public void setActor(String actor) {
			this.actor = actor;
		}

		public String getDirector() {
			return director;
		}

		public void setDirector(String director) {
			this.director = director;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getRelease() {
			return release;
		}

		public void setRelease(String release) {
			this.release = release;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getPoster() {
			return poster;
		}

		public void setPoster(String poster) {
			this.poster = poster;
		}

		public String getUpdate() {
			return update;
		}

		public void setUpdate(String update) {
			this.update = update;
		}
	}

	/**
	 * Has the same shape as Filter but lists OrderOpt entries. Nothing checks that selected
	 * matches any of the option ids.
	 */
	public static class Order implements Serializable {

		private static final long serialVersionUID = 505704055949874001L;

		private String code;
		private String name;
		private String selected;
		private List<FSBaseEntity.OrderOpt> options;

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

		public String getSelected() {
			return selected;
		}

		public void setSelected(String selected) {
			this.selected = selected;
		}

		public List<FSBaseEntity.OrderOpt> getOptions() {
			return options;
		}

		public void setOptions(List<FSBaseEntity.OrderOpt> options) {
			this.options = options;
		}
	}

	/**
	 * An id and name pair used inside Order.
	 */
	public static class OrderOpt implements Serializable {

		private static final long serialVersionUID = 2257219599358581339L;

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Has the same fields and access levels as Download. Because the two are unrelated types, code
	 * that handles both has to read each one separately.
	 */
	public static class Play implements Serializable {

		private static final long serialVersionUID = 325569609475887782L;

		protected String code;
		private String name;
		protected String filename;
		private long filesize;
		protected String infohash;
		private String fsp;
		private String http;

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

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public long getFilesize() {
			return filesize;
		}

		public void setFilesize(long filesize) {
			this.filesize = filesize;
		}

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}

		public String getFsp() {
			return fsp;
		}

		public void setFsp(String fsp) {
			this.fsp = fsp;
		}

		public String getHttp() {
			return http;
		}

		public void setHttp(String http) {
			this.http = http;
		}
	}

	/**
	 * Describes a site. Counts and times such as subscribe_num and uptime are held as strings and
	 * are never parsed here.
	 */
	public static class Site implements Serializable {

		private static final long serialVersionUID = 3967655782428914776L;

		private String id;
		private String name;
		private String icon;
		private String aword;
		private String background1;
		/**
		 * A string, so a value such as "1200" must be parsed before any arithmetic.
		 */
		private String subscribe_num;
		private String upinfo;
		private String uptime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getAword() {
			return aword;
		}

		public void setAword(String aword) {
			this.aword = aword;
		}

		public String getBackground1() {
			return background1;
		}

		public void setBackground1(String background1) {
			this.background1 = background1;
		}

		public String getSubscribe_num() {
			return subscribe_num;
		}

		public void setSubscribe_num(String subscribe_num) {
			this.subscribe_num = subscribe_num;
		}

		public String getUpinfo() {
			return upinfo;
		}

		public void setUpinfo(String upinfo) {
			this.upinfo = upinfo;
		}

		public String getUptime() {
			return uptime;
		}

		public void setUptime(String uptime) {
			this.uptime = uptime;
		}
	}

	/**
	 * Holds a minimal id, name and image entry with no checks on any field.
	 */
	public static class Topic implements Serializable {

		private static final long serialVersionUID = 3320933529167937410L;

		private String id;
		private String name;
		private String still;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getStill() {
			return still;
		}

		public void setStill(String still) {
			this.still = still;
		}
	}

	/**
	 * Describes one video entry. Unlike Content, its tag is a String, and it also carries a
	 * download state and an optional ad.
	 */
	public static class Video implements Serializable {

		private static final long serialVersionUID = 3722932086851390853L;

		private String id;
		private String name;
		private String num;
		private String aword;
		private String brief;
		private String category;
		private String channel;
		private String duration;
		private String release;
		private String share;
		private String still;
		/**
		 * Null until set. Its type belongs to another entity class, and a Video can only be
		 * serialized if the stored value is Serializable too.
		 */
		private FSMediaEpisodeEntity.Episode.EpisodeDownloadState state;
		private String tag;
		/**
		 * Reads 0 when never set.
		 */
		private long vv;
		/**
		 * Serializing a Video writes this AD with it. Commands registered on the AD are transient,
		 * so they are absent after deserialization and executeCommand returns false until they are
		 * added again.
		 */
		private FSAdEntity.AD ad;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getAword() {
			return aword;
		}

		public void setAword(String aword) {
			this.aword = aword;
		}

		public String getBrief() {
			return brief;
		}

		public void setBrief(String brief) {
			this.brief = brief;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getRelease() {
			return release;
		}

		public void setRelease(String release) {
			this.release = release;
		}

		public String getShare() {
			return share;
		}

		public void setShare(String share) {
			this.share = share;
		}

		public String getStill() {
			return still;
		}

		public void setStill(String still) {
			this.still = still;
		}

		public FSMediaEpisodeEntity.Episode.EpisodeDownloadState getState() {
			return state;
		}

		public void setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState state) {
			this.state = state;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public long getVv() {
			return vv;
		}

		public void setVv(long vv) {
			this.vv = vv;
		}

		public FSAdEntity.AD getAd() {
			return ad;
		}

		public void setAd(FSAdEntity.AD ad) {
			this.ad = ad;
		}
	}
}
