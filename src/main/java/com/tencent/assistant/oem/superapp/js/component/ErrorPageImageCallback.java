/*
 * Receives a loaded bitmap and puts it into the error page's image view; the only state it keeps
 * is the page reference.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.graphics.Bitmap;

class ErrorPageImageCallback implements SDKErrorPage2.AssertImgLoader.LoadCallback {
	final SDKErrorPage2 errorPage;

	ErrorPageImageCallback(SDKErrorPage2 errorPage) {
		this.errorPage = errorPage;
	}

	@Override
	public void loadSuccess(Bitmap bitmap) {
		errorPage.errorImageView.setImageBitmap(bitmap);
	}

}
