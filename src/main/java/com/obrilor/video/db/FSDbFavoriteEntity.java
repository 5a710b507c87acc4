/*
 * Carries one favourite between the server's media and video descriptions and FSFavoriteDao. The
 * two copying constructors fill the detail fields, which FSFavoriteDao writes both on insert and
 * in its completing update. checkFlag and addState are left to the caller and the DAO. A row read
 * back by the DAO gets every field from its columns, including recordID, which stays 0 in an
 * instance built here.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;

/**
 * One row of fs_favorite: a favourite media or video. update holds the server's update info
 * ("updated to episode 10"), isEnd "1" once the media has ended, and checkFlag "1" while new
 * episodes have not been seen.
 */
public class FSDbFavoriteEntity {
    /**
     * Key of the stored row; FSFavoriteDao's delete and seen-flag update select by it, so it only
     * means something on an instance the DAO read back.
     */
    private int recordID;
    private String channel;
    /**
     * An FSDbType.MediaType name; together with mediaID it picks the row in the DAO's media-keyed
     * update, delete and exist.
     */
    private String type;
    private String mediaID;
    private String mediaName;
    private String poster;
    private String still;
    private String director;
    private String actor;
    private String category;
    private String area;
    private String releaseDate;
    private String score;
    private String aword;
    private String update;
    /**
     * Only the exact string "1" counts as ended: selectNotEndsMedias keeps rows whose isend
     * differs from '1', and under SQL a NULL isend fails that test too, so such rows are not
     * returned either.
     */
    private String isEnd;
    /**
     * getUncheckedNum counts rows whose check_flag is exactly '1'; no constructor sets it, so it
     * stays null unless the caller sets it before insert.
     */
    private String checkFlag;
    /**
     * 0 by default, which makes a newly inserted row show up in selectUncompleted until the DAO's
     * details update writes 1.
     */
    private int addState;

    public FSDbFavoriteEntity() {
    }

    /**
     * The details of a media as the server describes it, for refreshing a stored row.
     */
    public FSDbFavoriteEntity(FSMediaEntity media) {
        // Only the detail fields, update and isEnd reach the row through the DAO's details update;
        // type and mediaID here are not written by it, since that update picks the row from its
        // own arguments.
        this.type = FSDbType.MediaType.MEDIA.getName();
        this.mediaID = media.getId();
        this.mediaName = media.getName();
        this.channel = media.getChannel();
        this.poster = media.getPoster();
        this.still = media.getStill();
        this.director = media.getDirector();
        this.actor = media.getActor();
        this.category = media.getCategory();
        this.area = media.getArea();
        this.releaseDate = media.getRelease();
        this.score = media.getScore();
        this.aword = media.getAword();
        this.update = media.getUpdate();
        this.isEnd = media.getIsend();
    }

    /**
     * The details of a video as the server describes it, for refreshing a stored row.
     */
    public FSDbFavoriteEntity(FSVideoEntity video) {
        // A video brings no poster, director, actor, area, score, update info or end state, so
        // those fields stay null.
        this.type = FSDbType.MediaType.VIDEO.getName();
        this.mediaID = video.getId();
        this.mediaName = video.getName();
        this.channel = video.getChannel();
        this.still = video.getStill();
        this.category = video.getCategory();
        this.releaseDate = video.getRelease();
        this.aword = video.getAword();
    }

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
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

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAword() {
        return aword;
    }

    public void setAword(String aword) {
        this.aword = aword;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(String isEnd) {
        this.isEnd = isEnd;
    }

    public String getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(String checkFlag) {
        this.checkFlag = checkFlag;
    }

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }
}
