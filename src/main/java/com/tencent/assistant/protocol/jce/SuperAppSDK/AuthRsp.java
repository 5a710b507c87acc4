/*
 * JCE-serializable response struct following AuthReq's pattern with four fields tagged 0 to 3: a
 * result code, two byte arrays and a number. writeTo and readFrom use the same tag order with
 * every field required, and the two static byte-array prototypes are built on the first readFrom
 * and shared by all instances.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AuthRsp extends JceStruct implements Cloneable {

    /**
     * Single-byte prototypes passed to the stream so it decodes tags 1 and 2 as byte arrays.
     */
    static byte[] cache_ST;
    static byte[] cache_skey;

    public AuthRsp() {
        ret = 0;
        ST = null;
        skey = null;
        randNum = 0;
    }

    public AuthRsp(int ret, byte[] ST, byte[] skey, int randNum) {
        this.ret = ret;
        this.ST = ST;
        this.skey = skey;
        this.randNum = randNum;
    }

    public String className() {
        return "SuperAppSDK.AuthRsp";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.AuthRsp";
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int i) {
        ret = i;
    }

    public byte[] getST() {
        return ST;
    }

    public void setST(byte[] ba) {
        ST = ba;
    }

    public byte[] getSkey() {
        return skey;
    }

    public void setSkey(byte[] ba) {
        skey = ba;
    }

    public int getRandNum() {
        return randNum;
    }

    public void setRandNum(int i) {
        randNum = i;
    }

    /**
     * Field-by-field comparison through JceUtil; since hashCode returns 0 for all instances, equal
     * objects still have equal hashes.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        AuthRsp t = (AuthRsp) o;
        return JceUtil.equals(ret, t.ret) && JceUtil.equals(ST, t.ST)
                && JceUtil.equals(skey, t.skey)
                && JceUtil.equals(randNum, t.randNum);
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Shallow copy from Object.clone; the ST and skey arrays are shared with the original.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false;
        }
        return o;
    }

    /**
     * Tag order must match readFrom: ret 0, ST 1, skey 2, randNum 3.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        _os.write(ST, 1);
        _os.write(skey, 2);
        _os.write(randNum, 3);
    }
    public int ret;
    public byte ST[];
    public byte skey[];
    public int randNum;

    @Override
    public void readFrom(JceInputStream _is) {
        // Fields are read in ascending tag order, matching how writeTo emitted them.
        ret = _is.read(ret, 0, true);
        if (cache_ST == null) {
            cache_ST = (new byte[1]);
            cache_ST[0] = 0;
        }
        ST = _is.read(cache_ST, 1, true);
        if (cache_skey == null) {
            cache_skey = (new byte[1]);
            cache_skey[0] = 0;
        }
        skey = _is.read(cache_skey, 2, true);
        randNum = _is.read(randNum, 3, true);

    }

    /**
     * display labels each field by name, while displaySimple prints values only.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(ret, "ret");
        _ds.display(ST, "ST");
        _ds.display(skey, "skey");
        _ds.display(randNum, "randNum");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(ret, true);
        _ds.displaySimple(ST, true);
        _ds.displaySimple(skey, true);
        _ds.displaySimple(randNum, false);
    }
}
