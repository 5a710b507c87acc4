package com.tencent.assistant.protocol;

/**
 * Turns the bytes of a response into the bytes of a PkgRsp. Requests and responses travel as plain
 * JCE here, so the bytes pass unchanged.
 */
public class RequestCodec {
	public byte[] decode(byte[] data) {
		return data;
	}
}
