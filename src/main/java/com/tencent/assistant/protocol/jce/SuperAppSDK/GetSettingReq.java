/*
 * Request struct listing the setting types wanted. writeTo sends the list under tag 0 only when it
 * is not null, and readFrom decodes it back.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * Asks for the terminal settings of the listed types. Fields travel under tags 0 to 0 in this order.
 */
public final class GetSettingReq extends JceStruct implements Cloneable {
    public ArrayList<Integer> typeList = null;

    static ArrayList<Integer> cache_typeList;

    public GetSettingReq() {
    }

    public void writeTo(JceOutputStream os) {
        if (typeList != null) {
            os.write(typeList, 0);
        }
    }

    public void readFrom(JceInputStream is) {
        // The shared static prototype is built once, on the first read, with one Integer element.
        // That element tells the JCE reader the list holds ints; it serves only as a type template
        // for the decode.
        if (cache_typeList == null) {
            cache_typeList = new ArrayList<Integer>();
            cache_typeList.add(0);
        }
        typeList = (ArrayList<Integer>) is.read(cache_typeList, 0, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(typeList, "typeList");
    }
}
