/*
 * Carries everything needed to show and play one episode in a single serializable object: the
 * media, site and episode it belongs to, the Lua and JavaScript scripts, client and device
 * identifiers, and the results of the script-based and crack-based lookups with the chosen
 * crackType. Fields are plain accessor pairs with no checks, so any reference may be null and
 * playPos starts at 0. clone() builds an independent deep copy by writing the whole object graph
 * to an in-memory stream and reading it back.
 */
package com.obrilor.video.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 剧集详情和播放地址所需要的参数
 */
public class AggregateInfo implements Serializable{
    /**
     * Fixed version id for serialized copies; clone writes and reads within one run, so only other
     * readers of stored bytes depend on it matching.
     */
    private static final long serialVersionUID = 851830748625977257L;
    /**
     * ID
     */
    private String mediaId;
    private String mediaName;
    /**
     * 目标网站
     */
    private FSChannelDetailEntity.Site site;
    /**
     * 剧集
     */
    private FSAggregateEpisodeEntity.Episode episode;
    /**
     * 目标地址
     */
    private FSAggregatePlayEntity playEntity;
    /**
     * lua脚本
     */
    private String luaScript;
    /**
     * javascript脚本
     */
    private String jsScript;
    /**
     * 客户端类型
     */
    private String appType;
    /**
     * 设备ID
     */
    private String fudid;
    /**
     * 剧集信息
     */
    private FSAggregateEpisodeEntity episodeEntity;
    /**
     * 专辑信息
     */
    private FSChannelDetailEntity detailEntity;
    /**
     * 解析结果
     */
    private FSCrackResultEntity crackResult;
    /**
     * js解析结果
     */
    private AggregateUrlListEntity jsResult;
    /**
     * 解析类型
     */
    private String crackType;

    /**
     * 播放位置
     */
    private int playPos;

    public void setMediaId(String id) {
        this.mediaId = id;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setSite(FSChannelDetailEntity.Site site) {
        this.site = site;
    }

    public FSChannelDetailEntity.Site getSite() {
        return site;
    }

    public void setEpisode(FSAggregateEpisodeEntity.Episode episode) {
        this.episode = episode;
    }

    public FSAggregateEpisodeEntity.Episode getEpisode() {
        return episode;
    }

    public void setPlayEntity(FSAggregatePlayEntity playEntity) {
        this.playEntity = playEntity;
    }

    public FSAggregatePlayEntity getPlayEntity() {
        return playEntity;
    }

    public void setLuaScript(String script) {
        this.luaScript = script;
    }

    public String getLuaScript() {
        return luaScript;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppType() {
        return appType;
    }

    public void setFudid(String udid) {
        this.fudid = udid;
    }

    public String getFudid() {
        return fudid;
    }

    public void setEpisodeEntity(FSAggregateEpisodeEntity entity) {
        this.episodeEntity = entity;
    }

    public FSAggregateEpisodeEntity getEpisodeEntity() {
        return episodeEntity;
    }

    public void setDetailEntity(FSChannelDetailEntity entity) {
        this.detailEntity = entity;
    }

    public FSChannelDetailEntity getDetailEntity() {
        return detailEntity;
    }

    public void setCrackResult(FSCrackResultEntity result) {
        this.crackResult = result;
    }

    public FSCrackResultEntity getCrackResult() {
        return crackResult;
    }

    public void setJsResult(AggregateUrlListEntity result) {
        this.jsResult = result;
    }

    public AggregateUrlListEntity getJsResult() {
        return jsResult;
    }

    public void setCrackType(String type) {
        this.crackType = type;
    }

    public String getCrackType() {
        return crackType;
    }

    public void setJsScript(String script) {
        this.jsScript = script;
    }

    public String getJsScript() {
        return jsScript;
    }

    /**
     * 通过序列化做深拷贝，失败时返回null
     */
    @Override
    public AggregateInfo clone(){
        // Starts as null so that any failure in writing or reading makes the method return null
        // instead of throwing; callers have to check for null.
        AggregateInfo object = null;
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);

            // Serializing this writes the whole graph, so each non-null nested entity must
            // implement Serializable, or a NotSerializableException is caught below and null is
            // returned.
            oout.writeObject(this);
            // Reading the bytes back creates fresh instances of every nested object, so changes to
            // the copy's site, episode or results do not reach the original.
            ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
            ObjectInputStream oin = new ObjectInputStream(bin);
            // The object written was this instance, so the read-back object has the same runtime
            // class and the cast holds.
            object = (AggregateInfo) oin.readObject();
        }catch (Exception e){
            // The exception is only printed, never rethrown; the null return is the only failure
            // signal.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Stored as given with no range check; it is a plain int, so an instance that never calls this
     * reports 0.
     */
    public void setPlayPos(int pos) {
        this.playPos = pos;
    }

    public int getPlayPos() {
        return playPos;
    }
}
