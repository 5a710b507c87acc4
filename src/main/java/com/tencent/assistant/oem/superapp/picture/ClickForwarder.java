/*
 * Passes clicks on the zoom image view to the owner's ClickCallback, and does nothing while none
 * is set.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.view.View;

class ClickForwarder implements View.OnClickListener {
	/**
	 * 
	 * 转发请求
	 */
	@Override
	public void onClick(View v) {
		if (owner.clickCallback != null) {
			owner.clickCallback.onClick();
		}

	}

	final LoadingImageView owner;

	ClickForwarder(LoadingImageView owner) {
	    this.owner = owner;
	}
}
