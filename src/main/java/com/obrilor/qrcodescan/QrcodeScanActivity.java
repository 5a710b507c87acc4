/*
 * Runs a full-screen camera QR scanner that decodes through a handler built on the preview
 * surface, beeps and marks the found points, then acts on the text. A decoded URL whose "src"
 * query parameter is "fun" is turned into an entity and sent to a media-info or video screen by
 * custom intent action. Any other URL is opened in a browser, and non-URL text or no network
 * restarts the preview. The camera opens only once both onResume has run and the surface exists,
 * tracked by hasSurface. Per-scan parameters are cleared on each pause.
 */
package com.obrilor.qrcodescan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.obrilor.fqrcodescan.R;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：二维码扫描 主界面
 * 功能：
 * 1、扫描二维码，支持类型：风行二维码,url
 * 2、如果是风行地址,解析跳转到详情页/播放页
 * 3、如果是非风行地址，跳转到浏览器打开页面
 */

public final class QrcodeScanActivity extends Activity implements
		SurfaceHolder.Callback {

    private static final String TAG = "QrcodeScanActivity";
	private static final int KEY_SOUND_INDEX = 1;
	private static final int TOAST_TIP_LAST_TIME = 2000;
	private static final int VOLUME_MIN = 0;
	public static final String ACTION = "com.obrilor.qrcodescan.startmediainfo";
	public static final String ACTION_VIDEO = "com.obrilor.qrcodescan.startvideoinfo";
	public static final String CATEGORY = "com.obrilor.qrcodescan.category";

	/**
	 * intent传值key 值
	 */
	public static final String EPISODEID = "eId";
	public static final String CHANNELID = "cId";
	public static final String CHANNELCODE = "cCode";
	public static final String MEDIA_DATA = "mediadata";
	public static final String MEDIAID = "mId";
	public static final String EPISODENUM = "eNum";
    public static final String PLAYTIME = "playTime";
	public static final String ENTRYTYPE = "entryType";

	/**
	 * Gap in pixels between the bottom of the framing rectangle and the status text, read from
	 * resources on each resume.
	 */
	private int mScanningViewMarginToRect;
	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private TextView mScanningStatusView;
	/**
	 * Result held until a decode handler exists; decodeOrStoreSavedBitmap sends it once the
	 * handler is created.
	 */
	private Result savedResultToShow;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume and onPause use it to choose
	 * between opening the camera directly and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private Collection<BarcodeFormat> decodeFormats;
	/**
	 * Passed to the decode handler as is; nothing in this class assigns it, so it stays null.
	 */
	private Map<DecodeHintType, ?> decodeHints = null;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private SoundPool mSoundPool;
	/**
	 * Starts at -1 until initSounds reads the real music-stream volume; if no AudioManager is
	 * available, the first volume key clamps it to 0 or 1.
	 */
	private int currentVolume = -1;
	private HashMap<Integer, Integer> soundPoolMap;
	private AudioManager mAudioManager;
	/**
	 * Static default that initSounds overwrites with the device's maximum music-stream volume, so
	 * playSound and setVolume scale against the real range.
	 */
	private static int VOLUME_MAX = 15;
	private static int MAX_SUPPORT_STREAMS = 1;

	/**
	 * 上次扫描结果
	 */
	private Result lastResult;
	/**
	 * 点击返回键次数
	 */
	private int mUserClickBackCount = 0;

	/**
	 * 左上角返回键布局
	 */
	private LinearLayout mLeftButtonLayout;

	/** The title bar layout. */
	private RelativeLayout mTitleLayout;

	private String eid = "";

	private String mediaId = "";
	private String vid = "";
	/**
	 * 播放视频时间
	 */
	private String playTime;

	private String qrcodeSource = "";
	private String malliance = "";

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_qrcodescan);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		initSounds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new CameraManager is built on every resume, and it must exist before initView, which
		// passes it to the viewfinder and reads the framing rectangle height from it.
		cameraManager = new CameraManager(this);
		Resources resources = getResources();
		mScanningViewMarginToRect = (int) (resources
				.getDimension(R.dimen.scanning_status_view_margin_to_rect));
	    initView();

		// Clears any handler reference so initCamera builds a fresh decode handler for this
		// resume.
		handler = null;
		lastResult = null;
		resetStatusView();
		inactivityTimer.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FSLogcat.i( TAG, "onTouch action:" + event.getAction());
				boolean result = false;
				 if(event.getAction() == MotionEvent.ACTION_DOWN){
					 // Each touch-down asks the camera to refocus, and returning true consumes the
					 // gesture.
					 cameraManager.requestAutoFocus();
					 result = true;
				 }
				return result;
			}
		});
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		Intent intent = getIntent();

		decodeFormats = null;
		characterSet = null;

		if (intent != null) {
			// Character set for decoding comes only from the launching intent's "CHARACTER_SET"
			// extra, or stays null when absent.
			characterSet = intent.getStringExtra("CHARACTER_SET");
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			// The decode handler is stopped before the camera driver is closed, so no decode or
			// preview message reaches a closed camera.
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			// Removing the callback stops a late surfaceCreated from opening the camera after the
			// activity has paused.
			surfaceHolder.removeCallback(this);
		}
		inactivityTimer.onPause();
		// Drops the scanned ids and parameters so a stale scan cannot carry over into the next
		// resume.
		clearParams();
		super.onPause();
	}

	private void clearParams() {
		mediaId = "";
		eid = "";
		vid = "";
        playTime="";
        qrcodeSource = "";
        malliance = "";
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		viewfinderView.recycleBitmap();
		mSoundPool.release();
		soundPoolMap = null;
		super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // This counter wraps back to 0 on every second press; the exit decision below
                // depends only on lastResult.
                mUserClickBackCount++;
                if (mUserClickBackCount >= 2) {
                    mUserClickBackCount = 0;
                }
                // 已有扫描结果时重新开始预览，否则退出
                if (lastResult != null) {
                    // A result on screen means the first back press restarts scanning;
                    // resetStatusView clears lastResult, so the next press exits.
                    restartPreviewAfterDelay(0L);
                } else {
                    exitActivity();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUp();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDown();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void volumeUp(){
        setVolume(currentVolume +1);
    }
    
    private void volumeDown(){
        setVolume(currentVolume -1);
    }
    
    public void setVolume(int volume) {
        // Clamps into the range VOLUME_MIN to VOLUME_MAX; with a maximum of 15 and currentVolume
        // 15, volumeUp asks for 16 and stays at 15, and the stream is set with the system volume
        // UI and a feedback sound.
        if (volume > VOLUME_MAX) {
            currentVolume = VOLUME_MAX;
        } else if (volume < 0) {
            currentVolume = VOLUME_MIN;
        } else {
            currentVolume = volume;
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

	/**
	 * 退出activity.
	 */
	private void exitActivity() {
		finish();
	}

	private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
		// Bitmap isn't used
		if (handler == null) {
			// No handler yet, so the result is kept and sent later from initCamera, which calls
			// this with nulls once the handler exists.
			savedResultToShow = result;
		} else {
			if (result != null) {
				savedResultToShow = result;
			}
			if (savedResultToShow != null) {
				Message message = Message.obtain(handler,
						R.id.decode_succeeded, savedResultToShow);
				handler.sendMessage(message);
			}
			// The stored result is cleared after sending so it is delivered only once.
			savedResultToShow = null;
		}
	}

	private void initView() {
		// 左上返回控件
		mLeftButtonLayout = (LinearLayout) findViewById(R.id.qrcode_back_layout);
		mLeftButtonLayout.setOnClickListener(mClickListener);

		mTitleLayout = (RelativeLayout) findViewById(R.id.qrcode_titlebar);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);
		mScanningStatusView = (TextView) findViewById(R.id.status_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScanningStatusView
				.getLayoutParams();
		if (layoutParams != null) {
			// Places the status text just below the scan frame: the frame's bottom height plus the
			// resource margin.
			layoutParams.topMargin = cameraManager.getFramingRectBottomHeight()
					+ mScanningViewMarginToRect;
			mScanningStatusView.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Initialize the sound.
	 */
	@SuppressLint("UseSparseArrays")
	private void initSounds() {
		try {
			mSoundPool = new SoundPool(MAX_SUPPORT_STREAMS,
					AudioManager.STREAM_MUSIC, 0);
			soundPoolMap = new HashMap<Integer, Integer>();
			// The beep is registered under KEY_SOUND_INDEX, which is the key playSound looks up
			// later.
			soundPoolMap.put(KEY_SOUND_INDEX, mSoundPool.load(this,
					R.raw.beep, KEY_SOUND_INDEX));
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (mAudioManager != null) {
				VOLUME_MAX = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				currentVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		} catch (Exception e) {
			// If any sound or audio setup throws, the pool is left null and the rest of the
			// activity still runs.
			mSoundPool = null;
		}
	}

	private void playSound(int soundID, int loop) {
		// Integer division happens before the float scale; for currentVolume 7 and VOLUME_MAX 15,
		// 70/15 is 4, giving a play volume of 0.4 for both channels.
		float volume = currentVolume * 10 / VOLUME_MAX * 0.1F;
		mSoundPool.play(soundPoolMap.get(soundID), volume, volume, 15, loop,
				1.0F);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera then throws IllegalStateException for it.
		if (holder == null) {
			FSLogcat.e( TAG,"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The guard opens the camera only on the first surfaceCreated until surfaceDestroyed
		// resets the flag.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 * @param scaleFactor
	 *            amount by which thumbnail was scaled
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		inactivityTimer.onActivity();
		// Stored so the back key restarts scanning instead of leaving while a result is being
		// handled.
		lastResult = rawResult;
		ResultHandler resultHandler = makeResultHandler(rawResult);

		// A non-null bitmap marks a decode from the live camera, which is the only case that gets
		// the beep and the drawn result points.
		boolean fromLiveScan = barcode != null;
		if (fromLiveScan) {
			// We have an image to draw on, so beep and mark the result points
			playSound(KEY_SOUND_INDEX, 0);
			drawResultPoints(barcode, scaleFactor, rawResult);
		}
		handleDecodeInternally(rawResult, resultHandler, barcode);
	}

	/**
	 * Superimpose a line for 1D or dots for 2D to highlight the key features of
	 * the barcode.
	 * 
	 * @param barcode
	 *            A bitmap of the captured image.
	 * @param scaleFactor
	 *            amount by which thumbnail was scaled
	 * @param rawResult
	 *            The decoded results which contains the points to draw.
	 */
	private void drawResultPoints(Bitmap barcode, float scaleFactor,
			Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.result_points));
			// Two points are joined by a thin line, and any other count is drawn as thick dots,
			// with each coordinate scaled by scaleFactor to fit the bitmap.
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1], scaleFactor);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX() * scaleFactor, point.getY()
							* scaleFactor, paint);
				}
			}
		}
	}

	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a,
			ResultPoint b, float scaleFactor) {
		if (a != null && b != null) {
			canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(),
					scaleFactor * b.getX(), scaleFactor * b.getY(), paint);
		}
	}

	/**
	 * Handle the decoded contents: open them if they are a url, otherwise
	 * restart the preview.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param resultHandler
	 *            Wrapper for handling the result.
	 */
	private void handleDecodeInternally(Result rawResult,
			ResultHandler resultHandler, Bitmap barcode) {
		// With no network the content is not opened; a toast is shown and scanning restarts
		// immediately.
		if (FSDevice.Network.isAvailable(this)) {
			FSLogcat.i(TAG, "network is available");
			// The overlay and title are hidden while a result is handled; resetStatusView shows
			// them again when the preview restarts.
			mScanningStatusView.setVisibility(View.GONE);
			viewfinderView.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.GONE);
			CharSequence displayContents = resultHandler.getDisplayContents();
			FSLogcat.d(TAG, "displayContents=" + displayContents);
			Pattern p = Pattern.compile("[a-zA-z]+://[^\\s]*");
			// matches() needs the whole text to be a scheme followed by "://" and non-space
			// characters; anything else shows a toast and scanning resumes after 5 seconds.
			if (p.matcher(displayContents).matches()) {
				handleUrl(displayContents.toString());
			} else {
				Toast.makeText(this, R.string.invalid_content,
						TOAST_TIP_LAST_TIME).show();
				restartPreviewAfterDelay(5000l);
			}
		} else {
			Toast.makeText(this, R.string.msg_scanning_netdown,
					TOAST_TIP_LAST_TIME).show();
			restartPreviewAfterDelay(0l);
		}

	}

	/**
	 * Handle url.
	 * 
	 * @param url
	 *            the decoded url
	 */
	private void handleUrl(String url) {
		try {
			if (!TextUtils.isEmpty(url)) {
				Log.d(TAG, "url>>>" + url);
				Uri uri = Uri.parse(url);
				// getQueryParameter returns null when "src" is absent, which sends the URL to the
				// browser path below.
				qrcodeSource = uri.getQueryParameter("src");
				// 如果为风行二维码跳转到对应的详情页/播放页
				if ("fun".equals(qrcodeSource)) {
					 mediaId = uri.getQueryParameter("mid");
					 vid = uri.getQueryParameter("vid");
					 eid = uri.getQueryParameter("eid");
					 // With neither "mid" nor "vid", a dialog is shown whose button restarts the
					 // preview.
					 if (TextUtils.isEmpty(mediaId) && TextUtils.isEmpty(vid)) {
					 displayTipDialog(R.string.msg_rescan_qrcode,
					 R.string.msg_not_support_mobile_play);
					 }else{
					 playTime =uri.getQueryParameter("tm");
					 malliance = uri.getQueryParameter("malliance");
					// For a query such as src=fun&mid=12&tm=30, only mediaId is set, so just the
					// media-info screen starts, with id 12 and play time 30.
					if (!TextUtils.isEmpty(mediaId)) {
						FSLogcat.d(TAG, "mediaId:" + mediaId + "&eid:"
								+ eid + "&playTime:" + playTime
								+ "&malliance:" + malliance);
						startMediaInfoActivity();
					}
					if (!TextUtils.isEmpty(vid)) {
						FSLogcat.d(TAG, "vid:" + vid + "&playTime:"
								+ playTime + "&malliance:" + malliance);
						// When both ids are present, both intents are sent, media-info first, and
						// each start method calls finish.
						startVideoActivity();
					}
					 }
				} else {
					startWebActivity(url);
				}
			} else {
				restartPreviewAfterDelay(0l);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:", e);
			restartPreviewAfterDelay(0l);
		}
	}

	/**
	 * Start web activity.
	 * 
	 * @param url
	 *            the url to open
	 */
	private void startWebActivity(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// File-scheme URLs go to an explicitly named platform browser component; other schemes are
		// resolved by any browsable VIEW handler.
		if (scheme != null && scheme.startsWith("file")) {
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
		} else {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Start media info activity.
	 */
	private void startMediaInfoActivity() {
		FSLogcat.d(TAG, "startMediaInfoActivity");
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.addCategory(CATEGORY);
		FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity();
		enterMediaEntity.setId(mediaId);
		try {
			// A null or non-numeric "tm" makes parseInt throw, so setPlayTime is skipped and the
			// entity keeps its own default play time.
			enterMediaEntity.setPlayTime(Integer.parseInt(playTime));
		} catch (Exception e) {
			// ignore
		}
		enterMediaEntity.seteId(eid);
		// The "malliance" query value is passed as the entity's channel number.
		enterMediaEntity.setChannelNum(malliance);
		intent.putExtra("enterEntity", enterMediaEntity);
		FSLogcat.d(TAG,
				"eid=" + enterMediaEntity.geteId() + "--playtime=" + playTime);
		startActivity(intent);
		FSLogcat.d(TAG, "finish");
		// The scanner finishes after handing off, so returning from the next screen does not land
		// back on the camera.
		finish();
	}

	private void startVideoActivity() {
		FSLogcat.d(TAG, "startVideoActivity");
		Intent intent = new Intent();
		intent.setAction(ACTION_VIDEO);
		intent.addCategory(CATEGORY);
		FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity();

		// The video path puts vid into the entity's id and, unlike the media path, sets no episode
		// id.
		enterVideoEntity.setId(vid);
		try {
			enterVideoEntity.setPlayTime(Integer.parseInt(playTime));
		} catch (Exception e) {
			// ignore
		}
		enterVideoEntity.setChannelNum(malliance);
		intent.putExtra("enterEntity", enterVideoEntity);
		startActivity(intent);
		finish();
	}

	public static boolean isNumber(String str) {
		boolean bln = false;
		try {
			// Accepts only strings made entirely of ASCII digits; a null argument makes matcher
			// throw, and the catch returns false.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			bln = isNum.matches();
		} catch (Exception e) {
		}
		return bln;

	}

	/**
	 * Initialize the camera.
	 * 
	 * @param surfaceHolder
	 *            the SurfaceHolder which will display the camera.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A second call while the driver is already open is ignored, which covers onResume and
		// surfaceCreated both reaching here.
		if (cameraManager.isOpen()) {
			FSLogcat.w( TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// The decode handler is created only once per resume, after the driver is open,
			// because it drives the open camera.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						decodeHints, characterSet, cameraManager);
			}

			decodeOrStoreSavedBitmap(null, null);
		} catch (IOException ioe) {
			FSLogcat.w( TAG, "ioe" + ioe);
			// On camera failure a dialog is shown and the driver closed; with no handler, the
			// dialog's restart only resets the status view.
			displayTipDialog(R.string.ok, R.string.msg_camera_framework_bug);
			cameraManager.closeDriver();
		} catch (RuntimeException e) {
			FSLogcat.w( TAG, "Unexpected error initializing camera" + e);
			displayTipDialog(R.string.ok, R.string.msg_camera_framework_bug);
			cameraManager.closeDriver();
		}
	}

	/**
	 * 
	 * 显示对话框
	 * 
	 * @param yesId
	 *            确认按钮文字 R Id
	 * @param contentId
	 *            提示内容 R Id
	 */
	private void displayTipDialog(final int yesId, int contentId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = null;
		builder.setTitle(getString(R.string.tip));
		builder.setMessage(contentId);
		builder.setPositiveButton(yesId, new android.content.DialogInterface.OnClickListener() {

			@Override
            public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing the dialog by button or by back key both resume scanning, so the user is
				// never left on a frozen preview.
				restartPreviewAfterDelay(0L);

			}

		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					restartPreviewAfterDelay(0L);
				}
				// Returning false lets the dialog's default back handling run as well.
				return false;
			}
		});

		if (alertDialog == null) {
			alertDialog = builder.create();
		}
		if (alertDialog != null && !alertDialog.isShowing()) {
			try {
				alertDialog.show();
			} catch (Exception e) {
			}
		}
	}

	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			// The restart_preview message is sent to the decode handler after the delay; with no
			// handler, only the views are reset.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}

	private void resetStatusView() {
		mTitleLayout.setVisibility(View.VISIBLE);
		mScanningStatusView.setText(R.string.msg_default_status);
		mScanningStatusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);
		// Clearing lastResult here means the next back press exits the activity.
		lastResult = null;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private ResultHandler makeResultHandler(Result rawResult) {
		// ZXing's ResultParser classifies the raw text, and ResultHandler wraps it to supply the
		// display contents tested in handleDecodeInternally.
		ParsedResult result = parseResult(rawResult);
		return new ResultHandler(result);
	}

	private ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}

	/**
	 * 描述：left click listener
	 * 
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.qrcode_back_layout) {
				exitActivity();
			}

		}
	};

	public static void start(Context ctx) {
		// Explicit intent for callers that only need to open the scanner; nothing extra is passed,
		// so characterSet stays null.
		Intent intent = new Intent(ctx, QrcodeScanActivity.class);
		ctx.startActivity(intent);
	}
}
