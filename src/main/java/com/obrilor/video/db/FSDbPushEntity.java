package com.obrilor.video.db;

/**
 * One row of fs_push_history: a push message already received, by its message id, and when
 * (wall-clock milliseconds).
 */
public class FSDbPushEntity {
    private String messageID;
    private long pushTM;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public long getPushTM() {
        return pushTM;
    }

    public void setPushTM(long pushTM) {
        this.pushTM = pushTM;
    }
}
