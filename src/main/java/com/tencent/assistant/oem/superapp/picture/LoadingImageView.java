/*
 * Shows one remote picture in a ZoomImageView, with a spinner and a percentage label on top while
 * it loads. setImage asks ThumbnailManager for the thumbnail. A cached hit is shown at once;
 * otherwise the URL joins pendingUrls, a cached fallback image or a gray background fills in, and
 * this view waits as the request listener. onCompleted and onFailed post to LoadingHandler. While
 * setColors has an animation running, they instead park the outcome in pendingResult or
 * pendingRefresh for AnimationEndListener to replay. A failure ends in a drawn broken-image bitmap
 * from showFallback.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.assistant.manager.AssetBitmapLoader;
import com.tencent.assistant.manager.ManagerRegistry;
import com.tencent.assistant.oem.superapp.activity.pictureprocessor.LoadingSpinnerView;
import com.tencent.assistant.thumbnail.ThumbnailManager;
import com.tencent.assistant.thumbnail.ThumbnailRequestListener;
import com.tencent.assistant.thumbnail.ThumbnailRequests.ThumbnailRequest;
import com.tencent.assistant.util.DensityUtils;
import com.tencent.assistant.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LoadingImageView extends LinearLayout implements
		ThumbnailRequestListener,
		com.tencent.assistant.oem.superapp.activity.pictureprocessor.LoadingSpinnerView.OnFrameDrawListener {
	ZoomImageView imageView;
	LoadingSpinnerView progressView;
	TextView statusText;
	private LayoutInflater inflater;
	private AssetBitmapLoader cacheManager;

	private boolean hasBitmap;
	private Bitmap bitmap;
	private String url;
	/**
	 * URLs that missed the cache. Entries are only ever added, so onCompleted keeps accepting a
	 * URL once it has been queued.
	 */
	private ArrayList<String> pendingUrls;
	private String fallbackUrl;
	private Context context;

	public LoadingImageView(Context context) {
		super(context);
		pendingUrls = new ArrayList<String>();
		this.context = context;
		cacheManager = new AssetBitmapLoader(context);

		initViews();
	}

	private void initViews() {
		inflater = LayoutInflater.from(getContext());

		buildLayout();

		createHandler();
	}

	/**
	 * Created in the constructor right after the views, so it exists before loadImage can register
	 * this view as a listener.
	 */
	Handler handler = null;

	private void createHandler() {
		handler = new LoadingHandler(this);
	}

	/**
	 * Drops results for any URL other than the current one, so a late reply for an earlier
	 * setImage cannot overwrite a newer picture. A null or recycled bitmap also leaves the view
	 * unchanged.
	 */
	final void onImageResult(ThumbnailRequest result) {
		if (result == null || !result.getUrl().equals(url)) {
			return;
		}

		bitmap = result.bitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		hasBitmap = true;
		imageView.setVisibility(View.VISIBLE);
		imageView.setBitmap(bitmap);

		progressView.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
	}

	Drawable leftNinePatch;
	Drawable rightNinePatch;

	@SuppressLint("NewApi")
	private void buildLayout() {
		RelativeLayout composite = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = null;

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		composite.setGravity(Gravity.CENTER_VERTICAL);
		composite.setLayoutParams(layoutParams);

		{
			imageView = new ZoomImageView(context);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			imageView.setMinimumHeight(DensityUtils.dpToPx(context, 200.0F));
			imageView.setMinimumWidth(DensityUtils.dpToPx(context, 200.0F));

			// Both scrollbar assets load through AssetBitmapLoader, and their callbacks install
			// the drawables on imageView when each load finishes.
			cacheManager.load("wb_scrollbar.9.png",
					new LeftNinePatchCallback(this));
			cacheManager.load("wb_scrollbar_wide.9.png",
					new RightNinePatchCallback(this));

			imageView.setOnClickListener(new ClickForwarder(this));
			imageView.setAnimationEndListener(animationListener);
			composite.addView(imageView, layoutParams);
		}

		{
			RelativeLayout loadingWidget = new RelativeLayout(context);
			RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			loadingWidget.setLayoutParams(widgetParams);
			widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			loadingWidget.setBackgroundDrawable(null);

			RelativeLayout.LayoutParams lp = null;

			{
				progressView = new LoadingSpinnerView(context);

				{
					lp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(
							context, 36.0F), DensityUtils.dpToPx(context, 36.0F));
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					lp.bottomMargin = DensityUtils.dpToPx(context, 6.0F);
					progressView.setId(100000002);
					// Each frame the spinner draws calls onFrameDrawn, which advances the
					// percentage text.
					progressView.setCallback(this);
					progressView.setVisibility(View.GONE);
					progressView.setIndeterminate(false);
				}

				loadingWidget.addView(progressView, lp);
			}

			{
				statusText = new TextView(context);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				textParams.bottomMargin = DensityUtils.dpToPx(context, 20.0F);
				textParams.addRule(RelativeLayout.BELOW, progressView.getId());
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				statusText
						.setMinimumWidth(DensityUtils.dpToPx(context, 40.0F));
				statusText.setPadding(DensityUtils.dpToPx(context, 4.0F),
						DensityUtils.dpToPx(context, 2.0F),
						DensityUtils.dpToPx(context, 4.0F),
						DensityUtils.dpToPx(context, 2.0F));
				statusText.setTextColor(0xffd6d6d6);
				statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 8.0F));
				statusText.getPaint().setFakeBoldText(true);
				statusText.setText("连接中");
				statusText.setVisibility(View.GONE);
				loadingWidget.addView(statusText, textParams);
			}

			composite.addView(loadingWidget, widgetParams);
		}

		addView(composite);
	}

	public void onResume() {

	}

	/**
	 * A null callback keeps the previous one, and a null url does nothing at all. Type 2 is passed
	 * straight to ThumbnailManager.
	 */
	public void setImage(final String url, ClickCallback callback) {
		if (callback != null) {
			clickCallback = callback;
		}
		if (url != null) {
			this.url = url;
			loadImage(this.url, null, 2);
		}
	}

	/**
	 * Same as the two-argument form, but also takes a fallback URL whose cached thumbnail is shown
	 * while the main image loads.
	 */
	public void setImage(final String url, String fallbackUrl,
			ClickCallback callback) {
		if (callback != null) {
			clickCallback = callback;
		}
		if (url != null) {
			this.url = url;
			this.fallbackUrl = fallbackUrl;
			loadImage(this.url, fallbackUrl, 2);
		}
	}

	public String getUrl() {
		return this.url;
	}

	public void onHide() {

	}

	public void onDestroy() {
		onHide();
	}

	/**
	 * Passing this view as the listener lets ThumbnailManager report later through onCompleted or
	 * onFailed. A null return marks the URL as pending and shows the spinner and the status text.
	 */
	private void loadImage(final String url, String fallbackUrl, int type) {
		bitmap = ThumbnailManager.getInstance().getThumbnail(url, type, this);
		if (bitmap != null) {
			hasBitmap = true;
			imageView.setBitmap(bitmap);
			progressView.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		} else {
			pendingUrls.add(url);
			progressView.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);

			if (fallbackUrl != null) {
				// The fallback is looked up with no listener, so only a bitmap returned right now
				// is used, and the spinner stays visible over it.
				Bitmap hasCachedBmp = ThumbnailManager.getInstance()
						.getThumbnail(fallbackUrl, type, null);
				if (hasCachedBmp != null) {
					imageView.setBitmap(hasCachedBmp);
					return;
				}
			}

			try {
				// Without a fallback image, a light gray background marks the empty area. Any
				// error here goes to ManagerRegistry instead of being thrown.
				imageView.setBackgroundColor(0xffeeeeee);
			} catch (Throwable t) {
				ManagerRegistry.getInstance().onError();
			}
		}
	}

	ClickCallback clickCallback;
	/**
	 * True from setColors until AnimationEndListener clears it. While it is set, thumbnail
	 * outcomes are parked instead of posted.
	 */
	boolean animating = false;

	public interface ClickCallback {
		public void onClick();
	}

	/**
	 * Sizes the broken-image bitmap to the view's current size. If either dimension is zero or
	 * less, createBrokenBitmap returns null, and setBitmap receives null.
	 */
	public void showFallback() {
		imageView.setBitmap(createBrokenBitmap(imageView.getViewWidth(),
				imageView.getViewHeight()));
		progressView.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
	}

	private float maxProgress = 90;
	private float currentProgress = 50;

	/**
	 * Fake progress that starts at 50. Each frame adds a random step in [0, 0.57), which is kept
	 * only while the sum stays under maxProgress + 10 = 100. For example, from 99.8 a step of 0.3
	 * is dropped, and the label reads 99.8%.
	 */
	@Override
	public void onFrameDrawn() {
		if (currentProgress < 0 || maxProgress < 0) {
			return;
		}
		float newIncrease = (float) (Math.random() * 0.57);
		if (currentProgress + newIncrease < maxProgress + 10
				&& currentProgress < 100) {
			currentProgress += newIncrease;
		}
		currentProgress = currentProgress < 99.99F ? currentProgress : 99.99F;
		statusText.setText(String.format("%.1f", currentProgress) + "%");
	}

	/**
	 * Starts the target-rect animation on imageView and sets animating, so thumbnail outcomes wait
	 * for AnimationEndListener.
	 */
	public void setColors(int[] colors) {
		animating = true;
		imageView.setTargetRect(colors);
	}

	public void setOutlineColors(int[] colors) {
		imageView.setTargetRectSilently(colors);
	}

	/**
	 * Animation
	 */
	private Animation.AnimationListener animationListener = new AnimationEndListener(this);

	/**
	 * Returns false when there is no image view; otherwise returns what playExitAnimation reports.
	 * The given listener goes to playExitAnimation, not to setAnimationEndListener.
	 */
	public boolean startAnimation(Animation.AnimationListener animationListener) {
		if (imageView != null) {
			return imageView.playExitAnimation(animationListener);
		}
		return false;
	}

	/**
	 * Only the latest parked outcome is kept: a second result during one animation replaces the
	 * first.
	 */
	ThumbnailRequest pendingResult = null;
	boolean pendingRefresh = false;

	/**
	 * Accepts any pending URL, even one replaced by a later setImage, because onImageResult then
	 * filters by the current url.
	 */
	@Override
	public void onCompleted(ThumbnailRequest result) {
		if (pendingUrls.contains(result.getUrl())) {
			if (animating) {
				pendingResult = result;
			} else {
				handler.obtainMessage(0, result).sendToTarget();
			}
		}
	}

	@Override
	public void onFailed(ThumbnailRequest request) {
		// Unlike onCompleted, a failure must also match the current url, so an old failed request
		// cannot replace a newer picture with the broken image.
		if (pendingUrls.contains(request.getUrl()) && request.getUrl().equals(url)) {
			if (animating) {
				pendingRefresh = true;
			} else {
				handler.sendEmptyMessageDelayed(1, 0);
			}
		}
	}

	/**
	 * Builds a bitmap as wide as the target, with the broken-picture asset centered above the
	 * failure text. Returns null for a non-positive size, for an asset that fails to load, or for
	 * any error while allocating the bitmap.
	 */
	private Bitmap createBrokenBitmap(int targetWidth, int targetHeigth) {
		Bitmap proccessedBmp = null;
		if (targetWidth <= 0 || targetHeigth <= 0) {
			return null;
		}
		AssetManager assetManager = context.getAssets();

		Bitmap brokenBmp = null;
		InputStream inputStream = null;

		int orignalWidth = 0;
		int orignalHeight = 0;

		try {
			try {
				inputStream = assetManager.open("appdetail_picbreak.png");
				brokenBmp = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (IOException e) {
				IoUtils.closeQuietly(inputStream);
			}

			if (brokenBmp == null) {
				return null;
			}

			orignalWidth = brokenBmp.getWidth();
			orignalHeight = brokenBmp.getHeight();
			// The passed height is replaced, and the integer division happens first. A 720-wide
			// target with a 200x160 icon gives 720/200 = 3, times 160 = 480, plus 100 = 580. A
			// target narrower than the icon gives a height of 100.
			int targetWidthParam = targetWidth;
			// the canvas height follows the icon and leaves 100px for the text
			targetHeigth = targetWidthParam / orignalWidth
					* orignalHeight + 100;
			proccessedBmp = Bitmap.createBitmap(targetWidthParam,
					targetHeigth, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			ManagerRegistry.getInstance().onError();
		}

		if (proccessedBmp != null) {
			Canvas canvas = new Canvas(proccessedBmp);
			// draw broken bitmap icon
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The icon is centered in the area above the last 100px. With the numbers above, x =
			// (720-200)/2 = 260 and y = (580-160-100)/2 = 160.
			canvas.drawBitmap(brokenBmp, (targetWidth - orignalWidth) / 2,
					(targetHeigth - orignalHeight - 100) / 2, paint);

			// draw text
			String text = "图片加载失败";
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(35);
			textPaint.setColor(0xffffffff);
			Rect bound = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bound);
			int textHeight = bound.bottom - bound.top;
			// The text is centered at half the width, with its baseline at (160+580+100)/2 = 420
			// for those numbers, raised by half the text height.
			canvas.drawText(text, targetWidth / 2,
					(orignalHeight + targetHeigth + 100) / 2 - textHeight / 2,
					textPaint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

			return proccessedBmp;
		}
		return null;
	}

}
