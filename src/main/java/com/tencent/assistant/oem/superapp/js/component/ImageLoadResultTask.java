/*
 * Delivers a bitmap loaded off the main thread to the callback of the ImageLoadTask2 that produced
 * it, and does nothing when that task has no callback.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.graphics.Bitmap;

class ImageLoadResultTask implements Runnable {
	final ImageLoadTask2 task;
	final Bitmap bitmap;

	ImageLoadResultTask(ImageLoadTask2 task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (this.task.callback != null) {
			this.task.callback.loadSuccess(this.bitmap);
		}
	}
}
