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
		// 0 is down, 1 is up, 3 is cancel and 2 is move, matching the MotionEvent action
		// constants.
		switch (event.getAction()) {
		case 0:
			this.errorPage.retryButton
					.setBackgroundDrawable(this.errorPage.pressedIcon);
			break;
		case 1:
		case 3:
			this.errorPage.retryButton
					.setBackgroundDrawable(this.errorPage.errorIcon);
		case 2:
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
}
