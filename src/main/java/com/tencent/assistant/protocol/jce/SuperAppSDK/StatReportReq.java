/*
 * Wraps a list of StatItem entries as the single field under tag 0. writeTo emits the list under
 * that tag, and readFrom decodes it as a required field using a static one-element prototype list
 * shared by all instances.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class StatReportReq extends JceStruct implements Cloneable {
    public ArrayList<StatItem> data = null;

    public String className() {
        return "SuperAppSDK.StatReportReq";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportReq";
    }

    public StatReportReq() {
    }

    public StatReportReq(ArrayList<StatItem> data) {
        this.data = data;
    }

    public ArrayList<StatItem> getData() {
        return this.data;
    }

    public void setData(ArrayList<StatItem> data) {
        this.data = data;
    }

    /**
     * Only the data list is compared, through JceUtil.equals; a null argument gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return JceUtil.equals(this.data, ((StatReportReq) obj).data);
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The shallow copy shares the data list and its StatItem objects with the original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
            return null;
        }
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.data, 0);
    }

    // Prototype list, created on first read, that tells the stream the element type.
    static ArrayList<StatItem> cache_data;

    public void readFrom(JceInputStream jceInputStream) {
        if (cache_data == null) {
            cache_data = new ArrayList<>();
            // A default StatItem element tells the stream to decode each entry as a StatItem,
            // which reads its own type and records.
            cache_data.add(new StatItem());
        }
        this.data = (ArrayList) jceInputStream.read(cache_data, 0, true);
    }

    public void display(StringBuilder sb, int i) {
        new JceDisplayer(sb, i).display(this.data, "data");
    }

    /**
     * data is the only field, so it is also the last and passes false.
     */
    public void displaySimple(StringBuilder sb, int i) {
        new JceDisplayer(sb, i).displaySimple(this.data, false);
    }
}
