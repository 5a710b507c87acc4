package com.tencent.assistant.oem.superapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.tencent.assistant.oem.superapp.activity.pictureprocessor.ShowPictureActivity;
import com.tencent.assistant.oem.superapp.picture.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the picture viewer: one LoadingImageView per URL, showing the page's thumbnail (when
 * given) until the picture is loaded. A tap on a picture asks to close the viewer. The picture the
 * viewer was opened on may carry the rect of its thumbnail on the calling page ("imagePos"): it
 * then grows from that rect and shrinks back into it on close.
 */
public class PictureAdapter extends PagerAdapter {

	public interface OnRequestFinishListener {
		void onRequestFinish();
	}

	private final ShowPictureActivity activity;
	private final ArrayList<String> urls = new ArrayList<String>();
	private final List<String> thumbnails = new ArrayList<String>();
	private ArrayList<int[]> imagePositions = new ArrayList<int[]>();
	private final SparseArray<LoadingImageView> pages = new SparseArray<LoadingImageView>();
	private int startPosition = 0;
	private int currentPosition = 0;
	private OnRequestFinishListener finishListener;

	public PictureAdapter(ShowPictureActivity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<String> urls, List<String> thumbnails) {
		this.urls.clear();
		if (urls != null) {
			this.urls.addAll(urls);
		}
		this.thumbnails.clear();
		if (thumbnails != null) {
			this.thumbnails.addAll(thumbnails);
		}
		notifyDataSetChanged();
	}

	public void setImagePositions(ArrayList<int[]> positions) {
		imagePositions = positions != null ? positions : new ArrayList<int[]>();
	}

	public void setStartPosition(int position) {
		startPosition = position;
		currentPosition = position;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	public void setOnRequestFinishListener(OnRequestFinishListener listener) {
		finishListener = listener;
	}

	public String getUrl(int position) {
		return position >= 0 && position < urls.size() ? urls.get(position) : null;
	}

	/** The thumbnail rect of the picture the viewer was opened on; null for the others. */
	private int[] rectOf(int position) {
		if (position != startPosition || imagePositions.isEmpty()) {
			return null;
		}
		int[] rect = imagePositions.get(0);
		return rect != null && rect.length >= 4 ? rect : null;
	}

	/**
	 * Starts the shrink back into the thumbnail when the page has one; the activity finishes at
	 * the animation's end. False when there is none (the caller finishes at once).
	 */
	public boolean handleFinish(Activity activity, int position) {
		int[] rect = rectOf(position);
		LoadingImageView page = pages.get(position);
		if (rect == null || page == null || !(activity instanceof Animation.AnimationListener)) {
			return false;
		}
		page.setOutlineColors(rect);
		return page.startAnimation((Animation.AnimationListener) activity);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LoadingImageView page = new LoadingImageView(activity);
		int[] rect = rectOf(position);
		if (rect != null && position == currentPosition) {
			page.setColors(rect);
		}
		String thumbnail = position < thumbnails.size() ? thumbnails.get(position) : null;
		page.setImage(urls.get(position), thumbnail, new LoadingImageView.ClickCallback() {
			@Override
			public void onClick() {
				if (finishListener != null) {
					finishListener.onRequestFinish();
				}
			}
		});
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pages.put(position, page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LoadingImageView page = (LoadingImageView) object;
		page.onHide();
		container.removeView(page);
		pages.remove(position);
	}
}
