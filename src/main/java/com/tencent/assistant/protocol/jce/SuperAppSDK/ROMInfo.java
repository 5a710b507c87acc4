/*
 * System details as a JCE struct. writeTo encodes the root flag and the three strings by tag,
 * readFrom decodes them from the same tags, and display prints them for logs.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The system: root flag, Android id and version. Fields travel under tags 0 to 3 in this order.
 */
public final class ROMInfo extends JceStruct implements Cloneable {
    public int rootFlag = 0;
    public String sysId = "";
    public String sysVersionCode = "";
    public String sysVersionName = "";

    public ROMInfo() {
    }

    /**
     * rootFlag goes out under tag 0 unconditionally. Each of the three strings is written only
     * when it is not null, so a reader falls back to its own default for a skipped one.
     */
    public void writeTo(JceOutputStream os) {
        os.write(rootFlag, 0);
        if (sysId != null) {
            os.write(sysId, 1);
        }
        if (sysVersionCode != null) {
            os.write(sysVersionCode, 2);
        }
        if (sysVersionName != null) {
            os.write(sysVersionName, 3);
        }
    }

    /**
     * The reads are optional, so a missing tag leaves that field as it was.
     */
    public void readFrom(JceInputStream is) {
        rootFlag = is.read(rootFlag, 0, false);
        sysId = is.read(sysId, 1, false);
        sysVersionCode = is.read(sysVersionCode, 2, false);
        sysVersionName = is.read(sysVersionName, 3, false);
    }

    /**
     * Renders the four fields in tag order onto sb, indented by level.
     */
    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(rootFlag, "rootFlag");
        ds.display(sysId, "sysId");
        ds.display(sysVersionCode, "sysVersionCode");
        ds.display(sysVersionName, "sysVersionName");
    }
}
