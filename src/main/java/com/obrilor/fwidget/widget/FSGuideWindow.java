/*
 * Shows a full-screen popup that does not take focus and places a guide image next to an anchor
 * button. show registers a one-time layout listener and then shows the overlay centered on the
 * parent. When the overlay's first layout completes, layout reads the screen positions of the
 * button and the overlay and pads the base view so the image lands above or below the button,
 * aligned to its right edge. A tap anywhere on the base closes the window.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obrilor.fwidget.R;

public class FSGuideWindow extends PopupWindow implements View.OnClickListener{
	
	private final String TAG = getClass().getSimpleName();
	/**
	 * A guide value of 0 keeps the image set in the layout, since 0 is never a valid resource id.
	 */
	private final int GUIDE_SRC_DEFAULT = 0;
	private ImageView img;
	private View base;
	
	public FSGuideWindow(Context ctx, int guide){
		super(LayoutInflater.from(ctx).inflate(R.layout.window_guide, null, false), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setFocusable(false);
		
		base = findViewById(R.id.guidewindow_base);
		img = (ImageView) findViewById(R.id.guidewindow_icon);
		if (guide != GUIDE_SRC_DEFAULT) {
			img.setImageResource(guide);
		}
		
		base.setOnClickListener(this);
	}
	
	public void show(View parent, final View button, final boolean above){
		if (parent == null || button == null) {
			return;
		}
		// Registered before showing so it fires once the overlay has real positions and sizes. It
		// removes itself first, because the padding change in layout triggers another layout pass
		// that would otherwise call it again.
		base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				base.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				layout(button, above);
			}
		});
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void layout(View button, boolean above){
		int[] location = new int[2];
		button.getLocationOnScreen(location);
		int btnX = location[0];
		int btnY = location[1];
		Log.d(TAG, "btnX:" + btnX + ";btnY:" + btnY);
		base.getLocationOnScreen(location);
		int guideX = location[0];
		int guideY = location[1];
		Log.d(TAG, "guideX:" + guideX + ";guideY:" + guideY);
		// For example, with btnX 500, guideX 0, image width 80 and button width 60, the padding is
		// 480, so an image drawn at the padded start ends at 560, the same x as the button's right
		// edge.
		final int paddingLeft = btnX - guideX - img.getWidth() + button.getWidth();
		// With btnY 300, guideY 0 and image height 100, the padding is 200 when above is true and
		// 400 otherwise.
		final int paddingTop = btnY - guideY + (above ? -img.getHeight() : img.getHeight());
		// Only the left and top padding change; the right and bottom padding from the layout are
		// kept.
		base.setPadding(paddingLeft, paddingTop, base.getPaddingRight(), base.getPaddingBottom());
		Log.d(TAG, "img.width:" + img.getWidth() + ",img.height:" + img.getHeight());
	}

	@Override
	public void onClick(View v) {
		close();
	}
	
	/**
	 * Can be called while the window is hidden; it then does nothing.
	 */
	public void close(){
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * PopupWindow has no view lookup of its own, so searches go through the inflated content view.
	 */
	private View findViewById(int id){
		return getContentView().findViewById(id);
	}
	
}
