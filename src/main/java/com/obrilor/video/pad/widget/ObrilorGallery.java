/*
 * Shifts every Gallery child sideways by the same amount through a static matrix transformation,
 * so each item is drawn offset from its laid-out place.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.obrilor.video.pad.utils.FSChannelDimens;

/**
 * 通过静态变换将Gallery的子项水平平移
 */
public class ObrilorGallery extends FSExclusiveEventGallery {

	private Camera mCamera = new Camera();

	public ObrilorGallery(Context context) {
		super(context);
		// Without this flag the Gallery never calls getChildStaticTransformation; each constructor
		// sets it.
		setStaticTransformationsEnabled(true);
	}

	public ObrilorGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public ObrilorGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		// The offset uses integer halves: a 400 px focus view on a 1280 px screen gives 200 - 640
		// = -440. Saving and restoring the Camera stops translations from piling up across
		// children.
		mCamera.translate(FSChannelDimens.FOCUS_VIEW_WIDTH / 2 - FSChannelDimens.SCREEN_WIDTH / 2, 0, 0);
		mCamera.getMatrix(imageMatrix);
		mCamera.restore();
		return true;
	}

}
