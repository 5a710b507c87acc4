/*
 * Wraps a response as a PkgRspHead at tag 0 and a raw byte body at tag 1, and converts it to and
 * from Jce tagged binary, with display helpers for text output. It mirrors PkgReq field for field,
 * differing only in the head type. The head's own tagged fields are therefore nested inside tag 0.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PkgRsp extends JceStruct implements Cloneable {

	static PkgRspHead defaultHead;

	static byte[] defaultBody;

	public PkgRspHead head = null;

	public byte[] body = null;

	public String className() {
		return "SuperAppSDK.PkgRsp";
	}

	public String fullClassName() {
		return "com.tencent.assistant.protocol.jce.SuperAppSDK.PkgRsp";
	}

	public PkgRsp() {
	}

	public PkgRsp(PkgRspHead head, byte[] body) {
		this.head = head;
		this.body = body;
	}

	public PkgRspHead getHead() {
		return head;
	}

	public void setHead(PkgRspHead head) {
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
		PkgRsp r = (PkgRsp) o;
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

	public void writeTo(JceOutputStream _os) {
		_os.write(head, 0);
		_os.write(body, 1);
	}

	public void readFrom(JceInputStream _is) {
		// An empty PkgRspHead, created once and shared by all decodes, tells the stream to read
		// tag 0 as that struct; the cast restores the static type.
		if (null == defaultHead) {
			defaultHead = new PkgRspHead();
		}
		head = (PkgRspHead) _is.read(defaultHead, 0, true);
		// Both tags are required; the one-byte default only fixes the type of the body array.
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
		_ds.displaySimple(head, true);
		_ds.displaySimple(body, false);
	}
}
