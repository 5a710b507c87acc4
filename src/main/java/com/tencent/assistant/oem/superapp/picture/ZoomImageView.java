/*
 * Shows one picture, a bitmap if one is set and otherwise a drawable, scaled to the view's width
 * and centred vertically when shorter. It adds panning, delayed single clicks, fading scrollbars,
 * and zoom animations into and out of a given screen rectangle. Touch events pass through
 * dispatchTouchEvent to a GestureDetector that calls back hitTest; drags there move offsetX and
 * offsetY through moveWithinBounds, and the result tells scrollLockListener whether this view
 * keeps the touch. draw rebuilds the picture's rectangle every frame from scale and the offsets,
 * or from the running animation's matrix, and writes the drawn position back into the offsets.
 * onLayout must run first, because it records the view size that the other methods divide by.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.tencent.assistant.oem.superapp.picture.GestureDetector.GestureType;
import com.tencent.assistant.oem.superapp.utils.TouchCompat;
import com.tencent.assistant.oem.superapp.utils.ViewLocationUtil;

/**
 * 图片浏览单个页面控件，支持拖动
 */
public class ZoomImageView extends View implements AnimationListener, TouchTarget
{
	// 待显示的bitmap和drawable，先加载bitmap有限使用bitmap
	private Bitmap bitmap;
	/**
	 * setBitmap clears this; draw and moveWithinBounds use the bitmap first when both are present.
	 */
	private Drawable drawable;

	/** 控件视图大小 */
	private int viewWidth, viewHeight;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 放大的时候是否保持位置 */
	private boolean keepPosition = false;

	/** 是否等待应用新的目标区域 */
	private boolean pendingFit = true;
	/** 控件是否显示滚动条 */
	private boolean scrollbarVisible = false;

	/**
	 * Zoom relative to the fit-to-width size; 1 means the picture is exactly as wide as the view.
	 */
	private float scale = 1; // image scale
	private float rotation = 0; // image rotation
	private float rotationOffset = 0; // additional rotation offset

	/**
	 * Top-left corner of the drawn picture in view pixels; negative once the picture is panned
	 * past the left or top edge.
	 */
	private int offsetX = 0, offsetY = 0; // image viewport offset
	private GestureDetector gestureDetector = new GestureDetector(); // touch gesture processing
	private boolean gestureLocked = false; // touch gesture lock
	private float pivotX = 0, pivotY = 0; // rotation pivot

	private boolean canMove = true; // allow sliding
	private float lastX = -1, lastY = -1; // last drag position
	private boolean dragging = false; // currently dragging

	/**
	 * Left, top, width and height of the rectangle the picture zooms out of on entry and back into
	 * on exit; with fewer than four values no zoom animation runs.
	 */
	private int[] targetRect;
	/**
	 * True when the current touch should stay with this view instead of paging: set by a press
	 * while zoomed in, or by a drag that moves the picture.
	 */
	private boolean zoomedTouch = false; // when zoom, no scroll

	/** 当前动画及其变换矩阵 */
	private Animation animation;
	private Transformation transformation;
	/**
	 * Matrix values copied from transformation each frame; allocated whenever an animation starts.
	 */
	private float[] matrixValues;

	/** 用于处理滚动条动画 */
	private Animation fadeAnimation;
	private Transformation fadeTransformation;

	/** 水平滚动条，垂直滚动条 */
	private Drawable horizontalScrollbar, verticalScrollbar;

	/**
	 * Package-visible so ImageViewHandler can call it when the delayed click message arrives.
	 */
	View.OnClickListener clickListener;

	private StateListener scrollLockListener;

	/**
	 * Message 0 is the pending single click and message 1 the scrollbar fade.
	 */
	private Handler handler = new ImageViewHandler(this);
	
	private AnimationListener animationEndListener;

	@Override
	public void setOnClickListener(View.OnClickListener l)
	{
		// Kept here instead of being passed to View, so clicks arrive only through the delayed
		// message that hitTest posts.
		this.clickListener=l;
	}
	
	private boolean touchHandled = false;

	public ZoomImageView(Context context)
	{
		super(context);
		setupGestures(context);
	}

	private void setupGestures(Context ctx)
	{
		paint.setFilterBitmap(true);
		gestureDetector.addTarget(GestureType.SINGLE_CLICK, this);
		
		// Platform levels up to 4 have no multi-pointer events, so only the single-pointer drag is
		// registered there; later levels get the multi-pointer drag and pinch.
		if (TouchCompat.getSdkVersion() <= 4) {
			gestureDetector.addTarget(GestureType.SINGLE_DRAG, this);
		} else {
			gestureDetector.addTarget(GestureType.DRAG, this);
			gestureDetector.addTarget(GestureType.PINCH, this);
		}
		gestureDetector.addTarget(GestureType.DOUBLE_CLICK, this);
		gestureDetector.addTarget(GestureType.LONG_CLICK, this);		
	}

	@Override
	public void startAnimation(Animation anim)
	{
		startAnimationFlagged(anim, false);
	}

	/**
	 * The animation is not handed to View: draw advances it with getTransformation and keeps
	 * redrawing until it finishes. keepPos makes draw re-centre the picture wherever the animated
	 * size leaves room.
	 */
	public void startAnimationFlagged(Animation anim, boolean keepPos)
	{
		animation = anim;
		if (animation != null)
		{
			animation.start();
			transformation = new Transformation();
			matrixValues = new float[9];
			invalidate();
		}

		// animation matrix application flags
		keepPosition = keepPos;
	}

	/**
	 * The enter animation then runs at the next onLayout.
	 */
	public void setTargetRect(int[] rect)
	{
		pendingFit = true;
		targetRect = rect;
	}

	/**
	 * Stores the rectangle for a later exit animation without playing an enter animation.
	 */
	public void setTargetRectSilently(int[] rect)
	{
		targetRect = rect;
		pendingFit = false;
	}
	
	

	private void playEnterAnimation()
	{
		if (targetRect != null && targetRect.length >= 4)
		{
			int[] location = new int[2];
			ViewLocationUtil.getLocation(this, null, location);
			location[0] = 0;

			// Starting zoom: a 200-wide rectangle in an 800-wide view gives 0.25, which grows to
			// 1.
			float scale = (float) targetRect[2] / (float) viewWidth;
			
			int imgHeight = (int) (targetRect[3] / scale);
			if ( bitmap != null )
			{
				// Height after fitting to width: a 1000x500 bitmap in an 800-wide view is 400
				// tall, so in a 1200-tall view the slide ends at y 400, where draw centres it.
				imgHeight = viewWidth * bitmap.getHeight() / bitmap.getWidth();
			}
			else if ( drawable != null )
			{
				imgHeight = viewWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			}
			
			ScaleAnimation scaleAnim = new ScaleAnimation(scale, 1, scale, 1, 0, 0);
			scaleAnim.setInterpolator(new DecelerateInterpolator());
			scaleAnim.setDuration(300);

			TranslateAnimation translateAnim = new TranslateAnimation(
					(float) targetRect[0] - (float) location[0], 
					0,
					(float) targetRect[1] - (float) location[1], 
					viewHeight > imgHeight ? (viewHeight - imgHeight) / 2 : 0
					);
			// Nothing else initializes this animation, because it never passes through View's own
			// animation path.
			translateAnim.initialize(viewWidth, viewHeight, viewWidth, viewHeight);
			translateAnim.setInterpolator(new DecelerateInterpolator());
			translateAnim.setDuration(300);

			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(scaleAnim);
			animSet.addAnimation(translateAnim);
			
			if ( animationEndListener != null )
			{
				animSet.setAnimationListener(animationEndListener);
			}

			startAnimation(animSet);
		}
		else
		{
			// With no rectangle the bitmap is simply centred vertically; a drawable is centred
			// later by draw.
			if ( bitmap != null )
			{
				int imgHeight = viewWidth * bitmap.getHeight() / bitmap.getWidth();
				offsetY = viewHeight > imgHeight ? (viewHeight - imgHeight) / 2 : 0;
				invalidate();
			}
		}
	}
	
	/**
	 * Returns false and never calls listener when there is no rectangle, so in that case the
	 * caller must finish the exit itself.
	 */
	public boolean playExitAnimation(AnimationListener listener)
	{
		if (targetRect != null && targetRect.length >= 4)
		{
			int[] location = new int[2];
			ViewLocationUtil.getLocation(this, null, location);
			location[0] = 0;

			float scale = (float) targetRect[2] / (float) viewWidth;
			
			int imgHeight = (int) (targetRect[3] / scale);
			if ( bitmap != null )
			{
				imgHeight = viewWidth * bitmap.getHeight() / bitmap.getWidth();
			}
			else if ( drawable != null )
			{
				imgHeight = viewWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			}
			
			ScaleAnimation scaleAnim = new ScaleAnimation(1, scale, 1, scale, 0, 0);
			scaleAnim.setInterpolator(new DecelerateInterpolator());
			scaleAnim.setDuration(300);

			TranslateAnimation translateAnim = new TranslateAnimation(
					(float) 0, 
					(float) targetRect[0] - (float) location[0],
					viewHeight > imgHeight ? (viewHeight - imgHeight) / 2 : 0,
					(float) targetRect[1] - (float) location[1] 
					);
			translateAnim.initialize(viewWidth, viewHeight, viewWidth, viewHeight);
			translateAnim.setInterpolator(new DecelerateInterpolator());
			translateAnim.setDuration(300);
			
			// Fades to 30% between 150 and 250 ms, before the 300 ms zoom ends.
			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.3f);
			alphaAnim.setInterpolator(new LinearInterpolator());
			alphaAnim.setStartOffset(150);
			alphaAnim.setDuration(100);

			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(scaleAnim);
			animSet.addAnimation(translateAnim);
			animSet.addAnimation(alphaAnim);
			
			if (listener != null)
			{
				animSet.setAnimationListener(listener);
			}

			startAnimation(animSet);
			return true;
		}
		else
		{
			if ( bitmap != null )
			{
				int imgHeight = viewWidth * bitmap.getHeight() / bitmap.getWidth();
				offsetY = viewHeight > imgHeight ? (viewHeight - imgHeight) / 2 : 0;
				invalidate();
			}
			return false;
		}
	}

	public void setBitmap(Bitmap b) 
	{
		bitmap = b;
		// The fit and enter animation happen at the next onLayout, not on this redraw.
		pendingFit = true;
		drawable = null;
		invalidate();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) 
	{
		// Any partial invalidate redraws the whole view, since draw lays out the full picture
		// every time.
		super.invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
		// The size must be stored before playEnterAnimation and moveWithinBounds run, because both
		// use it.
		viewWidth = right - left;
		viewHeight = bottom - top;

		if (drawable != null)
		{
			drawable.setBounds(0, 0, right - left, bottom - top);
		}

		if (pendingFit) 
		{
			playEnterAnimation();
			// Cleared after playing so later layouts do not replay the animation.
			pendingFit = false;
		}
		
		// Clamps the current offsets to the new size.
		moveWithinBounds(0, 0);	
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		touchHandled = false;
		zoomedTouch = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// new touch sequence: reset drag state
			dragging = false;
			gestureLocked = false;

			// cancel pending single click
			handler.removeMessages(0);
			// A press on a zoomed-in picture keeps the whole touch from paging, even before any
			// drag is seen.
			if ( scale > 1f) 
			{
				zoomedTouch = true;
			}
		}

		gestureDetector.dispatchTouch(ev);		
		if (scrollLockListener != null)
		{
			scrollLockListener.onStateChanged(zoomedTouch || touchHandled);
		}
		
		// Always consumes the event so later moves and the release also reach this view.
		return true;
	}
	
	// -------------------------------------------------------------------------
	// needed to conform API for drawables
	@Override
	protected boolean verifyDrawable(Drawable who) 
	{
		return (drawable == who) || super.verifyDrawable(who);
	}
	
	@Override
	public void draw(Canvas canvas) 
	{
		super.draw(canvas);

		boolean stillGoing = false;

		int fullWidth = 0, fullHeight = 0, usableWidth, usableHeight;

		if ( bitmap != null && bitmap.isRecycled() )
		{
			// A recycled bitmap cannot be drawn, so nothing is painted.
			return;
		}
		
		if (bitmap != null)
		{
			fullWidth = bitmap.getWidth();
			fullHeight = bitmap.getHeight();
		}
		else if (drawable != null)
		{
			fullWidth = drawable.getIntrinsicWidth();
			fullHeight = drawable.getIntrinsicHeight();
		}

		usableWidth = viewWidth;
		usableHeight = viewHeight;

		int imageW, imageH;

		// Fit-to-width factor: a 1000-wide bitmap in an 800-wide view gives 0.8; with no picture
		// it is 1 and the size comes out as 0.
		float percX = (float) usableWidth / (float) (fullWidth > 0 ? fullWidth : usableWidth);
		imageH = (int) ((float) fullHeight * percX * scale);
		imageW = (int) ((float) fullWidth * percX * scale );

		// A picture shorter than the view is centred vertically; a taller one with a positive
		// offset would leave a gap at the top, so the offset is reset to 0.
		if ( imageH < usableHeight )
		{
			offsetY = (usableHeight - imageH) / 2;
		}
		else if ( imageH >= usableHeight && offsetY > 0 )
		{
			offsetY = 0;
		}
		
		float scaleVal = scale;
		int scaleXPos = offsetX;
		int scaleYPos = offsetY;
		if (animation != null) 
		{
			// get transformation matrix
			stillGoing = animation.getTransformation(System.currentTimeMillis(), transformation);
			transformation.getMatrix().getValues(matrixValues);
			paint.setAlpha((int) (transformation.getAlpha() * 255.0f));

			// get proposed offset and scale from matrix
			scaleVal = matrixValues[Matrix.MSCALE_X];
			scaleXPos = (int) matrixValues[Matrix.MTRANS_X];
			scaleYPos = (int) matrixValues[Matrix.MTRANS_Y];

			// keep the scaled image centered where it does not fill the view
			if (keepPosition)
			{
				// ignore y offset if zoomed image less than view size
				int magnifiedH = (int) ((float) fullHeight * percX * scaleVal);
				if (magnifiedH < usableHeight)
				{
					scaleYPos = (usableHeight - magnifiedH) / 2;
				}

				int magnifiedW = (int) ((float) fullWidth * percX * scaleVal);
				// A wider picture keeps its x unless that would leave a gap on the left; every
				// other case is centred horizontally.
				if (scaleXPos <= 0 && magnifiedW > usableWidth)
				{
				}
				else
				{
					scaleXPos = (usableWidth - magnifiedW) / 2;
				}
			}
		}
		else
		{
			// same rules applied with no exception
			if (scaleXPos <= 0 && imageW > usableWidth)
			{
			}
			else
			{
				scaleXPos = (usableWidth - imageW) / 2;
			}

			paint.setAlpha(255);
		}

		// Drawn width is the view width times the zoom, because the picture is fitted to the
		// width.
		int viewW = (int) ((float) usableWidth * scaleVal);
		int viewH = (int) ((float) fullHeight * percX * scaleVal);

		// rotation and rotationOffset are in radians and are converted to degrees around pivotX,
		// pivotY.
		canvas.rotate((float) (360.0 + ((rotation + rotationOffset) / Math.PI * 180.0)), pivotX, pivotY);

		if ( bitmap != null )
		{
			Rect src  = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dest = new Rect(scaleXPos, scaleYPos, viewW + scaleXPos, viewH + scaleYPos);
			canvas.drawBitmap(bitmap, src, dest, paint);
		}
		else if ( drawable != null )
		{
			drawable.setBounds(scaleXPos, scaleYPos, viewW + scaleXPos, viewH + scaleYPos);
			drawable.draw(canvas);
		}

		// Storing what was drawn leaves the picture where the animation put it once the animation
		// ends.
		offsetX = scaleXPos;
		offsetY = scaleYPos;

		// draw scrollbar
		if (scrollbarVisible && (viewW > usableWidth || viewH > usableHeight))
		{
			int alpha = 255;
			if (fadeAnimation != null) 
			{
				stillGoing |= fadeAnimation.getTransformation(System.currentTimeMillis(), fadeTransformation);
				alpha = (int) (fadeTransformation.getAlpha() * 255.0f);
			}
			
			if (viewW > usableWidth && horizontalScrollbar != null)
			{
				int doff = -scaleXPos;
				// The bar spans the visible fraction of the picture: a 1600-wide picture in an
				// 800-wide view drawn at x -400 gives a bar from 200 to 600.
				horizontalScrollbar.setBounds(
						doff * usableWidth / viewW,
						usableHeight - horizontalScrollbar.getIntrinsicHeight(),
						(doff + usableWidth) * usableWidth / viewW,
						usableHeight);
				horizontalScrollbar.setAlpha(alpha);
				horizontalScrollbar.draw(canvas);
			}
			
			if (viewH > usableHeight && verticalScrollbar != null)
			{
				int doff = -scaleYPos;
				verticalScrollbar.setBounds(
						usableWidth - verticalScrollbar.getIntrinsicWidth(),
						doff * usableHeight / viewH,
						usableWidth,
						(doff + usableHeight) * usableHeight / viewH);
				verticalScrollbar.setAlpha(alpha);
				verticalScrollbar.draw(canvas);
			}
		}

		// stillGoing covers both the zoom and the fade; only the zoom animation is cleared here,
		// and onAnimationEnd clears the fade.
		if (stillGoing) 
		{
			invalidate();
		} 
		else
		{
			animation = null;
		}
	}
	
	@Override
	public boolean hitTest(GestureType gestureType, float x, float y, int phase)
	{
		// Once locked, every gesture is accepted and nothing is done with it.
		if (gestureLocked)
		{
			return true;
		}		

		switch (gestureType) 
		{
			case DRAG :
			case SINGLE_DRAG :
				// The first drag event only anchors lastX and lastY; each later event moves the
				// picture by the difference from the previous one.
				if (canMove)
				{
					// first drag event: remember start position
					if (!dragging) 
					{
						lastX = x;
						lastY = y;					
						dragging = true;
					}
					else 
					{
						// This value is what dispatchTouchEvent passes to scrollLockListener.
						zoomedTouch = moveWithinBounds(x - lastX, y - lastY);

						lastX = x;
						lastY = y;

						// When the picture does not take the move, dragging ends, so the next
						// event re-anchors at its own position.
						if (!zoomedTouch)
						{
							dragging = false;
						}
					}

					// gesture ended
					if (phase == 2) 
					{
						dragging = false;
					}
				}
				break;
				
			case SINGLE_CLICK :
				// The click fires after 550 ms unless a new press cancels it first in
				// dispatchTouchEvent.
				handler.sendEmptyMessageDelayed(0, 550);
				break;
		}
		return true;
	}

	private void showScrollbars() 
	{
		scrollbarVisible = true;
		// Restarts the one-second timer, so the bars stay while moves keep coming and fade one
		// second after the last.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 1000);
		invalidate();
	}

	/*package-visibility*/final void fadeOutScrollbars()
	{
		// Fades over 800 ms as draw advances it; this view's onAnimationEnd then hides the bars.
		fadeAnimation = new AlphaAnimation(1,0) ;
		fadeAnimation.setDuration(800) ;
		fadeAnimation.start();
		fadeAnimation.setAnimationListener(this);
		if (fadeTransformation == null)
		{
			fadeTransformation = new Transformation();
		}
		invalidate();
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Only the scrollbar fade registers this view as its listener.
		scrollbarVisible = false;
		fadeAnimation = null;
		invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	/**
	 * helper function moving object in canvas
	 * 
	 * @param dx x offset
	 * @param dy y offset
	 * @return true if the drag is consumed by the image, otherwise false
	 */
	private boolean moveWithinBounds(float dx, float dy)
	{
		boolean overIgn = false;

		int width = 0, height = 0;
		// Bounds use the view's own size; width and height below are the picture's fitted and
		// zoomed size.
		int fullWidth = viewWidth,  viewW = viewWidth;
		int fullHeight = viewHeight;

		// transform coords to canvas
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// Avoids dividing by zero for a purely vertical move.
		if (dx == 0) { dx = 0.0000001f; }
		float angle = (float) Math.atan(dy/ Math.abs(dx));
		if (dx < 0) { angle = (float) (Math.PI - angle); }
		// Turns the drag into the picture's rotated frame by subtracting rotation plus
		// rotationOffset from its angle; with both at 0 the offsets equal dx and dy.
		float offsetX = distance * (float) Math.cos(angle - rotation - rotationOffset);
		float offsetY = distance * (float) Math.sin(angle - rotation - rotationOffset);

		if (bitmap != null)
		{
			float image2canvas = (float) viewW / (float) bitmap.getWidth();
			width = (int) ((float) viewW * scale);
			height = (int) (image2canvas * ((float) bitmap.getHeight() * scale));
		}
		else if (drawable != null)
		{
			float image2canvas = (float) viewW / (float) drawable.getIntrinsicWidth();
			width = (int) ((float) viewW * scale);
			height = (int) (image2canvas * ((float) drawable.getIntrinsicHeight() * scale));
		}
		else
		{
			return false;
		}

		// move horizontally
		boolean edgeX;
		// The offset may range from fullWidth - width up to 0: with an 800 view and a 1600 picture
		// at -700, a move of -200 stops at -800 and marks the edge.
		if (width > fullWidth)
		{
			if (this.offsetX + offsetX > fullWidth - width)
			{
				// width is bigger than view and can be moved completely
				this.offsetX += offsetX;
				edgeX = false;
			}
			else
			{
				// jump to edge
				this.offsetX = fullWidth - width;
				edgeX = true;
			}

			// Moving past 0 also counts as reaching the edge, and the offset is held at 0.
			edgeX |= this.offsetX > 0;
			this.offsetX = this.offsetX > 0 ? 0 : this.offsetX;
		}
		else
		{
			// A picture no wider than the view is centred and treated as being at the edge.
			this.offsetX = (fullWidth - width) / 2;
			edgeX = true;
		}

		// move vertically
		boolean edgeY;
		if (height > fullHeight)
		{
			if (this.offsetY + offsetY > fullHeight - height)
			{
				// height is bigger than view and can be moved completely
				this.offsetY += offsetY;
				edgeY = false;
			}
			else
			{
				// jump to edge
				this.offsetY = fullHeight - height;
				edgeY = true;
			}

			edgeY |= this.offsetY > 0;
			this.offsetY = this.offsetY > 0 ? 0 : this.offsetY;
		}
		else
		{
			this.offsetY = (fullHeight - height) / 2;
			edgeY = true;
		}

		// consumed unless at the edge in both directions or moving mainly towards a reached edge
		if ((!edgeX || !edgeY)
				&& (!edgeY || !(Math.abs(offsetY) > Math.abs(offsetX) * 2.0f))
				&& (!edgeX || !(Math.abs(offsetX) > Math.abs(offsetY) * 2.0f)))
		{
			overIgn = true;
		}

		// force show scrollbar
		if (overIgn)
		{
			showScrollbars();
		}

		invalidate();

		return overIgn;
	}

	// scrollbar drawables
	public void setHorizontalScrollbar(Drawable d)
	{
		horizontalScrollbar = d;
	}

	public void setVerticalScrollbar(Drawable d) 
	{
		verticalScrollbar = d;
	}
	
	public void setAnimationEndListener(AnimationListener listener)
	{
		animationEndListener = listener;
	}
	
	public int getViewWidth()
	{
		return viewWidth;
	}
	
	public int getViewHeight()
	{
		return viewHeight;
	}
}
