package com.tencent.assistant.oem.superapp.picture;

import android.view.MotionEvent;

import java.util.EnumMap;
import java.util.Map;

/**
 * Feeds touch events to a recogniser per gesture that has a target (tap for SINGLE_CLICK,
 * one-finger drag for SINGLE_DRAG, drag that follows two fingers for DRAG) and passes what they
 * recognise to the target's hitTest. Gestures without a recogniser here only keep their target.
 */
public class GestureDetector {

	public enum GestureType {
		SINGLE_CLICK, SINGLE_DRAG, DRAG, PINCH, DOUBLE_CLICK, LONG_CLICK
	}

	private final Map<GestureType, TouchTarget> targets = new EnumMap<GestureType, TouchTarget>(GestureType.class);
	private final Map<GestureType, TouchHandler> handlers = new EnumMap<GestureType, TouchHandler>(GestureType.class);

	public GestureDetector() {
	}

	public void addTarget(GestureType type, TouchTarget target) {
		targets.put(type, target);
		switch (type) {
		case SINGLE_CLICK:
			handlers.put(type, new TapDetector(this));
			break;
		case SINGLE_DRAG:
			handlers.put(type, new SingleTouchDragGesture(this));
			break;
		case DRAG:
			handlers.put(type, new MultiTouchDragGesture(this));
			break;
		default:
			break;
		}
	}

	/** True when a recogniser consumed the event. */
	public boolean dispatchTouch(MotionEvent event) {
		boolean consumed = false;
		for (TouchHandler handler : handlers.values()) {
			consumed |= handler.onTouchEvent(event);
		}
		return consumed;
	}

	/** A completed gesture (e.g. a tap) at x, y. */
	public boolean detectGesture(GestureType type, float x, float y) {
		return dispatch(type, x, y, 0);
	}

	/** A gesture in its phase (0 start, 1 move, 2 end) at x, y; true when the target took it. */
	public boolean dispatch(GestureType type, float x, float y, int phase) {
		TouchTarget target = targets.get(type);
		return target != null && target.hitTest(type, x, y, phase);
	}

	/** The gesture ended; recognisers keep no state here that outlives it. */
	public void release(GestureType type) {
	}
}
