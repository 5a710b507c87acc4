/*
 * Holds the header sent with each request: five nested structs (SDKInfo, HostAppInfo, DeviceInfo,
 * ROMInfo, NetInfo), two long timestamps and an int requestId. writeTo emits each field under a
 * numeric tag from 0 to 7 in declaration order, and readFrom reads them back under the same tags,
 * so the two methods must stay in step with each other and with whatever peer decodes the bytes.
 * Decoding of the nested structs goes through static prototype instances shared by every ReqHead.
 * display and displaySimple render the same eight fields in the same order as text.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ReqHead extends JceStruct implements Cloneable {
    /**
     * Nested struct fields start null; only the full constructor, a setter or readFrom fills them.
     */
    public SDKInfo sdkInfo = null;
    public HostAppInfo hostAppInfo = null;
    public DeviceInfo deviceInfo = null;
    public ROMInfo romInfo = null;
    public NetInfo netInfo = null;
    /**
     * The timestamps and requestId default to 0, which is also what writeTo sends if they are
     * never set.
     */
    public long clientTimestamp = 0;
    public long svrTimestamp = 0;
    public int requestId = 0;

    public String className() {
        return "SuperAppSDK.ReqHead";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.ReqHead";
    }

    public ReqHead() {
    }

    /**
     * Stores every argument by reference, so later changes made to the passed structs show through
     * this header.
     */
    public ReqHead(SDKInfo sdkInfo, HostAppInfo hostAppInfo, DeviceInfo deviceInfo, ROMInfo romInfo, NetInfo netInfo, long clientTimestamp, long svrTimestamp, int requestId) {
        this.sdkInfo = sdkInfo;
        this.hostAppInfo = hostAppInfo;
        this.deviceInfo = deviceInfo;
        this.romInfo = romInfo;
        this.netInfo = netInfo;
        this.clientTimestamp = clientTimestamp;
        this.svrTimestamp = svrTimestamp;
        this.requestId = requestId;
    }

    public SDKInfo getSdkInfo() {
        return this.sdkInfo;
    }

    public void setSdkInfo(SDKInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public HostAppInfo getHostAppInfo() {
        return this.hostAppInfo;
    }

    public void setHostAppInfo(HostAppInfo hostAppInfo) {
        this.hostAppInfo = hostAppInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public ROMInfo getRomInfo() {
        return this.romInfo;
    }

    public void setRomInfo(ROMInfo romInfo) {
        this.romInfo = romInfo;
    }

    public NetInfo getNetInfo() {
        return this.netInfo;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    public long getClientTimestamp() {
        return this.clientTimestamp;
    }

    public void setClientTimestamp(long clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    public long getSvrTimestamp() {
        return this.svrTimestamp;
    }

    public void setSvrTimestamp(long svrTimestamp) {
        this.svrTimestamp = svrTimestamp;
    }

    public int getRequestId() {
        return this.requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Compares all eight fields through JceUtil.equals in declaration order and stops at the first
     * mismatch; a null argument gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        ReqHead reqHead = (ReqHead) obj;
        return JceUtil.equals(this.sdkInfo, reqHead.sdkInfo) && JceUtil.equals(this.hostAppInfo, reqHead.hostAppInfo) && JceUtil.equals(this.deviceInfo, reqHead.deviceInfo) && JceUtil.equals(this.romInfo, reqHead.romInfo) && JceUtil.equals(this.netInfo, reqHead.netInfo) && JceUtil.equals(this.clientTimestamp, reqHead.clientTimestamp) && JceUtil.equals(this.svrTimestamp, reqHead.svrTimestamp) && JceUtil.equals(this.requestId, reqHead.requestId);
    }

    /**
     * Always returns 0 after printing the stack trace of an exception it throws and catches
     * itself, so every ReqHead hashes alike and each call writes to standard error.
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
     * Object.clone copies fields shallowly, so the copy shares its five nested structs with this
     * header; because the class implements Cloneable, super.clone does not throw here.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
            return null;
        }
    }

    /**
     * readFrom expects these same tags, so renumbering a field on one side alone makes decoding
     * misplace or miss it.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.sdkInfo, 0);
        jceOutputStream.write(this.hostAppInfo, 1);
        jceOutputStream.write(this.deviceInfo, 2);
        jceOutputStream.write(this.romInfo, 3);
        jceOutputStream.write(this.netInfo, 4);
        jceOutputStream.write(this.clientTimestamp, 5);
        jceOutputStream.write(this.svrTimestamp, 6);
        jceOutputStream.write(this.requestId, 7);
    }

    // Prototype instances, created on first read, that tell the stream which types to decode.
    static SDKInfo cache_sdkInfo;
    static HostAppInfo cache_hostAppInfo;
    static DeviceInfo cache_deviceInfo;
    static ROMInfo cache_romInfo;
    static NetInfo cache_netInfo;

    /**
     * Each prototype is created on first use and then reused by later calls on any instance. Every
     * read passes true, marking all eight fields as required in the incoming data.
     */
    public void readFrom(JceInputStream jceInputStream) {
        if (cache_sdkInfo == null) {
            cache_sdkInfo = new SDKInfo();
        }
        // The cast relies on the stream returning an object of the prototype's type.
        this.sdkInfo = (SDKInfo) jceInputStream.read(cache_sdkInfo, 0, true);
        if (cache_hostAppInfo == null) {
            cache_hostAppInfo = new HostAppInfo();
        }
        this.hostAppInfo = (HostAppInfo) jceInputStream.read(cache_hostAppInfo, 1, true);
        if (cache_deviceInfo == null) {
            cache_deviceInfo = new DeviceInfo();
        }
        this.deviceInfo = (DeviceInfo) jceInputStream.read(cache_deviceInfo, 2, true);
        if (cache_romInfo == null) {
            cache_romInfo = new ROMInfo();
        }
        this.romInfo = (ROMInfo) jceInputStream.read(cache_romInfo, 3, true);
        if (cache_netInfo == null) {
            cache_netInfo = new NetInfo();
        }
        this.netInfo = (NetInfo) jceInputStream.read(cache_netInfo, 4, true);
        // For primitives the current value only selects the long or int overload; the decoded
        // value replaces it.
        this.clientTimestamp = jceInputStream.read(this.clientTimestamp, 5, true);
        this.svrTimestamp = jceInputStream.read(this.svrTimestamp, 6, true);
        this.requestId = jceInputStream.read(this.requestId, 7, true);
    }

    /**
     * Writes each field with its name at indent level i, through one JceDisplayer for the whole
     * struct.
     */
    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.sdkInfo, "sdkInfo");
        jceDisplayer.display(this.hostAppInfo, "hostAppInfo");
        jceDisplayer.display(this.deviceInfo, "deviceInfo");
        jceDisplayer.display(this.romInfo, "romInfo");
        jceDisplayer.display(this.netInfo, "netInfo");
        jceDisplayer.display(this.clientTimestamp, "clientTimestamp");
        jceDisplayer.display(this.svrTimestamp, "svrTimestamp");
        jceDisplayer.display(this.requestId, "requestId");
    }

    /**
     * Same order as display but without names; every field passes true except requestId, which
     * passes false as the last field.
     */
    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.displaySimple(this.sdkInfo, true);
        jceDisplayer.displaySimple(this.hostAppInfo, true);
        jceDisplayer.displaySimple(this.deviceInfo, true);
        jceDisplayer.displaySimple(this.romInfo, true);
        jceDisplayer.displaySimple(this.netInfo, true);
        jceDisplayer.displaySimple(this.clientTimestamp, true);
        jceDisplayer.displaySimple(this.svrTimestamp, true);
        jceDisplayer.displaySimple(this.requestId, false);
    }
}
