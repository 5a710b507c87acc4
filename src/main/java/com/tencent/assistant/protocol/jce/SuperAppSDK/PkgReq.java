/*
 * Wraps a request as a PkgReqHead at tag 0 and a raw byte body at tag 1, and moves both through
 * Jce tagged binary, with display helpers for text output. The head is a nested struct, so writing
 * or reading this object also writes or reads the head's own tagged fields inside tag 0.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PkgReq extends JceStruct implements Cloneable {

	static PkgReqHead defaultHead;

	static byte[] defaultBody;

	public PkgReqHead head = null;

	public byte[] body = null;

	public String className() {
		return "SuperAppSDK.PkgReq";
	}

	public String fullClassName() {
		return "com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReq";
	}

	public PkgReq() {
	}

	public PkgReq(PkgReqHead head, byte[] body) {
		this.head = head;
		this.body = body;
	}

	public PkgReqHead getHead() {
		return head;
	}

	public void setHead(PkgReqHead head) {
		this.head = head;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public boolean equals(Object o) {
		if (null == o)
			return false;
		PkgReq r = (PkgReq) o;
		return JceUtil.equals(head, r.head) && JceUtil.equals(body, r.body);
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
	 * Head goes before body, and readFrom reads them in the same order.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(head, 0);
		_os.write(body, 1);
	}

	public void readFrom(JceInputStream _is) {
		// An empty PkgReqHead, made once and shared, tells the stream to decode tag 0 as that
		// struct. Both tags are required.
		if (null == defaultHead) {
			defaultHead = new PkgReqHead();
		}
		head = (PkgReqHead) _is.read(defaultHead, 0, true);
		if (null == defaultBody) {
			defaultBody = new byte[1];
			defaultBody[0] = 0;
		}
		body = _is.read(defaultBody, 1, true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(head, "head");
		_ds.display(body, "body");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		// The head is printed in its compact form, then the body with the flag false because it is
		// the last field.
		_ds.displaySimple(head, true);
		_ds.displaySimple(body, false);
	}
}
