/*
 * Runs thumbnail outcomes for LoadingImageView on the handler's thread: message 0 carries a
 * ThumbnailRequest to display, and message 1 shows the broken-image fallback.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.assistant.thumbnail.ThumbnailRequests.ThumbnailRequest;

class LoadingHandler extends Handler {
	final LoadingImageView owner;

	LoadingHandler(LoadingImageView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// The spinner and status text are hidden for every message, including codes the switch
		// does not handle.
		owner.progressView.setVisibility(View.GONE);
	    owner.statusText.setVisibility(View.GONE);
		
		switch (msg.what) {
		case 0:
			ThumbnailRequest result = (ThumbnailRequest) msg.obj;
			owner.onImageResult(result);
			break;

		case 1:
			owner.showFallback();
			break;
		}
	}

}
