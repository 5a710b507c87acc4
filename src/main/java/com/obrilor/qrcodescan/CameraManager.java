/*
 * Owns the camera from openDriver to closeDriver and tracks whether its preview runs. Preview
 * start and stop, autofocus and one-shot frame requests do nothing when there is no camera or the
 * preview is not in the needed state. It also fixes a centred square scan frame in screen pixels
 * and scales it into preview pixels, so a frame handed to the decode thread can be cropped to that
 * square. The methods that touch this state are synchronized, since the decode thread also reads
 * the scaled rectangle.
 */
package com.obrilor.qrcodescan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 描述：摄像头管理
 * 功能：打开/关闭摄像头、预览、自动对焦、取一帧预览数据交给解码线程，
 * 以及屏幕中央的扫描框（取景框）位置
 */
public final class CameraManager {

	private static final String TAG = "CameraManager";

	/** 扫描框边长占屏幕短边的比例 */
	private static final float FRAMING_RATIO = 5f / 8f;

	private final Point screenResolution;
	private Point previewResolution;
	private Camera camera;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;

	public CameraManager(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screen size fixed at construction; every frame rectangle is computed from it.
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * 打开摄像头并设置预览画面
	 * 
	 * @param holder
	 *            预览用的SurfaceHolder
	 * @throws IOException
	 *             摄像头打不开时
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// A repeated call reuses the open camera and only sets the preview surface and size again.
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("no camera");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		Camera.Parameters parameters = theCamera.getParameters();
		Camera.Size size = parameters.getPreviewSize();
		// Falls back to the screen size when the camera reports no usable preview size.
		if (size == null || size.width <= 0 || size.height <= 0) {
			parameters.setPreviewSize(screenResolution.x, screenResolution.y);
			theCamera.setParameters(parameters);
			previewResolution = new Point(screenResolution.x, screenResolution.y);
		} else {
			previewResolution = new Point(size.width, size.height);
		}
		// Cleared so the next crop is scaled to the new preview size.
		framingRectInPreview = null;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Detaches any pending one-shot frame request before the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 点击预览画面时对焦
	 */
	public synchronized void requestAutoFocus() {
		if (camera != null && previewing) {
			try {
				// Only the focus matters, so no callback is passed; a RuntimeException from the
				// camera is logged and the scan goes on.
				camera.autoFocus(null);
			} catch (RuntimeException e) {
				Log.w(TAG, "autoFocus failed: " + e);
			}
		}
	}

	/**
	 * 取下一帧预览数据，以消息 what=message、arg1=宽、arg2=高、obj=数据 发给handler
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// The preview size is read when the request is made and sent with the frame as arg1
			// and arg2.
			final Point resolution = previewResolution;
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 屏幕上的扫描框：居中的正方形
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			// Example: a 1080 by 1920 screen gives side 675, left 202 and top 622, so the frame
			// spans 202,622 to 877,1297.
			int side = (int) (Math.min(screenResolution.x, screenResolution.y) * FRAMING_RATIO);
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * 扫描框下边到屏幕顶部的距离，用于放置提示文字
	 */
	public int getFramingRectBottomHeight() {
		// Not synchronized itself; getFramingRect takes the lock.
		return getFramingRect().bottom;
	}

	/**
	 * 扫描框在预览画面中的位置
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = new Rect(getFramingRect());
			// Before openDriver there is no preview size, so the screen size is used and the
			// rectangle stays as it is.
			Point preview = previewResolution == null ? screenResolution : previewResolution;
			// Each edge is scaled on its own axis, with integer division rounding down. Example:
			// with the 1080 by 1920 frame above and a 540 by 960 preview, 202,622,877,1297 becomes
			// 101,311,438,648.
			rect.left = rect.left * preview.x / screenResolution.x;
			rect.right = rect.right * preview.x / screenResolution.x;
			rect.top = rect.top * preview.y / screenResolution.y;
			rect.bottom = rect.bottom * preview.y / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * 取一帧预览数据中扫描框内的亮度数据
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Expects data to be width by height in the same preview size the rectangle was scaled to;
		// false means the crop is not mirrored.
		Rect rect = getFramingRectInPreview();
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
