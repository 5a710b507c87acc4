/*
 * Describes one media item as a flat set of String fields filled through setters, with no parsing
 * or validation. Numeric-looking values such as score and release, and the isend flag, stay text.
 * Readers must convert them and handle null, which is what every field holds until set.
 */
package com.obrilor.video.entity;

/**
 * 媒资详情
 */
public class FSMediaEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1793859193089364800L;

	private String id;
	private String name;
	private String aword;
	private String actor;
	private String director;
	private String area;
	private String category;
	private String release;
	/**
	 * A score such as "8.5" stays a string. Converting it with Double.parseDouble throws on null
	 * or non-numeric text, so callers check before parsing.
	 */
	private String score;
	private String description;
	private String poster;
	private String still;
	private String share;
	/**
	 * A single string here, not the Channel type from FSChannelsEntity.
	 */
	private String channel;
	/** what the latest episode is, e.g. "updated to 12"; isend "1" once the media has ended */
	private String update;
	/**
	 * Stored raw, and unlike the Channel flags it has no boolean helper. Callers compare it
	 * themselves; for example, "1".equals(isend) is false for null rather than throwing.
	 */
	private String isend;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getIsend() {
		return isend;
	}

	public void setIsend(String isend) {
		this.isend = isend;
	}
}
