/*
 * Turns a loaded bitmap into the error page's normal retry-button background, but only when the
 * bitmap carries a valid nine-patch chunk; otherwise the page keeps its current drawable.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

class NinePatchBackgroundCallback implements SDKErrorPage2.AssertImgLoader.LoadCallback {
	final SDKErrorPage2 errorPage;

	NinePatchBackgroundCallback(SDKErrorPage2 SDKErrorPage2) {
		this.errorPage = SDKErrorPage2;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void loadSuccess(Bitmap bitmap) {
		if (bitmap != null) {
			byte[] byteResult = bitmap.getNinePatchChunk();
			if (byteResult != null && NinePatch.isNinePatchChunk(byteResult)) {
				// Stored in errorIcon as well as applied, because ErrorPageTouchListener puts
				// errorIcon back on release; an empty Rect means no padding.
				this.errorPage.errorIcon = new NinePatchDrawable(this.errorPage
						.getContext().getResources(), bitmap, byteResult,
						new Rect(), null);
				this.errorPage.retryButton
						.setBackgroundDrawable(this.errorPage.errorIcon);
			}
		}
	}
}
