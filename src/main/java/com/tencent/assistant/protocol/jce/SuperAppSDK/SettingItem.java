/*
 * A typed setting whose payload is an opaque byte array. writeTo and readFrom move the type and
 * the payload under tags 0 and 1, and display prints both.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One setting: its type and its JCE-encoded configuration (type 1: TimerConfig). Fields travel under tags 0 to 1 in this order.
 */
public final class SettingItem extends JceStruct implements Cloneable {
    public int type = 0;
    /**
     * Null by default, so a fresh item writes only its type. The bytes are carried as they are and
     * are not decoded here.
     */
    public byte[] configuration = null;

    public SettingItem() {
    }

    public void writeTo(JceOutputStream os) {
        os.write(type, 0);
        if (configuration != null) {
            os.write(configuration, 1);
        }
    }

    public void readFrom(JceInputStream is) {
        type = is.read(type, 0, false);
        configuration = is.read(configuration, 1, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(type, "type");
        ds.display(configuration, "configuration");
    }
}
