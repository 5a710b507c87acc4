/*
 * Carries an initialize response and maps it to and from Jce tagged binary. The tags are an int
 * ret at 0, a map from Integer to String at 1, two byte arrays at 2 and 3, and an int randNum at
 * 4. writeTo and readFrom walk those tags in the same order, and readFrom treats all five as
 * required. Three static defaults are shared across instances and created on the first decode;
 * they serve as templates for the map and array reads.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class InitializeRsp extends JceStruct implements Cloneable {

	static Map<Integer, String> defaultMpUrls;

	static byte[] defaultST;

	static byte[] defaultSkey;

	public int ret = 0;

	public Map<Integer, String> mpUrls = null;

	public byte[] ST = null;

	public byte[] skey = null;

	public int randNum = 0;

	public String className() {
		return "SuperAppSDK.InitializeRsp";
	}

	public String fullClassName() {
		return "com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeRsp";
	}

	public InitializeRsp() {
	}

	public InitializeRsp(int ret, Map<Integer, String> mpUrls, byte[] ST, byte[] skey, int randNum) {
		this.ret = ret;
		this.mpUrls = mpUrls;
		this.ST = ST;
		this.skey = skey;
		this.randNum = randNum;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public Map<Integer, String> getMpUrls() {
		return mpUrls;
	}

	public void setMpUrls(Map<Integer, String> mpUrls) {
		this.mpUrls = mpUrls;
	}

	public byte[] getST() {
		return ST;
	}

	public void setST(byte[] ST) {
		this.ST = ST;
	}

	public byte[] getSkey() {
		return skey;
	}

	public void setSkey(byte[] skey) {
		this.skey = skey;
	}

	public int getRandNum() {
		return randNum;
	}

	public void setRandNum(int randNum) {
		this.randNum = randNum;
	}

	public boolean equals(Object o) {
		if (null == o)
			return false;
		InitializeRsp r = (InitializeRsp) o;
		return JceUtil.equals(ret, r.ret) && JceUtil.equals(mpUrls, r.mpUrls) && JceUtil.equals(ST, r.ST) && JceUtil.equals(skey, r.skey) && JceUtil.equals(randNum, r.randNum);
	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert (false);
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(ret, 0);
		_os.write(mpUrls, 1);
		_os.write(ST, 2);
		_os.write(skey, 3);
		_os.write(randNum, 4);
	}

	public void readFrom(JceInputStream _is) {
		// The primitive reads pass the field's current value alongside the tag as the default.
		ret = _is.read(ret, 0, true);
		// A map with the single entry 0 to empty string gives the stream the key and value types
		// for tag 1; that entry is not the decoded content.
		if (null == defaultMpUrls) {
			defaultMpUrls = new HashMap<Integer, String>();
			int key = 0;
			String url = "";
			defaultMpUrls.put(key, url);
		}
		mpUrls = (Map<Integer, String>) _is.read(defaultMpUrls, 1, true);
		// ST and skey each get their own one-byte template, built once and then shared by every
		// decode.
		if (null == defaultST) {
			defaultST = new byte[1];
			defaultST[0] = 0;
		}
		ST = _is.read(defaultST, 2, true);
		if (null == defaultSkey) {
			defaultSkey = new byte[1];
			defaultSkey[0] = 0;
		}
		skey = _is.read(defaultSkey, 3, true);
		randNum = _is.read(randNum, 4, true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(ret, "ret");
		_ds.display(mpUrls, "mpUrls");
		_ds.display(ST, "ST");
		_ds.display(skey, "skey");
		_ds.display(randNum, "randNum");
	}

	/**
	 * The flag is true for every field except randNum, the last one printed.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(ret, true);
		_ds.displaySimple(mpUrls, true);
		_ds.displaySimple(ST, true);
		_ds.displaySimple(skey, true);
		_ds.displaySimple(randNum, false);
	}
}
