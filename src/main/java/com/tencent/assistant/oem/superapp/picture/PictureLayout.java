/*
 * Builds one RelativeLayout tree holding a placeholder view, a full-size ScrollIndicatorPager and
 * a DotIndicator, and exposes all three as public fields for the caller to fill. The constructor
 * runs initViews once. The dot row is positioned against the pager through the pager's fixed id,
 * so the dots sit over the bottom of the pager.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.assistant.manager.AssetBitmapLoader;
import com.tencent.assistant.util.DensityUtils;

public class PictureLayout extends RelativeLayout {

	public PictureLayout(Context context) {
		super(context);
		this.context = context;
		initViews(context);

	}
		private AssetBitmapLoader cacheManager;

	private Context context;
	/**
	 * Holds the ScrollIndicatorPager, whose fixed id 100000001 anchors the dot row.
	 */
	public ScrollIndicatorPager progressView;
	public DotIndicator dotIndicator;
	public View placeholderView;

	@SuppressLint("NewApi")
	public void initViews(Context context) {
		cacheManager = new AssetBitmapLoader(context);
		RelativeLayout composite = null;
		RelativeLayout.LayoutParams layoutParams = null;

		{
			composite = new RelativeLayout(context);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			composite.setLayoutParams(layoutParams);

			{
				// create a view to occupy the viewport.
				placeholderView = new View(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.LEFT_OF);
				composite.addView(placeholderView, params);
			}

			RelativeLayout loadingWidget = new RelativeLayout(context);
			RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			loadingWidget.setLayoutParams(parentParams);
			loadingWidget.setBackgroundDrawable(null);

			{
				progressView = new ScrollIndicatorPager(context);
				RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				childParams.addRule(CENTER_IN_PARENT, TRUE);
				progressView.setMinimumHeight(DensityUtils.dpToPx(context, 200.0F));
				progressView.setMinimumWidth(DensityUtils.dpToPx(context, 200.0F));
				progressView.setId(100000001);
				// 0xa52a2a has a zero alpha byte, so this background is fully transparent.
				progressView.setBackgroundColor(0xa52a2a);
				loadingWidget.addView(progressView, childParams);
			}

			{
				dotIndicator = new DotIndicator(context);
				RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				childParams.addRule(CENTER_HORIZONTAL, TRUE);
				childParams.bottomMargin = DensityUtils.dpToPx(context, 20.0F);
				// ALIGN_BOTTOM to the pager's id plus the 20dp bottom margin keeps the dots 20dp
				// above the pager's bottom edge, centered horizontally.
				childParams.addRule(ALIGN_BOTTOM, 100000001);
				// Like the pager's color, 0x006400 has zero alpha and draws nothing.
				dotIndicator.setBackgroundColor(0x006400);
				loadingWidget.addView(dotIndicator, childParams);
			}

			composite.addView(loadingWidget, parentParams);
		}

		addView(composite);
	}
}
