/*
 * Draws the scan overlay from CameraManager's framing rectangle: a mask around the frame, L-shaped
 * corner marks, and a scan line that steps down laserSpeed pixels on each draw. Each onDraw
 * schedules a redraw of the frame area after ANIMATION_DELAY, which keeps the line moving. Nothing
 * is drawn until setCameraManager has been called.
 */
package com.obrilor.qrcodescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obrilor.fqrcodescan.R;

/**
 * 描述：预览画面上的取景框
 * 功能：扫描框外加半透明遮罩，四角画边角，框内一条扫描线上下移动
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int CORNER_LENGTH = 30;
	private static final int CORNER_WIDTH = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int cornerColor;
	private final int laserSpeed;
	private CameraManager cameraManager;
	private Bitmap scanLine;
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		cornerColor = getResources().getColor(R.color.viewfinder_cornercolor);
		// At least one pixel, so the line moves on every draw.
		laserSpeed = Math.max(1, getResources().getDimensionPixelSize(R.dimen.middle_laser_speed_every_time));
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(maskColor);
		// Four bands around the frame, top and bottom across the full width, so the frame stays
		// clear and no area is masked twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(cornerColor);
		// Each corner is two bars, CORNER_LENGTH long and CORNER_WIDTH thick, lying inside the
		// frame.
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_LENGTH, frame.top + CORNER_WIDTH, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + CORNER_LENGTH, paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + CORNER_LENGTH, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + CORNER_LENGTH, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_LENGTH, frame.left + CORNER_WIDTH, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - CORNER_LENGTH, frame.right, frame.bottom, paint);

		// 扫描线从上往下移动，到底后回到顶部
		if (laserTop < frame.top || laserTop >= frame.bottom - CORNER_WIDTH) {
			// Example: frame top 622, bottom 1297, speed 10. The line is drawn at 622, 632 and so
			// on up to 1292, and the draw after that starts again at 622, as 1292 is not below
			// 1297 - 6.
			laserTop = frame.top;
		} else {
			laserTop += laserSpeed;
		}
		if (scanLine == null) {
			// Decoded on first use and kept; after recycleBitmap it is decoded again if drawing
			// continues.
			scanLine = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_line);
		}
		if (scanLine != null && !scanLine.isRecycled()) {
			Rect lineRect = new Rect(frame.left + CORNER_WIDTH, laserTop, frame.right - CORNER_WIDTH,
					laserTop + scanLine.getHeight());
			canvas.drawBitmap(scanLine, null, lineRect, paint);
		}

		// Only the frame area is redrawn, since the moving line stays inside it.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * 重新开始扫描时重画取景框
	 */
	public void drawViewfinder() {
		// -1 lies above any frame top, so the next draw starts the line at the top.
		laserTop = -1;
		invalidate();
	}

	/**
	 * 界面销毁时释放扫描线图片
	 */
	public void recycleBitmap() {
		if (scanLine != null && !scanLine.isRecycled()) {
			scanLine.recycle();
		}
		scanLine = null;
	}
}
