/*
 * Swaps the retry button's background between the error page's pressed and normal drawables as a
 * touch starts and ends.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.view.MotionEvent;
import android.view.View;

class ErrorPageTouchListener implements View.OnTouchListener {
	final SDKErrorPage2 errorPage;

	ErrorPageTouchListener(SDKErrorPage2 errorPage) {
		this.errorPage = errorPage;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.errorPage.retryButton
					.setBackgroundDrawable(this.errorPage.pressedIcon);
			break;
		// Up and cancel both restore the normal drawable, and the move case adds nothing.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.errorPage.retryButton
					.setBackgroundDrawable(this.errorPage.errorIcon);
		case MotionEvent.ACTION_MOVE:
		}
		// Returning false leaves the event unconsumed, so the button's own touch and click
		// handling still runs.
		return false;
	}
}
