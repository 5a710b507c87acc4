/*
 * Message codes a fragment passes to handleMsg, together with the source object.
 */
package com.obrilor.video.pad.activity;

public interface FragmentMsgHandler {
	int REQ_DETAIL_FINISH = 1;
	int SOURCE_CHANGED = 2;
	int START_PLAY = 3;
	int CLICK_PLAY = 4;
	int RETRY_DESCRIPTION = 5;
	int REQ_DETAIL_FAILED = 6;

	void handleMsg(int what, Object source);
}
