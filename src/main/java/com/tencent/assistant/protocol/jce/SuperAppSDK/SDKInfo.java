/*
 * Describes the embedded SDK as a JCE struct. writeTo and readFrom move six fields under matching
 * tags, display prints them, and two getters expose the version fields. Senders and receivers must
 * keep the same tag numbers and types.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The SDK as the host embeds it: build, channel, name and version. Fields travel under tags 0 to 5 in this order.
 */
public final class SDKInfo extends JceStruct implements Cloneable {
    public String builderNum = "";
    public String channel = "";
    public String name = "";
    public String subChannel = "";
    public int versionCode = 0;
    public String versionName = "";

    public SDKInfo() {
    }

    /**
     * Plain accessors for the version fields; the other fields are read directly.
     */
    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The tag order here must match readFrom. A null string is skipped, not written as empty, so a
     * reader falls back to its own default for that tag.
     */
    public void writeTo(JceOutputStream os) {
        if (builderNum != null) {
            os.write(builderNum, 0);
        }
        if (channel != null) {
            os.write(channel, 1);
        }
        if (name != null) {
            os.write(name, 2);
        }
        if (subChannel != null) {
            os.write(subChannel, 3);
        }
        os.write(versionCode, 4);
        if (versionName != null) {
            os.write(versionName, 5);
        }
    }

    /**
     * Tags are read as optional, so when a sender omits a field this instance keeps its current
     * value; for example, versionCode stays 0 on a fresh object.
     */
    public void readFrom(JceInputStream is) {
        builderNum = is.read(builderNum, 0, false);
        channel = is.read(channel, 1, false);
        name = is.read(name, 2, false);
        subChannel = is.read(subChannel, 3, false);
        versionCode = is.read(versionCode, 4, false);
        versionName = is.read(versionName, 5, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(builderNum, "builderNum");
        ds.display(channel, "channel");
        ds.display(name, "name");
        ds.display(subChannel, "subChannel");
        ds.display(versionCode, "versionCode");
        ds.display(versionName, "versionName");
    }
}
