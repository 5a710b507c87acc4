package com.tencent.assistant.protocol;

import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

/**
 * Outcome of one SuperAppTask: 0 or an error code, with the head and response when the server
 * answered; start is when the task was made.
 */
public interface ResponseListener {
	void onResult(int seq, int code, Request request, RspHead head, Response response, long start);
}
