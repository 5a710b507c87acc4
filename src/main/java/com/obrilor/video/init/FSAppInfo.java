package com.obrilor.video.init;

import com.obrilor.video.fudid.FSAppCanonialType;
import com.obrilor.video.fudid.FSAppType;

/**
 * What an app hands to FSInit about itself: its type, its canonical type and its version name.
 */
public class FSAppInfo {
    private final FSAppType appType;
    private final FSAppCanonialType appCanonialType;
    private final String version;

    public FSAppInfo(FSAppType appType, FSAppCanonialType appCanonialType, String version) {
        this.appType = appType;
        this.appCanonialType = appCanonialType;
        this.version = version;
    }

    public FSAppType getAppType() {
        return appType;
    }

    public FSAppCanonialType getAppCanonialType() {
        return appCanonialType;
    }

    public String getVersion() {
        return version;
    }
}
