/*
 * Holds the header returned with each response: ret, svrTimestamp, csTicketState and requestId,
 * each a primitive. Because no field is a struct or collection, readFrom needs no prototypes and
 * reads straight into the current values under tags 0 to 3, the same tags writeTo uses. equals
 * compares all four fields, and display and displaySimple print them in tag order.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RspHead extends JceStruct implements Cloneable {
    /**
     * All four fields default to 0, so a freshly built RspHead encodes as four zero values.
     */
    public int ret = 0;
    public long svrTimestamp = 0;
    public int csTicketState = 0;
    public int requestId = 0;

    public String className() {
        return "SuperAppSDK.RspHead";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead";
    }

    public RspHead() {
    }

    /**
     * Sets all four fields in tag order.
     */
    public RspHead(int ret, long svrTimestamp, int csTicketState, int requestId) {
        this.ret = ret;
        this.svrTimestamp = svrTimestamp;
        this.csTicketState = csTicketState;
        this.requestId = requestId;
    }

    public int getRet() {
        return this.ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public long getSvrTimestamp() {
        return this.svrTimestamp;
    }

    public void setSvrTimestamp(long svrTimestamp) {
        this.svrTimestamp = svrTimestamp;
    }

    public int getCsTicketState() {
        return this.csTicketState;
    }

    public void setCsTicketState(int csTicketState) {
        this.csTicketState = csTicketState;
    }

    public int getRequestId() {
        return this.requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Checks ret, svrTimestamp, csTicketState and requestId in that order through JceUtil.equals;
     * a null argument gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        RspHead rspHead = (RspHead) obj;
        return JceUtil.equals(this.ret, rspHead.ret) && JceUtil.equals(this.svrTimestamp, rspHead.svrTimestamp) && JceUtil.equals(this.csTicketState, rspHead.csTicketState) && JceUtil.equals(this.requestId, rspHead.requestId);
    }

    /**
     * Always yields 0 after printing the stack trace of its own exception, so every RspHead hashes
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
     * With only primitive fields, the shallow copy from Object.clone shares nothing with the
     * original.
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
     * The int and long writes pick their overload from each field's Java type, so changing a
     * field's type changes which write runs, and readFrom must be changed to match.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.svrTimestamp, 1);
        jceOutputStream.write(this.csTicketState, 2);
        jceOutputStream.write(this.requestId, 3);
    }

    /**
     * All four reads pass true, so each tag is required; the current value passed in only picks
     * the int or long overload.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.svrTimestamp = jceInputStream.read(this.svrTimestamp, 1, true);
        this.csTicketState = jceInputStream.read(this.csTicketState, 2, true);
        this.requestId = jceInputStream.read(this.requestId, 3, true);
    }

    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.ret, "ret");
        jceDisplayer.display(this.svrTimestamp, "svrTimestamp");
        jceDisplayer.display(this.csTicketState, "csTicketState");
        jceDisplayer.display(this.requestId, "requestId");
    }

    /**
     * requestId, the last field, passes false; the other three pass true.
     */
    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.displaySimple(this.ret, true);
        jceDisplayer.displaySimple(this.svrTimestamp, true);
        jceDisplayer.displaySimple(this.csTicketState, true);
        jceDisplayer.displaySimple(this.requestId, false);
    }
}
