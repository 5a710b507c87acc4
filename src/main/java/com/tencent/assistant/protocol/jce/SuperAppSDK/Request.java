/*
 * Wraps a request for the wire: a ReqHead header under tag 0 and a map from Integer keys to raw
 * byte arrays under tag 1. writeTo emits both under those tags, and readFrom decodes both as
 * required fields using static prototypes shared by all instances. The byte arrays are opaque to
 * this class; their contents are encoded and decoded elsewhere.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class Request extends JceStruct implements Cloneable {
    public ReqHead head = null;
    /**
     * Keys map to already-encoded payloads; this class does not inspect or check the bytes.
     */
    public Map<Integer, byte[]> mpReq = null;

    public String className() {
        return "SuperAppSDK.Request";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.Request";
    }

    public Request() {
    }

    /**
     * Both arguments are stored by reference, not copied.
     */
    public Request(ReqHead head, Map<Integer, byte[]> mpReq) {
        this.head = head;
        this.mpReq = mpReq;
    }

    public ReqHead getHead() {
        return this.head;
    }

    public void setHead(ReqHead head) {
        this.head = head;
    }

    public Map<Integer, byte[]> getMpReq() {
        return this.mpReq;
    }

    public void setMpReq(Map<Integer, byte[]> mpReq) {
        this.mpReq = mpReq;
    }

    /**
     * Compares head first, then the map, each through JceUtil.equals; a null argument gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        Request request = (Request) obj;
        return JceUtil.equals(this.head, request.head) && JceUtil.equals(this.mpReq, request.mpReq);
    }

    /**
     * Always returns 0 after printing a self-thrown exception's stack trace, so all instances hash
     * alike.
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
     * The shallow copy shares the same head and the same map with the original.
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
        jceOutputStream.write(this.mpReq, 1);
    }

    // Prototype instances, created on first read, that tell the stream which types to decode.
    static ReqHead cache_head;
    static Map<Integer, byte[]> cache_mpReq;

    /**
     * The map prototype holds one entry, key 0 with a one-byte array, so the stream has a sample
     * key and value from which to learn the Integer and byte[] types.
     */
    public void readFrom(JceInputStream jceInputStream) {
        if (cache_head == null) {
            cache_head = new ReqHead();
        }
        this.head = (ReqHead) jceInputStream.read(cache_head, 0, true);
        if (cache_mpReq == null) {
            cache_mpReq = new HashMap<>();
            byte[] bytes = new byte[1];
            bytes[0] = 0;
            cache_mpReq.put(0, bytes);
        }
        this.mpReq = (Map) jceInputStream.read(cache_mpReq, 1, true);
    }

    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.head, "head");
        jceDisplayer.display(this.mpReq, "mpReq");
    }

    /**
     * mpReq is the last field and so passes false.
     */
    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.displaySimple(this.head, true);
        jceDisplayer.displaySimple(this.mpReq, false);
    }
}
