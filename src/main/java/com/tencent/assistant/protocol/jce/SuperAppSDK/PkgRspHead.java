package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Head of a response package: the request id it answers and the package result (0 ok). Fields travel under tags 0 to 1 in this order.
 */
public final class PkgRspHead extends JceStruct implements Cloneable {
    public int requestId = 0;
    public int ret = 0;

    public PkgRspHead() {
    }

    public void writeTo(JceOutputStream os) {
        os.write(requestId, 0);
        os.write(ret, 1);
    }

    public void readFrom(JceInputStream is) {
        requestId = is.read(requestId, 0, false);
        ret = is.read(ret, 1, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(requestId, "requestId");
        ds.display(ret, "ret");
    }
}
