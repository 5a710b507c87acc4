/*
 * Carries an initialize request and maps it to and from Jce tagged binary. The tags are a byte
 * array at 0, an int at 1, a list of AuthFileItem at 2, a list of Integer at 3, a string at 4 and
 * a second byte array at 5. writeTo and readFrom keep that tag order, and readFrom marks every tag
 * as required. Four static defaults, shared by all instances, are built on the first decode and
 * handed to the stream to show the shape of each array or list it should produce.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class InitializeReq extends JceStruct implements Cloneable {

	/**
	 * Built lazily in readFrom and reused by every later decode in the process.
	 */
	static byte[] defaultCertData;

	static ArrayList<AuthFileItem> defaultKeyFileList;

	static ArrayList<Integer> defaultSceneIds;

	static byte[] defaultST;

	public byte[] certData = null;

	public int randNum = 0;

	public ArrayList<AuthFileItem> keyFileList = null;

	public ArrayList<Integer> sceneIds = null;

	public String signature = "";

	public byte[] ST = null;

	public String className() {
		return "SuperAppSDK.InitializeReq";
	}

	public String fullClassName() {
		return "com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq";
	}

	public InitializeReq() {
	}

	public InitializeReq(byte[] certData, int randNum, ArrayList<AuthFileItem> keyFileList, ArrayList<Integer> sceneIds, String signature, byte[] ST) {
		this.certData = certData;
		this.randNum = randNum;
		this.keyFileList = keyFileList;
		this.sceneIds = sceneIds;
		this.signature = signature;
		this.ST = ST;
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

	public ArrayList<Integer> getSceneIds() {
		return sceneIds;
	}

	public void setSceneIds(ArrayList<Integer> sceneIds) {
		this.sceneIds = sceneIds;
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

	/**
	 * Compares all six fields through JceUtil.equals, including the two byte arrays and the two
	 * lists.
	 */
	public boolean equals(Object o) {
		if (null == o)
			return false;
		InitializeReq r = (InitializeReq) o;
		return JceUtil.equals(certData, r.certData) && JceUtil.equals(randNum, r.randNum) && JceUtil.equals(keyFileList, r.keyFileList) && JceUtil.equals(sceneIds, r.sceneIds) && JceUtil.equals(signature, r.signature) && JceUtil.equals(ST, r.ST);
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
	 * Writes all six fields under tags 0 to 5 in declaration order, the same order readFrom
	 * expects.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(certData, 0);
		_os.write(randNum, 1);
		_os.write(keyFileList, 2);
		_os.write(sceneIds, 3);
		_os.write(signature, 4);
		_os.write(ST, 5);
	}

	public void readFrom(JceInputStream _is) {
		// The single zero byte only gives the stream an array of the expected type; the decoded
		// certData is whatever tag 0 holds.
		if (null == defaultCertData) {
			defaultCertData = new byte[1];
			defaultCertData[0] = 0;
		}
		certData = _is.read(defaultCertData, 0, true);
		randNum = _is.read(randNum, 1, true);
		// A list holding one empty AuthFileItem tells the stream to decode tag 2 as a list of that
		// struct. The result is cast back to ArrayList.
		if (null == defaultKeyFileList) {
			defaultKeyFileList = new ArrayList<AuthFileItem>();
			AuthFileItem item = new AuthFileItem();
			defaultKeyFileList.add(item);
		}
		keyFileList = (ArrayList<AuthFileItem>) _is.read(defaultKeyFileList, 2, true);
		// In the same way, one Integer element makes tag 3 decode as a list of integers.
		if (null == defaultSceneIds) {
			defaultSceneIds = new ArrayList<Integer>();
			int sceneId = 0;
			defaultSceneIds.add(sceneId);
		}
		sceneIds = (ArrayList<Integer>) _is.read(defaultSceneIds, 3, true);
		// Signature is required here at tag 4, unlike the optional signature in GetRewardRsp.
		signature = _is.readString(4, true);
		if (null == defaultST) {
			defaultST = new byte[1];
			defaultST[0] = 0;
		}
		ST = _is.read(defaultST, 5, true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(certData, "certData");
		_ds.display(randNum, "randNum");
		_ds.display(keyFileList, "keyFileList");
		_ds.display(sceneIds, "sceneIds");
		_ds.display(signature, "signature");
		_ds.display(ST, "ST");
	}

	/**
	 * Prints values only, in tag order; the flag is true for every field except ST, the last one.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(certData, true);
		_ds.displaySimple(randNum, true);
		_ds.displaySimple(keyFileList, true);
		_ds.displaySimple(sceneIds, true);
		_ds.displaySimple(signature, true);
		_ds.displaySimple(ST, false);
	}
}
