/*
 * Pairs an int type under tag 0 with a list of string records under tag 1 as one Jce struct.
 * writeTo emits both under those tags, and readFrom reads them back as required fields, decoding
 * the list through a static one-element prototype shared by all instances. StatReportReq decodes
 * lists of these through a StatItem prototype.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class StatItem extends JceStruct implements Cloneable {
    public int type = 0;
    /**
     * records starts null; only the constructor, setRecords or readFrom gives it a list, and the
     * list is stored by reference.
     */
    public ArrayList<String> records = null;

    public String className() {
        return "SuperAppSDK.StatItem";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem";
    }

    public StatItem() {
    }

    public StatItem(int type, ArrayList<String> records) {
        this.type = type;
        this.records = records;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getRecords() {
        return this.records;
    }

    public void setRecords(ArrayList<String> records) {
        this.records = records;
    }

    /**
     * Compares type, then records, through JceUtil.equals; null gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        StatItem statItem = (StatItem) obj;
        return JceUtil.equals(this.type, statItem.type) && JceUtil.equals(this.records, statItem.records);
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
     * The shallow copy shares the same records list with the original.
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
        jceOutputStream.write(this.type, 0);
        jceOutputStream.write(this.records, 1);
    }

    // Prototype list, created on first read, that tells the stream the element type.
    static ArrayList<String> cache_records;

    /**
     * Reads go in ascending tag order, matching writeTo.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.type = jceInputStream.read(this.type, 0, true);
        if (cache_records == null) {
            cache_records = new ArrayList<>();
            // The one empty-string element lets the stream see that list elements are Strings.
            cache_records.add("");
        }
        this.records = (ArrayList) jceInputStream.read(cache_records, 1, true);
    }

    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.type, "type");
        jceDisplayer.display(this.records, "records");
    }

    /**
     * records passes false as the last field.
     */
    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.displaySimple(this.type, true);
        jceDisplayer.displaySimple(this.records, false);
    }
}
