/*
 * Holds one downloaded episode and offers three ways to build it. A download task supplies the
 * episode and definition identity and sets both times to now. A media entity supplies the
 * descriptive media fields and an update time. A server download offer supplies infohash, size,
 * definition and an update time. Each of these constructors fills only its own group and leaves
 * the other fields null or 0, so the rest must be set afterwards through the setters.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.local.FSLocalType;

import java.io.Serializable;

/**
 * One row of fs_download: an episode of a media downloaded in one definition. The times are
 * Unix seconds.
 */
public class FSDbDownloadEntity implements Serializable {
    /**
     * Fixed at 1, so serialized copies read back only while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int recordID;
    /**
     * infohash and fileSize are filled only by the Download constructor or by their setters.
     */
    private String infohash;
    private String channel;
    private String mediaID;
    private String mediaName;
    private String episodeID;
    private String episodeNum;
    private String episodeName;
    private long fileSize;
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
     * downloadState and addState are plain ints with no values defined here; every constructor
     * leaves both at 0.
     */
    private int downloadState;
    private int addState;
    private String definitionCode;
    private String definitionName;
    private String path;
    private long updateTM;
    private long createTM;

    /**
     * Leaves every field null or 0, the times included.
     */
    public FSDbDownloadEntity() {
    }

    /**
     * A new download of the task's episode, stamped with the current time.
     */
    public FSDbDownloadEntity(FSLocalType.DTask task) {
        this.mediaID = task.getMediaID();
        this.mediaName = task.getMediaName();
        this.episodeID = task.getEpisodeID();
        this.episodeNum = task.getEpisodeNum();
        this.episodeName = task.getEpisodeName();
        this.definitionCode = task.getDefinitionCode();
        this.definitionName = task.getDefinitionName();
        // Integer division drops the milliseconds: 123456789 ms becomes 123456 s.
        this.createTM = System.currentTimeMillis() / 1000;
        // Both times start equal, so an entity never updated shows no change since its creation.
        this.updateTM = this.createTM;
    }

    /**
     * The details of the media as the server describes it, for refreshing stored rows.
     */
    public FSDbDownloadEntity(FSMediaEntity media) {
        // Episode fields, infohash and definition stay null, and createTM stays 0, since only the
        // task constructor sets it.
        this.mediaID = media.getId();
        this.mediaName = media.getName();
        this.channel = media.getChannel();
        this.poster = media.getPoster();
        this.still = media.getStill();
        this.director = media.getDirector();
        this.actor = media.getActor();
        this.category = media.getCategory();
        this.area = media.getArea();
        // The media's release value fills releaseDate.
        this.releaseDate = media.getRelease();
        this.score = media.getScore();
        this.aword = media.getAword();
        // Only updateTM is stamped here.
        this.updateTM = System.currentTimeMillis() / 1000;
    }

    /**
     * The file the server offers for the episode: its infohash, size and definition.
     */
    public FSDbDownloadEntity(FSBaseEntity.Download download) {
        // No media or episode ids are set here. The offer's code and name fill definitionCode and
        // definitionName, the same fields the task constructor fills from the task.
        this.infohash = download.getInfohash();
        this.fileSize = download.getFilesize();
        this.definitionCode = download.getCode();
        this.definitionName = download.getName();
        this.updateTM = System.currentTimeMillis() / 1000;
    }

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getInfohash() {
        return infohash;
    }

    public void setInfohash(String infohash) {
        this.infohash = infohash;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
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

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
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

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public String getDefinitionCode() {
        return definitionCode;
    }

    public void setDefinitionCode(String definitionCode) {
        this.definitionCode = definitionCode;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    public void setDefinitionName(String definitionName) {
        this.definitionName = definitionName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getUpdateTM() {
        return updateTM;
    }

    public void setUpdateTM(long updateTM) {
        this.updateTM = updateTM;
    }

    public long getCreateTM() {
        return createTM;
    }

    public void setCreateTM(long createTM) {
        this.createTM = createTM;
    }
}
