/*
 * A ViewPager whose paging a child view can switch off through onStateChanged, and which can paint
 * a wide indicator bitmap behind the pages that slides along with the scroll position.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/** 
 * 可由子控件锁定滑动的pager
 */
public class ScrollIndicatorPager extends ViewPager implements StateListener
{
	private Bitmap indicatorBitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean scrollable;
	
	public ScrollIndicatorPager(Context context)
	{
		super(context);
		
		scrollable = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if( indicatorBitmap != null )
		{
			int width  = indicatorBitmap.getWidth();
			int height = indicatorBitmap.getHeight();
			int items  = getAdapter().getCount();
			
			int x = getScrollX();
			int w = getWidth() * height / getHeight();
			// Maps the scroll range onto the bitmap: with a 1000x200 bitmap, a 500x400 view and 4
			// pages, w is 250 and each page moves sx by 250, so page 1 at scrollX 500 shows bitmap
			// columns 250 to 500.
			int sx = ( width - w ) / (items - 1) * x / getWidth();
			
			Rect src = new Rect(sx, 0, sx + w, height );
			Rect dst = new Rect(x, 0, getWidth() + x, getHeight());

			canvas.drawBitmap(indicatorBitmap, src, dst, paint);
		}
		
		super.dispatchDraw(canvas);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// A new press always reaches ViewPager so it can set up its touch state; any exception it
		// throws is swallowed and the event is not intercepted.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || scrollable )
		{
			try 
			{
				return super.onInterceptTouchEvent(ev);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try 
			{
				Field field = ViewPager.class.getDeclaredField("mLastMotionX"); 
				field.setAccessible(true); 
				field.set(this, ev.getX()); 

				field = ViewPager.class.getDeclaredField("mInitialMotionX"); 
				field.setAccessible(true); 
				field.set(this, ev.getX()); 
			}
			catch (SecurityException e) 
			{
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (IllegalArgumentException e) 
			{ 
			}
			catch (IllegalAccessException e)
			{
			}
		}
		
		return false;
	}

	@Override
	public void onStateChanged(boolean state)
	{
		// A true state from the child locks paging.
		scrollable = !state;
	}
}
