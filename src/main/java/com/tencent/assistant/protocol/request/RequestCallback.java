package com.tencent.assistant.protocol.request;

import java.util.List;

/**
 * Result of a send: the sequence number, 0 or the error code, and one item per request sent.
 */
public interface RequestCallback {
	void onProtocolResult(int seqNo, int result, List<ResponseItem> outputs);
}
