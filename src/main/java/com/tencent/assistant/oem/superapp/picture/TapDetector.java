/*
 * Recognizes a single tap. ACTION_DOWN records the start point and asks the callback for a code. A
 * move or lift more than 20px from the start cancels the tap, and a lift within 20px returns 2, so
 * TouchHandler runs gesture detection. The start point goes back to -1 once a tap ends or is
 * cancelled.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.view.MotionEvent;

/**
 * 
 * 轻触检测:按下后移动距离超出范围即取消
 */
public class TapDetector extends TouchHandler {
	private float startX = -1.0F;
	private float startY = -1.0F;

	public TapDetector(GestureDetector owner) {
		super(owner);
		touchType = GestureDetector.GestureType.SINGLE_CLICK;
	}

	private boolean isTapCancelled(MotionEvent event) {
		if (event == null || startX == -1.0F || startY == -1.0F) {
		    
		    //如果没有开始位置,或则开始位置未记录,则判断为没有触发轻触时间
			return true;
		}
		boolean r = true;
		float offsetX = startX - event.getX();
		float offsetY = startY - event.getY();
		// The squared distance is compared with 400 to avoid a square root. A move of (12, 16)
		// gives 144 + 256 = 400, which is still a tap; a move of (15, 15) gives 450 and cancels.
		float distance = offsetX * offsetX + offsetY * offsetY;
		if (distance > 400.0F) {
		    //在范围外
			r = true;
		} else {
		    //在范围内
			r = false;
		}
		return r;
	}

	@Override
	public int dispatchTouch(MotionEvent event) {
		int flag = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			flag = 0;
			// The down event's code comes from the callback; with no callback the code is 0, which
			// keeps tracking.
			if (callback != null) {
				flag = callback.onTouchResult(touchType, startX, startY,
						0);
			}
			break;

		case MotionEvent.ACTION_UP:
		    //在拖动范围之内
			if (!isTapCancelled(event)) {
				flag = 2;
			} else {
				flag = 1;
			}
			break;

		case MotionEvent.ACTION_MOVE:
		    //在拖动之外
			if (isTapCancelled(event)) {
				flag = 1;
			}
			break;

		// Any other action, such as ACTION_CANCEL, ends the tap.
		default:
			flag = 1;
			break;
		}
		// Codes 1 (cancel) and 2 (tap) clear the start point, so a later lift without a new press
		// counts as cancelled.
		if (flag == 1 || flag == 2) {
			startY = -1.0F;
			startX = -1.0F;
		}
		return flag;
	}

}
