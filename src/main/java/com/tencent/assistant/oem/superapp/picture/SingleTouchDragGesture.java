/*
 * Single-pointer drag handler for platforms without multi-touch: it sums each move into a running
 * offset from the press point and reports that point to the gesture detector as a DRAG, with phase
 * 0 on press, 1 on move and 2 on release, then releases the drag.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.view.MotionEvent;

import com.tencent.assistant.oem.superapp.picture.GestureDetector.GestureType;

/**
 * GestureHandler for panning
 */
public class SingleTouchDragGesture extends TouchHandler {
	private float lastX, lastY, totalDeltaX, totalDeltaY;
	private float downX, downY;

	private int pointerMode = -1;

	public SingleTouchDragGesture(GestureDetector g) {
		super(g);
		touchType = GestureType.SINGLE_DRAG;
	}

	/**
	 * @return 3 - consumed, 0 - not consumed
	 */
	@Override
	public int dispatchTouch(MotionEvent event) {
		int ret = 0;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			pointerMode = 0;
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			totalDeltaY = 0;
			totalDeltaX = 0;
			ret = detector.dispatch(GestureType.DRAG, downX, downY, 0) ? 3 : 0;
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			// Summing the deltas keeps the reported point equal to the finger: a press at x 50
			// followed by moves to 60 and then 75 gives a total of 25 and a reported x of 75.
			totalDeltaX += event.getX() - lastX;
			totalDeltaY += event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();

			ret = detector.dispatch(GestureType.DRAG, downX + totalDeltaX,
					downY + totalDeltaY, 1) ? 3 : 0;
		}
			break;

		case MotionEvent.ACTION_UP: {
			ret = detector.dispatch(GestureType.DRAG, downX + totalDeltaX, downY
					+ totalDeltaY, 2) ? 3 : 0;
			totalDeltaX = 0;
			totalDeltaY = 0;
			detector.release(GestureType.DRAG);
		}
			break;

		default: {

		}
		}

		return ret;
	}
}
