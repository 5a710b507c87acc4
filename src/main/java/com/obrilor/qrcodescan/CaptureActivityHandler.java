/*
 * Runs the scan loop between the main thread and a decode thread. This handler asks CameraManager
 * for one preview frame at a time, delivered to the decode thread's handler. That thread decodes
 * the frame with ZXing and replies with decode_succeeded or decode_failed, and a failure asks for
 * the next frame at once. After a success nothing more is requested until restart_preview arrives.
 * state is PREVIEW while a frame is out, SUCCESS after a result and DONE after quitSynchronously.
 */
package com.obrilor.qrcodescan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obrilor.fqrcodescan.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 描述：扫描界面的消息处理
 * 功能：预览帧交给解码线程解码；解码成功交给界面处理结果，失败则取下一帧
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = "CaptureActivityHandler";

	private static final String BARCODE_BITMAP = "barcode_bitmap";
	private static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final QrcodeScanActivity activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	private State state;

	public CaptureActivityHandler(QrcodeScanActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		// The caller's hints are copied into a new map, so adding the formats and character set
		// leaves the caller's map unchanged.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		// 默认只扫二维码
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			// An empty collection counts as none given.
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new DecodeThread(activity, cameraManager, hints);
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode, which acts only from that state, send
		// the first frame request.
		state = State.SUCCESS;

		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = null;
			// Thumbnail width over crop width, or 1 when the message carries no bundle.
			float scaleFactor = 1.0f;
			if (bundle != null) {
				barcode = bundle.getParcelable(BARCODE_BITMAP);
				scaleFactor = bundle.getFloat(BARCODE_SCALED_FACTOR, 1.0f);
			}
			activity.handleDecode((Result) message.obj, barcode, scaleFactor);
		} else if (message.what == R.id.decode_failed) {
			// 没有解出来，继续取下一帧
			state = State.PREVIEW;
			// One frame at a time: the next one-shot request goes out only after this frame's
			// reply.
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	public void quitSynchronously() {
		// DONE blocks restartPreviewAndDecode from asking for further frames.
		state = State.DONE;
		cameraManager.stopPreview();
		// Quit joins the decode thread's queue, so a frame already queued ahead of it is still
		// decoded first.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// Waits at most half a second; replies sent in that time are then removed so the
			// activity does not act on them after quitting.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}

	/**
	 * 解码线程
	 */
	private static final class DecodeThread extends Thread {

		private final QrcodeScanActivity activity;
		private final CameraManager cameraManager;
		private final Map<DecodeHintType, Object> hints;
		/**
		 * getHandler waits on this until run has created the handler on the new thread, so callers
		 * wait instead of reading null.
		 */
		private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(QrcodeScanActivity activity, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
			super("QrcodeDecodeThread");
			this.activity = activity;
			this.cameraManager = cameraManager;
			this.hints = hints;
		}

		Handler getHandler() {
			try {
				handlerInitLatch.await();
			} catch (InterruptedException ie) {
				// continue
			}
			return handler;
		}

		@Override
		public void run() {
			// The handler must be created after Looper.prepare so it is bound to this thread's
			// looper, not the caller's.
			Looper.prepare();
			handler = new DecodeHandler(activity, cameraManager, hints);
			handlerInitLatch.countDown();
			Looper.loop();
		}
	}

	/**
	 * 在解码线程中解一帧预览数据
	 */
	private static final class DecodeHandler extends Handler {

		private final QrcodeScanActivity activity;
		private final CameraManager cameraManager;
		private final MultiFormatReader multiFormatReader;
		/**
		 * Set false on quit so messages still queued behind quit are ignored.
		 */
		private boolean running = true;

		DecodeHandler(QrcodeScanActivity activity, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
			this.activity = activity;
			this.cameraManager = cameraManager;
			multiFormatReader = new MultiFormatReader();
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (!running) {
				return;
			}
			if (message.what == R.id.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == R.id.quit) {
				running = false;
				Looper.myLooper().quit();
			}
		}

		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = null;
			try {
				source = cameraManager.buildLuminanceSource(data, width, height);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				// decodeWithState reuses the hints set once in the constructor; reset in finally
				// clears the reader's state before the next frame whether or not this one decoded.
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// 这一帧里没有二维码
			} catch (RuntimeException e) {
				Log.w(TAG, "decode failed: " + e);
			} finally {
				multiFormatReader.reset();
			}

			// With no main-thread handler from the activity, the result is dropped.
			Handler handler = activity.getHandler();
			if (handler == null) {
				return;
			}
			if (rawResult != null) {
				Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				// source is set whenever rawResult is, because a result is only produced after the
				// source was built.
				int[] pixels = source.renderThumbnail();
				int thumbWidth = source.getThumbnailWidth();
				int thumbHeight = source.getThumbnailHeight();
				Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight,
						Bitmap.Config.ARGB_8888);
				bundle.putParcelable(BARCODE_BITMAP, barcode.copy(Bitmap.Config.ARGB_8888, true));
				// Thumbnail width over crop width; the main handler passes it to handleDecode with
				// the thumbnail.
				bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbWidth / source.getWidth());
				message.setData(bundle);
				message.sendToTarget();
			} else {
				Message.obtain(handler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
