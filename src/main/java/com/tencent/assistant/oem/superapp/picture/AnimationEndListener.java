/*
 * Ends a LoadingImageView animation by clearing its animating flag, then replays a thumbnail
 * outcome that arrived while the animation ran through the owner's handler.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final LoadingImageView owner;

	AnimationEndListener(LoadingImageView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.animating = false;
		// A held result wins over a held failure: message 0 shows the image, and message 1 draws
		// the broken-image fallback.
		if (owner.pendingResult != null) {
			owner.handler.obtainMessage(0, owner.pendingResult).sendToTarget();
		} else if (owner.pendingRefresh) {
			owner.handler.sendEmptyMessageDelayed(1, 0);
		}
	}

}
