package com.obrilor.video.db;

/**
 * One row of fs_local_video: a video file found on the device. path is the file's own path and
 * tells rows apart; thumbnail is the path of a picture of it, empty when none was made.
 */
public class FSDbLocalVideoEntity {
    private String name;
    private String path;
    private String thumbnail = "";
    private long size;
    private long playTM;
    private long duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getPlayTM() {
        return playTM;
    }

    public void setPlayTM(long playTM) {
        this.playTM = playTM;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
