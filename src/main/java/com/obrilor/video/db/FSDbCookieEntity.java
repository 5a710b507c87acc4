/*
 * Carries one stored cookie between FSCookieDao and its callers: FSCookieDao.insert reads the
 * getters and select fills every setter. The booleans travel to the table as integers and come
 * back through != 0. createTM can only be written, since no getter exists for it.
 */
package com.obrilor.video.db;

/**
 * One row of fs_cookie: a cookie a server set, with the uri it came from. expires is the time
 * it runs out (wall-clock milliseconds); a cookie is told apart by domain, path and name.
 */
public class FSDbCookieEntity {
    /**
     * recordID is filled only by select; insert never writes it.
     */
    private int recordID;
    private String uri;
    private String domain;
    private String name;
    private String value;
    private String path;
    /**
     * FSCookieDao.clear removes rows whose expires is below its cutoff, so an expires of 0 goes
     * with any positive cutoff.
     */
    private long expires;
    private boolean discard;
    private boolean secure;
    private int version;
    private String comment;
    private String commentURL;
    private boolean httpOnly;
    /**
     * portList stays one string; nothing here splits it.
     */
    private String portList;
    /**
     * FSCookieDao.insert stamps its own time rather than this value.
     */
    private long createTM;

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public boolean getDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    public boolean getSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentURL() {
        return commentURL;
    }

    public void setCommentURL(String commentURL) {
        this.commentURL = commentURL;
    }

    public boolean getHttpOnly() {
        return httpOnly;
    }

    public void setHttpOnly(boolean httpOnly) {
        this.httpOnly = httpOnly;
    }

    public String getPortList() {
        return portList;
    }

    public void setPortList(String portList) {
        this.portList = portList;
    }

    public void setCreateTM(long createTM) {
        this.createTM = createTM;
    }
}
