/*
 * Parameter object passed along when a page is opened, built by whichever constructor matches the
 * data at hand. Each constructor fills only its listed fields. The rest keep Java defaults: null
 * for Strings and 0 for playTime. vipType starts as UNKNOW unless replaced.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * 打开媒资、视频或直播页面时传递的参数：节目 id、剧集 id 与剧集号、开始播放的位置、频道 id 与 code、
 * 合作渠道号、名称和 VIP 类型
 */
public class FSEnterMediaEntity implements Serializable {

	private static final long serialVersionUID = -2818434470129707155L;

	/**
	 * UNKNOW is the only constant and the field default. getVipType returns it unless the
	 * eight-argument constructor or setVipType replaces it, possibly with null.
	 */
	public enum VIP_TYPE {
		UNKNOW
	}

	private String id;
	private String eId;
	private String eNum;
	/**
	 * Primitive int, so an unset start position reads as 0 and cannot be told apart from an
	 * explicit 0.
	 */
	private int playTime;
	private String cId;
	private String cCode;
	private String channelNum;
	private String name;
	private VIP_TYPE vipType = VIP_TYPE.UNKNOW;

	public FSEnterMediaEntity() {
	}

	/**
	 * Copies field by field. The Strings and the enum are shared, which needs no deep copy because
	 * both are immutable. A null argument throws NullPointerException.
	 */
	public FSEnterMediaEntity(FSEnterMediaEntity other) {
		this.id = other.id;
		this.eId = other.eId;
		this.eNum = other.eNum;
		this.playTime = other.playTime;
		this.cId = other.cId;
		this.cCode = other.cCode;
		this.channelNum = other.channelNum;
		this.name = other.name;
		this.vipType = other.vipType;
	}

	/**
	 * Leaves eId and eNum null, playTime 0 and vipType UNKNOW.
	 */
	public FSEnterMediaEntity(String id, String cId, String cCode, String channelNum, String name) {
		this.id = id;
		this.cId = cId;
		this.cCode = cCode;
		this.channelNum = channelNum;
		this.name = name;
	}

	public FSEnterMediaEntity(String id, String eId, String eNum, int playTime, String cId, String cCode,
			String channelNum) {
		this.id = id;
		this.eId = eId;
		this.eNum = eNum;
		this.playTime = playTime;
		this.cId = cId;
		this.cCode = cCode;
		this.channelNum = channelNum;
	}

	/**
	 * Delegates to the seven-argument constructor, then overwrites the UNKNOW default. Passing
	 * null here leaves vipType null.
	 */
	public FSEnterMediaEntity(String id, String eId, String eNum, int playTime, String cId, String cCode,
			String channelNum, VIP_TYPE vipType) {
		this(id, eId, eNum, playTime, cId, cCode, channelNum);
		this.vipType = vipType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String geteId() {
		return eId;
	}

	public void seteId(String eId) {
		this.eId = eId;
	}

	public String geteNum() {
		return eNum;
	}

	public void seteNum(String eNum) {
		this.eNum = eNum;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getcCode() {
		return cCode;
	}

	public void setcCode(String cCode) {
		this.cCode = cCode;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VIP_TYPE getVipType() {
		return vipType;
	}

	public void setVipType(VIP_TYPE vipType) {
		this.vipType = vipType;
	}
}
