/*
 * Builds the error page's pressed retry-button drawable from a loaded bitmap, ignoring null
 * bitmaps and bitmaps without a valid nine-patch chunk.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

class NinePatchPressedCallback implements SDKErrorPage2.AssertImgLoader.LoadCallback {
	final SDKErrorPage2 errorPage;

	NinePatchPressedCallback(SDKErrorPage2 SDKErrorPage2) {
		this.errorPage = SDKErrorPage2;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void loadSuccess(Bitmap bitmap) {
		if (bitmap != null) {
			byte[] byteResult = bitmap.getNinePatchChunk();
			if (byteResult != null && NinePatch.isNinePatchChunk(byteResult)) {
				// Only stored, not applied; ErrorPageTouchListener shows pressedIcon on
				// ACTION_DOWN, so a press before this load finishes uses whatever pressedIcon held
				// before.
				this.errorPage.pressedIcon = new NinePatchDrawable(this.errorPage
						.getContext().getResources(), bitmap, byteResult,
						new Rect(), null);
			}
		}
	}
}
