/*
 * Receives the loaded wb_scrollbar.9.png asset. When the bitmap carries a valid nine-patch chunk,
 * it wraps the bitmap in a NinePatchDrawable, stores it on the owner as leftNinePatch and installs
 * it as the zoom view's vertical scrollbar.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.tencent.assistant.manager.AssetBitmapLoader;

class LeftNinePatchCallback implements AssetBitmapLoader.LoadCallback {

	/** 当九宫图片加载结束后，会回调*/
	@Override
	public void onNinePatchLoaded(Bitmap ninePatchBitmap) {
		if (ninePatchBitmap != null) {
			byte[] chunk = ninePatchBitmap.getNinePatchChunk();
			// A null bitmap or one without nine-patch data leaves leftNinePatch null and the
			// scrollbar unchanged.
			if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
				owner.leftNinePatch = new NinePatchDrawable(owner.getContext()
						.getResources(), ninePatchBitmap, chunk, new Rect(),
						null);
				owner.imageView.setVerticalScrollbar(owner.leftNinePatch);
			}
		}

	}

	final LoadingImageView owner;

	LeftNinePatchCallback(LoadingImageView owner) {
		this.owner = owner;
	}
}
