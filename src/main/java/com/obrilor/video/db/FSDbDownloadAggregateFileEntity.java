/*
 * Holds one part of an aggregate download, linked to its download through aggregateId. It is
 * Serializable with a fixed serialVersionUID, so instances can be written out and read back.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * One row of fs_download_aggregate_file: part index of the aggregate download aggregateId, its
 * duration and the path it is stored at.
 */
public class FSDbDownloadAggregateFileEntity implements Serializable {
    /**
     * Fixed at 1, so copies written earlier still read back only while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int recordId;
    private int aggregateId;
    private int index;
    /**
     * duration is a float with no unit fixed by this class.
     */
    private float duration;
    private String path;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getAggregateId() {
        return aggregateId;
    }

    public void setAggregateId(int aggregateId) {
        this.aggregateId = aggregateId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
