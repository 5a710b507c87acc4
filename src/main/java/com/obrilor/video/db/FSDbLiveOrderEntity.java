/*
 * Holds one booked programme, either built from an EPG entry at booking time or filled field by
 * field. The EPG constructor copies the programme and stamps creation and update time; the channel
 * id and name must be set by the caller.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSLiveEpgEntity;

import java.io.Serializable;

/**
 * One row of fs_live_order: a programme of a live channel the user booked. id is the live
 * channel, tv its name; timestamp and endtimestamp are the programme's start and end in Unix
 * seconds.
 */
public class FSDbLiveOrderEntity implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int recordID;
    private String epgId;
    private String name;
    /**
     * Empty rather than null for an instance built with the no-argument constructor; the EPG
     * constructor replaces it with the entry's time text.
     */
    private String time = "";
    private long timestamp;
    private long endtimestamp;
    private String id;
    private String tv;
    private long updateTM;
    private long createTM;

    public FSDbLiveOrderEntity() {
    }

    public FSDbLiveOrderEntity(FSLiveEpgEntity.Epg epg) {
        this.epgId = epg.getId();
        this.name = epg.getName();
        this.time = epg.getTimeshow();
        this.timestamp = epg.getTimestamp();
        this.endtimestamp = epg.getEndtimestamp();
        // Unlike the millisecond times of the history and favourite rows, creation and update time
        // here are Unix seconds, matching timestamp; one call sets both so they start equal.
        this.createTM = System.currentTimeMillis() / 1000;
        this.updateTM = this.createTM;
    }

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getEndtimestamp() {
        return endtimestamp;
    }

    public void setEndtimestamp(long endtimestamp) {
        this.endtimestamp = endtimestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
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
