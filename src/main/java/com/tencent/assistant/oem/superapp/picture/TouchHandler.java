/*
 * Base for single-gesture recognizers: onTouchEvent forwards each MotionEvent to the subclass's
 * dispatchTouch and acts on the code it returns. Code 1, or any unknown code, locks the handler
 * until the next ACTION_DOWN. Code 2 asks the GestureDetector to detect the gesture at the event
 * point, 3 and 5 report the event as handled, and 0 and 4 continue without handling it.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.view.MotionEvent;

public abstract class TouchHandler {
    public abstract int dispatchTouch(MotionEvent event);

    public interface TouchCallback {
        public abstract int onTouchResult(GestureDetector.GestureType gestureType, float x, float y, int phase);
    }

    /**
     * Set by reset(), by code 1 or by an unknown code. While it is set, every event except
     * ACTION_DOWN is skipped and returns false.
     */
    private boolean eventConsumed = false;

    protected TouchCallback callback;
    protected GestureDetector.GestureType touchType;

    protected GestureDetector detector;

    public TouchHandler(GestureDetector d) {
        detector = d;
    }

    public void reset() {
        eventConsumed = true;
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        if (eventConsumed) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                eventConsumed = false;
            } else {
                return flag;
            }
        }
        int r = dispatchTouch(event);
        switch (r) {
        case 0:
            break;
        case 1:
            eventConsumed = true;
            break;

        case 2:
            flag = detector
                    .detectGesture(touchType, event.getX(), event.getY());
            break;

        case 3:
            flag = true;
            break;

        case 4:
            break;

        case 5:
            flag = true;
            break;

        default:
            eventConsumed = true;
            break;
        }

        return flag;
    }

}
