/*
 * Pairs one media record with the list of sites it can be played on. The outer entity owns a
 * single Media and a List of Site, both nested Serializable holders filled through setters.
 * Nothing checks them, so detail and sites stay null until set. The sites list is stored by
 * reference, not copied.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 聚合媒资详情与可播放的站点
 */
public class FSChannelDetailEntity extends FSBaseEntity {

	private static final long serialVersionUID = 4491243814953160674L;

	/**
	 * Null until setDetail runs; there is no default Media object.
	 */
	private FSChannelDetailEntity.Media detail;
	/**
	 * Holds the caller's list itself, so changes made to that list after setSites show through
	 * getSites. An empty list and null are both kept as given.
	 */
	private List<FSChannelDetailEntity.Site> sites;

	public FSChannelDetailEntity.Media getDetail() {
		return detail;
	}

	public void setDetail(FSChannelDetailEntity.Media detail) {
		this.detail = detail;
	}

	public List<FSChannelDetailEntity.Site> getSites() {
		return sites;
	}

	public void setSites(List<FSChannelDetailEntity.Site> sites) {
		this.sites = sites;
	}

	/**
	 * Every Media field is a String, including score, release, update and isend. Any numeric or
	 * flag meaning must be parsed by the reader, and a missing value is null rather than zero or
	 * false.
	 */
	public static class Media implements Serializable {

		private static final long serialVersionUID = 1143281934625916266L;

		private String id;
		private String name;
		private String aword;
		private String actor;
		private String director;
		private String area;
		private String category;
		private String channel;
		private String description;
		private String isend;
		private String poster;
		private String release;
		private String score;
		private String still;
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

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getIsend() {
			return isend;
		}

		public void setIsend(String isend) {
			this.isend = isend;
		}

		public String getPoster() {
			return poster;
		}

		public void setPoster(String poster) {
			this.poster = poster;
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

		public String getStill() {
			return still;
		}

		public void setStill(String still) {
			this.still = still;
		}

		public String getUpdate() {
			return update;
		}

		public void setUpdate(String update) {
			this.update = update;
		}
	}

	/**
	 * Site carries only identity and display strings. Two sites with equal fields are still
	 * distinct objects, because equals is not overridden.
	 */
	public static class Site implements Serializable {

		private static final long serialVersionUID = 475056290868518865L;

		private String id;
		private String code;
		private String name;
		private String icon;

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

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
