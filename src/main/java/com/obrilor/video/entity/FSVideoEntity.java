/*
 * Holds one video's detail fields behind plain getters and setters; every field is a String except
 * vv, which is a long.
 */
package com.obrilor.video.entity;

/**
 * 视频详情
 */
public class FSVideoEntity extends FSBaseEntity {

	private static final long serialVersionUID = 3593033286094712419L;

	/**
	 * All string fields are kept as given; none, duration and release included, is parsed or
	 * checked here.
	 */
	private String id;
	private String name;
	private String aword;
	private String brief;
	private String category;
	private String channel;
	private String duration;
	private String release;
	private String share;
	private String still;
	private String tag;
	/**
	 * A primitive long, so it reads 0 when never set and cannot be null, unlike the strings above.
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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getVv() {
		return vv;
	}

	/**
	 * Takes any long, negatives included; no range check is made.
	 */
	public void setVv(long vv) {
		this.vv = vv;
	}
}
