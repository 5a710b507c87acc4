/*
 * Carries one play history between the player, the server's descriptions and FSHistoryDao. Its
 * constructors cover a bare video, a local history record and the server's media or video details.
 * The last two fill the descriptive fields that updateMedia and updateVideo write, while the
 * position, duration and play time come from setters or from a row the DAO read back. FSHistoryDao
 * selects and updates rows by type, mediaID and episodeNum, so those three fields decide which row
 * an instance stands for.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.local.FSLocalType;

/**
 * One row of fs_history: the last place played in a media (series), a video or an aggregate
 * media. type holds an FSDbType.MediaType name.
 */
public class FSDbHistoryEntity {
    /**
     * Key of the stored row, set only when FSHistoryDao reads the row back; delete(int) removes by
     * it.
     */
    private int recordID;
    private String channel;
    /**
     * Matched first in every FSHistoryDao where clause, so rows with the same mediaID but a
     * different type are selected, updated and deleted separately.
     */
    private String type;
    private String mediaID;
    private String mediaName;
    private String episodeID;
    /**
     * Matched with = in FSHistoryDao's where clause; the position update for a media changes the
     * row only while it stands at this episode.
     */
    private String episodeNum;
    private String episodeName;
    private String poster;
    private String still;
    private String director;
    private String actor;
    private String category;
    private String area;
    private String releaseDate;
    private String score;
    private String aword;
    /**
     * Written together with mediaTime on every position update, always as a pair.
     */
    private int playPos;
    private int mediaTime;
    /**
     * 0 by default, so a new row is listed by selectUncompleted until updateMedia or updateVideo
     * writes 1.
     */
    private int addState;
    /** Wall-clock milliseconds of the last play; 0 lets the DAO stamp the time of writing. */
    private long playTM;

    public FSDbHistoryEntity() {
    }

    /**
     * A video history: the video is its own "media".
     */
    public FSDbHistoryEntity(String videoID, String videoName) {
        // A video row carries no episode, so FSHistoryDao's video updates match it by type and id
        // alone.
        this.type = FSDbType.MediaType.VIDEO.getName();
        this.mediaID = videoID;
        this.mediaName = videoName;
    }

    public FSDbHistoryEntity(FSLocalType.VHistory history) {
        // Copies the type string as the record gives it, so the row's kind follows the local
        // record rather than being fixed here; no position or play time is copied.
        this.type = history.getMediaType();
        this.mediaID = history.getMediaID();
        this.mediaName = history.getMediaName();
        this.episodeID = history.getEpisodeID();
        this.episodeNum = history.getEpisodeNum();
        this.episodeName = history.getEpisodeName();
    }

    /**
     * The details of a media as the server describes it, for refreshing a stored row.
     */
    public FSDbHistoryEntity(FSMediaEntity media) {
        // Only the detail columns reach the row: updateMedia selects the row from its own mediaID
        // argument and ignores type and mediaID here.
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
    }

    /**
     * The details of a video as the server describes it, for refreshing a stored row.
     */
    public FSDbHistoryEntity(FSVideoEntity video) {
        // A video brings no poster, director, actor, area or score, so those fields stay null.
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

    public String getEpisodeID() {
        return episodeID;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(String episodeNum) {
        this.episodeNum = episodeNum;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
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

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public int getMediaTime() {
        return mediaTime;
    }

    public void setMediaTime(int mediaTime) {
        this.mediaTime = mediaTime;
    }

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public long getPlayTM() {
        return playTM;
    }

    public void setPlayTM(long playTM) {
        this.playTM = playTM;
    }
}
