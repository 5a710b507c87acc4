/*
 * JCE-serializable request struct with five fields tagged 0 to 4: writeTo emits them in tag order
 * and readFrom reads them back by the same tags, all marked required. The static cache_ fields are
 * prototype values the input stream needs to know each field's element type; they are created on
 * first read and shared by every instance. display and displaySimple render the same fields for
 * debug output.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class AuthReq extends JceStruct implements Cloneable {

	/**
	 * Lazily created in readFrom; the list's single AuthFileItem tells the reader how to decode
	 * the list's elements.
	 */
	static ArrayList<AuthFileItem> cache_keyFileList;
	static byte[] cache_certData;
	static byte[] cache_ST;

	public AuthReq() {
		certData = null;
		randNum = 0;
		keyFileList = null;
		signature = "";
		ST = null;
	}

	public AuthReq(byte[] certData, int randNum,
			ArrayList<AuthFileItem> keyFileList, String signature, byte[] ST) {
		this.certData = certData;
		this.randNum = randNum;
		this.keyFileList = keyFileList;
		this.signature = signature;
		this.ST = ST;
	}

	public String className() {
		return "SuperAppSDK.AuthReq";
	}

	public String fullClassName() {
		return "com.tencent.assistant.protocol.jce.SuperAppSDK.AuthReq";
	}

	public byte[] getCertData() {
		return certData;
	}

	public void setCertData(byte[] certData) {
		this.certData = certData;
	}

	public int getRandNum() {
		return randNum;
	}

	public void setRandNum(int randNum) {
		this.randNum = randNum;
	}

	public ArrayList<AuthFileItem> getKeyFileList() {
		return keyFileList;
	}

	public void setKeyFileList(ArrayList<AuthFileItem> keyFileList) {
		this.keyFileList = keyFileList;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public byte[] getST() {
		return ST;
	}

	public void setST(byte[] ST) {
		this.ST = ST;
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		AuthReq t = (AuthReq) o;
		return JceUtil.equals(certData, t.certData)
				&& JceUtil.equals(randNum, t.randNum)
				&& JceUtil.equals(keyFileList, t.keyFileList)
				&& JceUtil.equals(signature, t.signature)
				&& JceUtil.equals(ST, t.ST);
	}

	/**
	 * Prints a stack trace from a locally thrown exception and returns 0 on every call, so all
	 * instances share one hash value.
	 */
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Object.clone makes a shallow copy: the byte arrays and the list are shared with the
	 * original.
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
	 * Tag numbers here must stay identical to those in readFrom and on the peer side, or fields
	 * decode into the wrong slots.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(certData, 0);
		_os.write(randNum, 1);
		_os.write(keyFileList, 2);
		_os.write(signature, 3);
		_os.write(ST, 4);
	}

	public byte certData[];
	public int randNum;
	public ArrayList<AuthFileItem> keyFileList;
	public String signature;
	public byte ST[];

	@Override
	public void readFrom(JceInputStream _is) {
		if (cache_certData == null) {
			cache_certData = (new byte[1]);
			cache_certData[0] = 0;
		}
		// The true argument marks the field as required for the stream.
		certData = _is.read(cache_certData, 0, true);
		randNum = _is.read(randNum, 1, true);
		if (cache_keyFileList == null) {
			cache_keyFileList = new ArrayList<AuthFileItem>();
			AuthFileItem item = new AuthFileItem();
			cache_keyFileList.add(item);
		}
		// Unchecked cast: the stream returns the list typed by the prototype.
		keyFileList = (ArrayList<AuthFileItem>) _is.read(cache_keyFileList, 2,
				true);
		signature = _is.readString(3, true);
		if (cache_ST == null) {
			cache_ST = (new byte[1]);
			cache_ST[0] = 0;
		}
		ST = _is.read(cache_ST, 4, true);

	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(certData, "certData");
		_ds.display(randNum, "randNum");
		_ds.display(keyFileList, "keyFileList");
		_ds.display(signature, "signature");
		_ds.display(ST, "ST");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(certData, true);
		_ds.displaySimple(randNum, true);
		_ds.displaySimple(keyFileList, true);
		_ds.displaySimple(signature, true);
		_ds.displaySimple(ST, false);
	}

}
