/*
 * Loads a bitmap by URL through an AssertImgLoader on whatever thread runs this task, then posts
 * the result to the main thread so the callback can update views.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.graphics.Bitmap;

import com.tencent.assistant.util.MainThreadHandler;

class ImageLoadTask2 implements Runnable {
	final SDKErrorPage2.AssertImgLoader loader;
	final String url;
	final SDKErrorPage2.AssertImgLoader.LoadCallback callback;

	ImageLoadTask2(SDKErrorPage2.AssertImgLoader loader, String url,
			SDKErrorPage2.AssertImgLoader.LoadCallback callback) {
		this.loader = loader;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		Bitmap bitmap = this.loader.loadBitmap(this.url);
		// The bitmap is posted even when null, and ImageLoadResultTask forwards it unchanged.
		MainThreadHandler.getInstance().post(new ImageLoadResultTask(this, bitmap));
	}
}
