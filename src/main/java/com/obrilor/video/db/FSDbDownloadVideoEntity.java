/*
 * Carries one downloaded video's catalog text, file identity, transfer endpoints and progress
 * state as a plain mutable bean with a getter and setter per field and no logic beyond defaults.
 * Timestamps default to the current time in whole seconds, and the two state fields default to 0.
 * The definition and path strings start empty, while every other string starts null until set.
 * toString prints only the identifying and file fields.
 */
package com.obrilor.video.db;

/**
 * Has no equals or hashCode override, so two instances are equal only when they are the same
 * object.
 */
public class FSDbDownloadVideoEntity {
    /**
     * recordId has no initializer, so it is 0 until a setter assigns it.
     */
    private int recordId;
    private String videoId;
    private String name;
    private String channel;
    private String still;
    private String category;
    private String aword;
    private String poster;
    private String brief;
    private long vv;
    private String duration;
    private String share;
    private String release;
    private String selected;
    private String infohash;
    private String fInfohash;
    private String fileName;
    /**
     * fileSize is held as a long, so sizes beyond the int limit of about 2.1 billion fit.
     */
    private long fileSize;
    private String http;
    private String fsp;
    /**
     * downloadState and addState start at 0; nothing here defines what other values mean or limits
     * their range.
     */
    private int downloadState = 0;
    private int addState = 0;
    /**
     * These three start as empty strings rather than null, so reading them before any setter
     * returns "" and string calls on them do not throw.
     */
    private String definitionCode = "";
    private String definitionName = "";
    private String path = "";
    /**
     * Both timestamps are whole seconds from the millisecond clock divided by 1000, e.g. 98,765 ms
     * becomes 98; the clock is read once per field, so across a second boundary createTM can be
     * one more than updateTM.
     */
    private long updateTM = System.currentTimeMillis() / 1000;
    private long createTM = System.currentTimeMillis() / 1000;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAword() {
        return aword;
    }

    public void setAword(String aword) {
        this.aword = aword;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public long getVv() {
        return vv;
    }

    public void setVv(long vv) {
        this.vv = vv;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getInfohash() {
        return infohash;
    }

    public void setInfohash(String infohash) {
        this.infohash = infohash;
    }

    public String getFInfohash() {
        return fInfohash;
    }

    public void setFInfohash(String fInfohash) {
        this.fInfohash = fInfohash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public String getFsp() {
        return fsp;
    }

    public void setFsp(String fsp) {
        this.fsp = fsp;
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

    /**
     * Stores the value as given; to stay comparable with the defaults, callers need to pass
     * seconds rather than milliseconds.
     */
    public void setUpdateTM(long updateTM) {
        this.updateTM = updateTM;
    }

    public long getCreateTM() {
        return createTM;
    }

    public void setCreateTM(long createTM) {
        this.createTM = createTM;
    }

    @Override
    public String toString() {
        // Lists recordId, videoId, name, both hashes, fileName and path only; the catalog text,
        // URLs, size and state fields are left out.
        return "FSDbDownloadVideoEntity [recordId=" + recordId + ", videoId="
                + videoId + ", name=" + name + ", infohash=" + infohash
                + ", fInfohash=" + fInfohash + ", fileName=" + fileName
                + ", path=" + path + "]";
    }

}
