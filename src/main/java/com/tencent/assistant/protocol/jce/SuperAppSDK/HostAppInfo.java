/*
 * Describes the host app as a JCE struct. writeTo encodes the five fields by tag, readFrom decodes
 * them from the same tags, and display prints them for logging. The tag numbers must match the
 * peer's layout, or fields land in the wrong place.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The host app: package, the key it registered with, its user and its version. Fields travel under tags 0 to 4 in this order.
 */
public final class HostAppInfo extends JceStruct implements Cloneable {
    public String pkgName = "";
    public String appKey = "";
    public String userId = "";
    public int versionCode = 0;
    public String versionName = "";

    public HostAppInfo() {
    }

    /**
     * Null strings are skipped, so the peer keeps its default for those tags. versionCode is an
     * int and is sent every time.
     */
    public void writeTo(JceOutputStream os) {
        if (pkgName != null) {
            os.write(pkgName, 0);
        }
        if (appKey != null) {
            os.write(appKey, 1);
        }
        if (userId != null) {
            os.write(userId, 2);
        }
        os.write(versionCode, 3);
        if (versionName != null) {
            os.write(versionName, 4);
        }
    }

    /**
     * Each tag is optional, so an absent field keeps the value it had before the call; on a fresh
     * instance that is an empty string or 0.
     */
    public void readFrom(JceInputStream is) {
        pkgName = is.read(pkgName, 0, false);
        appKey = is.read(appKey, 1, false);
        userId = is.read(userId, 2, false);
        versionCode = is.read(versionCode, 3, false);
        versionName = is.read(versionName, 4, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(pkgName, "pkgName");
        ds.display(appKey, "appKey");
        ds.display(userId, "userId");
        ds.display(versionCode, "versionCode");
        ds.display(versionName, "versionName");
    }
}
