/*
 * Plain holder for one downloaded app package, with a getter and setter per field and no logic of
 * its own; every field stays null or 0 until set.
 */
package com.obrilor.video.db;

/**
 * One row of fs_appdownload: an app package downloaded for install. An app is told apart by id
 * and version together (the row's key).
 */
public class FSDbAppDownloadEntity {
    /**
     * id and version together key the row, so changing either one points the entity at a different
     * stored app.
     */
    private String id;
    private String version;
    private String iconUrl;
    private String downloadUrl;
    /**
     * md5 and size describe the package file; this class checks neither.
     */
    private String md5;
    private long size;
    /**
     * state is a plain int with no values defined in this class.
     */
    private int state;
    private String path;
    private String packageName;
    private String detailUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
