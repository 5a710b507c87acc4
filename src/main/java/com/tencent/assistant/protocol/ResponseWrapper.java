package com.tencent.assistant.protocol;

/**
 * Result of packing or unpacking: code 0 and the struct, or a negative code and no data.
 */
public class ResponseWrapper {
	public int code;
	public Object data;

	public ResponseWrapper(int code, Object data) {
		this.code = code;
		this.data = data;
	}
}
