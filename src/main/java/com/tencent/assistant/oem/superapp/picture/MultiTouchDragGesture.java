/*
 * Turns raw pointer events into one continuous drag position and sends it to the gesture detector
 * as DRAG, with phase 0 on press, 1 on move and 2 on release. The reported point is the press
 * position plus all movement summed since then. It follows the midpoint of both fingers while two
 * are down and the single finger otherwise, so adding or lifting a finger does not make the point
 * jump.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.view.MotionEvent;

import com.tencent.assistant.oem.superapp.picture.GestureDetector.GestureType;

/**
 * GestureHandler for panning
 */
public class MultiTouchDragGesture extends TouchHandler 
{
	private float lastX, lastY, totalDeltaX, totalDeltaY;
	private float downX, downY;

	/**
	 * -1 before any press; 0 means the first finger alone, 1 the second finger alone after the
	 * first lifted, 2 both fingers.
	 */
	private int pointerMode = -1;

	public MultiTouchDragGesture(GestureDetector g)
	{
		super(g);
		touchType = GestureType.DRAG;
	}

	/**
	 * @return 3 - consumed, 0 - not consumed
	 */
	@Override
	public int dispatchTouch(MotionEvent event)
	{
		int ret = 0;
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN :
		{
			pointerMode = 0;
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			totalDeltaY = 0;
			totalDeltaX = 0;
			ret = detector.dispatch(GestureType.DRAG, downX, downY, 0) ? 3 : 0;
		}
		break;
		
		case MotionEvent.ACTION_POINTER_DOWN :
		case MotionEvent.ACTION_POINTER_2_DOWN :
		{
			pointerMode = 2;
			// Re-anchors at the midpoint without adding movement: fingers at x 100 and 200 give
			// lastX 150, and a later midpoint of 160 adds 10 to totalDeltaX.
			lastX = (event.getX() + event.getX(1)) / 2;
			lastY = (event.getY() + event.getY(1)) / 2;
		}
		break;
		
		case MotionEvent.ACTION_MOVE :
		{
			if (pointerMode == 2)
			{
				totalDeltaX += ((event.getX() + event.getX(1)) / 2) - lastX;
				totalDeltaY += ((event.getY() + event.getY(1)) / 2) - lastY;
				
				lastX = (event.getX() + event.getX(1)) / 2;
				lastY = (event.getY() + event.getY(1)) / 2;	
			}
			else if (pointerMode == 0)
			{
				totalDeltaX += event.getX() - lastX;
				totalDeltaY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
			}
			else if (pointerMode == 1)
			{
				totalDeltaX += event.getX() - lastX;
				totalDeltaY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
			}
			
			ret = detector.dispatch(GestureType.DRAG, downX + totalDeltaX, downY + totalDeltaY, 1) ? 3 : 0;
		}
		break;

		case MotionEvent.ACTION_POINTER_1_UP :
		{
			pointerMode = 1;
			// After the first finger lifts, the remaining finger is still at index 1 in this
			// event, so tracking continues from its position.
			lastX = event.getX(1);
			lastY = event.getY(1);
		}
		break;
		
		case MotionEvent.ACTION_POINTER_2_UP :
		{
			pointerMode = 0;
			lastX = event.getX();
			lastY = event.getY();			
		}
		break;

		case MotionEvent.ACTION_UP :
		{			
			// The final position goes out with phase 2 before the detector is told the drag is
			// over.
			ret = detector.dispatch(GestureType.DRAG, downX + totalDeltaX, downY + totalDeltaY, 2) ? 3 : 0;
			totalDeltaX = 0;
			totalDeltaY = 0;
			detector.release(GestureType.DRAG);			
		}
		break;

		default :
		{

		}
		}
		
		return ret;
	}
}
