/*
 * Shows a title and a description that can be collapsed to one ellipsized line or expanded to the
 * full fragment height, switched by an arrow image. The number of lines is estimated by measuring
 * the text's pixel width with a Paint and dividing it by the width available inside the
 * description view. The views are bound in onActivityCreated, so setExpandable and setDescription
 * must not be called before that. A retry forwards message code 5 to the handler given through
 * setMessageHandler.
 */
package com.obrilor.video.pad.aggregate;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.FragmentMsgHandler;
import com.obrilor.video.pad.utils.FSMediaConstant;

public class AggDescriptionFragment extends Fragment implements View.OnClickListener, FSErrorView.OnRetryClick {
	private TextView mTitle, mDescription;
	private ImageView mExpandBtn;
	/**
	 * True while the description is shown at full height; onClick reads it to switch to the
	 * opposite state.
	 */
	private boolean mIsExpand = false;
	private FragmentMsgHandler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_agg_description, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setListener();
		setData();
	}

	/**
	 * Passing true collapses the root view to the collapse height with one ellipsized line, and
	 * shows the arrow only when the estimate is above one line. When the estimate is one line or
	 * less, the arrow's visibility and mIsExpand keep their earlier values. Passing false always
	 * hides the arrow and restores the full height.
	 */
	public void setExpandable(boolean flag) {
		int count = 0;
		count = calculateTextLines(mDescription.getText().toString());

		if (flag) {
			this.getView().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.agg_desc_fragment_collapse_height);
			mDescription.setSingleLine(true);
			mDescription.setEllipsize(TextUtils.TruncateAt.END);
			if (count > 1) {
				mExpandBtn.setVisibility(View.VISIBLE);
				mIsExpand = false;
				mExpandBtn.setImageResource(R.drawable.jiantou2);
			}
		} else {
			mExpandBtn.setVisibility(View.GONE);
			mDescription.setSingleLine(false);
			this.getView().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.agg_main_fragment_height);
			mIsExpand = true;
			mExpandBtn.setImageResource(R.drawable.jiantou1);
		}
	}

	private void setData() {

	}

	private void setListener() {
		mExpandBtn.setOnClickListener(this);
	}

	private void initView() {
		mTitle = (TextView) this.getView().findViewById(R.id.title);
		mDescription = (TextView) this.getView().findViewById(R.id.description);
		// Turning off horizontal scrolling lets the text wrap, and the scrolling movement method
		// lets expanded text scroll vertically; onClick resets that scroll.
		mDescription.setHorizontallyScrolling(false);
		mDescription.setMovementMethod(new ScrollingMovementMethod());
		mExpandBtn = (ImageView) this.getView().findViewById(R.id.expand_btn);
	}

	private void setViewDimen() {
		// 设置屏幕的自适应因子与窗口的宽高值
		FSMediaConstant.obtainDisplayMetrics(getActivity());

		// title字号设置
		float titleFontSize2 = 18 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		float titleFontSize1 = 26 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;

		mTitle.setTextSize(titleFontSize1);
		mDescription.setTextSize(titleFontSize2);

	}

	/**
	 * With one estimated line or less the arrow is hidden. Otherwise the text is allowed to wrap,
	 * but the arrow's visibility is left as it was.
	 */
	public void setDescription(String description) {
		mDescription.setText(description);
		int count = calculateTextLines(description);
		if(count <= 1){
			mExpandBtn.setVisibility(View.GONE);
			mDescription.setSingleLine(true);
		}else{
			mDescription.setSingleLine(false);
		}
	}

	/**
	 * Example: text measured at 1000 px, view width 420 and margin 10 give desW = 420 - 20 = 400,
	 * and ceil(1000 / 400.0) = 3 lines. An empty string measures 0 wide and yields 0, which
	 * callers treat the same as one line.
	 */
	private int calculateTextLines(String description) {
		Rect rect = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.agg_desc_content_size));
		paint.getTextBounds(description, 0, description.length(), rect);
		int length = (int) Math.ceil(rect.width());
		int desW = mDescription.getWidth() - getResources().getDimensionPixelSize(R.dimen.agg_desc_left_right_margin) * 2;
		return (int) Math.ceil((double) length / (double) desW);
	}

	public void setMessageHandler(FragmentMsgHandler handler) {
		this.mHandler = handler;
	}

	@Override
	public void retry(FSErrorView view) {
		// Sends code 5 with no payload; mHandler has to be set before a retry happens.
		mHandler.handleMsg(5, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.expand_btn:
				if (mIsExpand) {
					mIsExpand = false;
					mExpandBtn.setImageResource(R.drawable.jiantou2);
					mDescription.setSingleLine(true);
					mDescription.setEllipsize(TextUtils.TruncateAt.END);
					this.getView().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.agg_desc_fragment_collapse_height);
				} else {
					mIsExpand = true;
					mExpandBtn.setImageResource(R.drawable.jiantou1);
					mDescription.setSingleLine(false);
					mDescription.setEllipsize(null);
					this.getView().getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.agg_main_fragment_height);
				}
				// Scrolls back to the top so the text starts from its first line after each
				// switch.
				mDescription.scrollTo(0, 0);
				break;
		}
	}

}
