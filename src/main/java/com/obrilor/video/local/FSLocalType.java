/*
 * Plain holders for what callers give FSLocal to record: DTask names one episode of a media in one
 * definition for downloading, and VHistory names the episode of a media being played. Each has an
 * empty constructor for callers that fill it through setters, and one that copies the matching
 * fields out of a stored database row (FSDbDownloadEntity or FSDbHistoryEntity), so a row read
 * back takes the same shape callers hand in. No field is checked or required, and any may stay
 * null.
 */
package com.obrilor.video.local;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbHistoryEntity;

/**
 * What callers hand FSLocal to record: a download task (DTask) and a play history (VHistory).
 */
public class FSLocalType {

    /**
     * An episode of a media to download in one definition.
     */
    public static class DTask {
        private String mediaID;
        private String mediaName;
        /**
         * episodeNum is kept as text exactly as given and is never parsed, so any numbering form
         * passes through.
         */
        private String episodeID;
        private String episodeNum;
        private String episodeName;
        private String definitionCode;
        private String definitionName;

        /**
         * Leaves every field null; the caller sets what it has through the setters.
         */
        public DTask() {
        }

        /**
         * Copies the seven fields one by one from the row; a null entity throws
         * NullPointerException here.
         */
        public DTask(FSDbDownloadEntity entity) {
            this.mediaID = entity.getMediaID();
            this.mediaName = entity.getMediaName();
            this.episodeID = entity.getEpisodeID();
            this.episodeNum = entity.getEpisodeNum();
            this.episodeName = entity.getEpisodeName();
            this.definitionCode = entity.getDefinitionCode();
            this.definitionName = entity.getDefinitionName();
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
    }

    /**
     * The episode of a media (mediaType an FSDbType.MediaType name) played now.
     */
    public static class VHistory {
        /**
         * mediaType is held as a string, not as the enum; the row constructor fills it from the
         * entity's getType.
         */
        private String mediaType;
        private String mediaID;
        private String mediaName;
        private String episodeID;
        private String episodeNum;
        private String episodeName;

        /**
         * Leaves every field null, like the empty DTask constructor.
         */
        public VHistory() {
        }

        /**
         * Copies six fields from the history row; a null entity throws NullPointerException. The
         * row's type becomes mediaType, the only field whose name differs from its getter.
         */
        public VHistory(FSDbHistoryEntity entity) {
            this.mediaType = entity.getType();
            this.mediaID = entity.getMediaID();
            this.mediaName = entity.getMediaName();
            this.episodeID = entity.getEpisodeID();
            this.episodeNum = entity.getEpisodeNum();
            this.episodeName = entity.getEpisodeName();
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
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
    }
}
