/*
 * Wraps a response for the wire: an RspHead header under tag 0 and a map from Integer keys to raw
 * byte arrays under tag 1. writeTo emits both fields under those tags, and readFrom decodes both
 * as required using static prototypes shared across every Response. The map values stay as
 * undecoded bytes here; turning them into structs happens outside this class.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class Response extends JceStruct implements Cloneable {
    public RspHead head = null;
    /**
     * Values are already-encoded payloads stored by reference; nothing here reads or checks them.
     */
    public Map<Integer, byte[]> mpRsp = null;

    public String className() {
        return "SuperAppSDK.Response";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.Response";
    }

    public Response() {
    }

    public Response(RspHead head, Map<Integer, byte[]> mpRsp) {
        this.head = head;
        this.mpRsp = mpRsp;
    }

    public RspHead getHead() {
        return this.head;
    }

    public void setHead(RspHead head) {
        this.head = head;
    }

    public Map<Integer, byte[]> getMpRsp() {
        return this.mpRsp;
    }

    public void setMpRsp(Map<Integer, byte[]> mpRsp) {
        this.mpRsp = mpRsp;
    }

    /**
     * head is compared before mpRsp, each through JceUtil.equals; null gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        Response response = (Response) obj;
        return JceUtil.equals(this.head, response.head) && JceUtil.equals(this.mpRsp, response.mpRsp);
    }

    /**
     * Returns 0 on every call after printing the stack trace of an exception it throws itself.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Object.clone is shallow, so the copy and the original share one RspHead and one map.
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
        jceOutputStream.write(this.head, 0);
        jceOutputStream.write(this.mpRsp, 1);
    }

    // Prototype instances, created on first read, that tell the stream which types to decode.
    static RspHead cache_head;
    static Map<Integer, byte[]> cache_mpRsp;

    /**
     * The RspHead prototype is made once; the map prototype gets a single sample entry, key 0 with
     * a one-byte array, so the stream can see the Integer key type and byte[] value type.
     */
    public void readFrom(JceInputStream jceInputStream) {
        if (cache_head == null) {
            cache_head = new RspHead();
        }
        this.head = (RspHead) jceInputStream.read(cache_head, 0, true);
        if (cache_mpRsp == null) {
            cache_mpRsp = new HashMap<>();
            byte[] bytes = new byte[1];
            bytes[0] = 0;
            cache_mpRsp.put(0, bytes);
        }
        this.mpRsp = (Map) jceInputStream.read(cache_mpRsp, 1, true);
    }

    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.head, "head");
        jceDisplayer.display(this.mpRsp, "mpRsp");
    }

    /**
     * mpRsp, as the final field, passes false instead of true.
     */
    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.displaySimple(this.head, true);
        jceDisplayer.displaySimple(this.mpRsp, false);
    }
}
