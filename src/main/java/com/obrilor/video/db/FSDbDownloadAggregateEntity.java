/*
 * Plain holder for one aggregate download, with a getter and setter per field and no logic. Its
 * fields fall into three groups: the media details (name, poster, director and the like), the
 * source site and chosen episode (the site and episode fields and clarityCode), and progress (part
 * index and count, state, sizes and times). Parts are counted by currentPartIndex against
 * totalPartNum, and bytes by downloadSize against totalSize. Nothing in the class keeps these
 * pairs consistent.
 */
package com.obrilor.video.db;

/**
 * One row of fs_download_aggregate: an episode of a third-party site's media downloaded in
 * parts; the parts are FSDbDownloadAggregateFileEntity rows.
 */
public class FSDbDownloadAggregateEntity {
    /**
     * The row id; FSDbDownloadAggregateFileEntity.aggregateId holds this value to tie each part to
     * its download.
     */
    private int recordId;
    private String mediaId;
    private String name;
    private String channel;
    private String still;
    private String poster;
    /**
     * score is text, not a number, as are episodeNum and isEnd; nothing here parses them.
     */
    private String score;
    private String director;
    private String actor;
    private String category;
    private String area;
    private String aword;
    private String description;
    /**
     * update and isEnd are strings with no values fixed by this class.
     */
    private String update;
    private String isEnd;
    private String siteId;
    private String siteCode;
    private String siteName;
    private String siteIcon;
    private String episodeId;
    private String episodeNum;
    private String episodeName;
    /**
     * clarityCode is a code string for the chosen clarity; the class does not define its values.
     */
    private String clarityCode;
    /**
     * This class fixes no base for currentPartIndex, and none for
     * FSDbDownloadAggregateFileEntity.index.
     */
    private int currentPartIndex;
    private int totalPartNum;
    private String url;
    /**
     * extra is a free-form string whose format this class does not define.
     */
    private String extra;
    /**
     * downloadState is a plain int with no states defined here.
     */
    private int downloadState;
    private String path;
    /**
     * Sizes are longs, so values past the int range fit. Progress is downloadSize / totalSize: 300
     * of 1200 is one quarter, and a totalSize of 0 leaves the ratio undefined.
     */
    private long totalSize;
    private long downloadSize;
    /**
     * updateTM and createTM are longs with no unit fixed by this class.
     */
    private long updateTM;
    private long createTM;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStill() {
        return still;
    }

    public void setStill(String still) {
        this.still = still;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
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

    public String getAword() {
        return aword;
    }

    public void setAword(String aword) {
        this.aword = aword;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteIcon() {
        return siteIcon;
    }

    public void setSiteIcon(String siteIcon) {
        this.siteIcon = siteIcon;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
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

    public String getClarityCode() {
        return clarityCode;
    }

    public void setClarityCode(String clarityCode) {
        this.clarityCode = clarityCode;
    }

    public int getCurrentPartIndex() {
        return currentPartIndex;
    }

    public void setCurrentPartIndex(int currentPartIndex) {
        this.currentPartIndex = currentPartIndex;
    }

    public int getTotalPartNum() {
        return totalPartNum;
    }

    public void setTotalPartNum(int totalPartNum) {
        this.totalPartNum = totalPartNum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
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
