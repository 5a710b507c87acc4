package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A key file the client holds: its name and content digest. Fields travel under tags 0 to 1 in this order.
 */
public final class AuthFileItem extends JceStruct implements Cloneable {
    public String fileName = "";
    public String md5 = "";

    public AuthFileItem() {
    }

    public void writeTo(JceOutputStream os) {
        if (fileName != null) {
            os.write(fileName, 0);
        }
        if (md5 != null) {
            os.write(md5, 1);
        }
    }

    public void readFrom(JceInputStream is) {
        fileName = is.read(fileName, 0, false);
        md5 = is.read(md5, 1, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(fileName, "fileName");
        ds.display(md5, "md5");
    }
}
