/*
 * Holds one RequestCodec, made when the class loads and returned to every getCodec caller.
 */
package com.tencent.assistant.protocol;

public class ProtocolConfig {
	private static final RequestCodec codec = new RequestCodec();

	public static RequestCodec getCodec() {
		return codec;
	}
}
