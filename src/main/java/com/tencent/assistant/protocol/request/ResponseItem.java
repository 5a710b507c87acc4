package com.tencent.assistant.protocol.request;

import com.qq.taf.jce.JceStruct;

/**
 * One request of a send with its response (null when none came) and its result code.
 */
public class ResponseItem {
	public JceStruct request;
	public JceStruct response;
	public int resultCode;
}
