/*
 * Holds the header of a request and converts it to and from Jce tagged binary: an int requestId at
 * tag 0, a string mid at tag 1 and a byte array ST at tag 2. PkgReq embeds it at that struct's tag
 * 0, so these tags are numbered inside the nested struct, not alongside the body. readFrom
 * requires all three tags.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PkgReqHead extends JceStruct implements Cloneable {

	static byte[] defaultST;

	public int requestId = 0;

	public String mid = "";

	public byte[] ST = null;

	public String className() {
		return "SuperAppSDK.PkgReqHead";
	}

	public String fullClassName() {
		return "com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReqHead";
	}

	public PkgReqHead() {
	}

	public PkgReqHead(int requestId, String mid, byte[] ST) {
		this.requestId = requestId;
		this.mid = mid;
		this.ST = ST;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public byte[] getST() {
		return ST;
	}

	public void setST(byte[] ST) {
		this.ST = ST;
	}

	public boolean equals(Object o) {
		if (null == o)
			return false;
		PkgReqHead r = (PkgReqHead) o;
		return JceUtil.equals(requestId, r.requestId) && JceUtil.equals(mid, r.mid) && JceUtil.equals(ST, r.ST);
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

	/**
	 * Writes in tag order 0, 1, 2, matching readFrom.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(requestId, 0);
		_os.write(mid, 1);
		_os.write(ST, 2);
	}

	public void readFrom(JceInputStream _is) {
		requestId = _is.read(requestId, 0, true);
		mid = _is.readString(1, true);
		// One zero byte serves as the template for the ST array read. It is built on the first
		// decode and kept in a static field for all later ones.
		if (null == defaultST) {
			defaultST = new byte[1];
			defaultST[0] = 0;
		}
		ST = _is.read(defaultST, 2, true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(requestId, "requestId");
		_ds.display(mid, "mid");
		_ds.display(ST, "ST");
	}

	/**
	 * Values only; the flag is false for ST, the last field.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(requestId, true);
		_ds.displaySimple(mid, true);
		_ds.displaySimple(ST, false);
	}
}
