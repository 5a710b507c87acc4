/*
 * Mutable holder that pairs one FSMediaEpisodeEntity.Episode with two flags, downloaded and
 * selected, through plain getters and setters. Both flags start false and the episode starts null
 * until a setter is called.
 */
package com.obrilor.video.pad.domain;

import com.obrilor.video.entity.FSMediaEpisodeEntity;

public class DownloadEpisode {

    private boolean edownloaded;
    private boolean eselected;
    private FSMediaEpisodeEntity.Episode episode;

    public boolean isEdownloaded() {
        return edownloaded;
    }

    public void setEdownloaded(boolean edownloaded) {
        this.edownloaded = edownloaded;
    }

    public boolean isEselected() {
        return eselected;
    }

    public void setEselected(boolean eselected) {
        this.eselected = eselected;
    }

    public FSMediaEpisodeEntity.Episode getEpisode() {
        return episode;
    }

    public void setEpisode(FSMediaEpisodeEntity.Episode episode) {
        this.episode = episode;
    }
}
