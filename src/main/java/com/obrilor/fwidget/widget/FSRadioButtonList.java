/*
 * Builds a RadioGroup holding one RadioButton per element of a data list, and reports selection
 * changes as old and new data elements instead of view ids. init stores the callback that supplies
 * each button's layout and text, then rebuilds the children. Each button id is mCurrentMinId plus
 * the element's list index, so ids and positions convert by adding or subtracting that base. The
 * group listens to itself and forwards changes to an optional OnRadioBtnCheckedChangeListener.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;
import java.util.List;

public class FSRadioButtonList<T> extends RadioGroup implements
		RadioGroup.OnCheckedChangeListener {
	private LayoutInflater mInflater = null;
	private RadioBtnListCallBack<T> mCallBack = null;
	private OnRadioBtnCheckedChangeListener<T> mBtnCheckedChangeListener = null;
	private List<T> mBtnData = new ArrayList<T>();
	private T mCurrentBtnData = null;
	/**
	 * Button width in pixels. It starts as 54dip converted by FSScreen.dip2px and can be replaced
	 * by the first styleable attribute or by setRadiobtnWidth. It affects only buttons built
	 * afterwards.
	 */
	private int mRadiobtnWidth = 0;
	private boolean showDivider = false;
	/**
	 * Base for button ids. It grows by the old child count on every rebuild, dividers included.
	 * With three items and dividers shown, the first build uses ids 0 to 2 and the next build
	 * starts at 5.
	 */
	private int mCurrentMinId = 0;

	public FSRadioButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initiaize(attrs);
	}

	public FSRadioButtonList(Context context) {
		super(context);
		initiaize(null);
	}

	private void initiaize(AttributeSet attrs) {
		mInflater = LayoutInflater.from(getContext());
		mRadiobtnWidth = FSScreen.dip2px(getContext(), 54);
		initListener();
		initAttrs(attrs);
	}

	private void initListener() {
		setOnCheckedChangeListener(this);
	}

	private void initAttrs(AttributeSet attrs) {
		if (null != attrs) {
			TypedArray typeds = getContext().obtainStyledAttributes(attrs,
					R.styleable.FSRadioBtnList);

			if (typeds.hasValue(0)) {
				int defaultWidth = typeds.getDimensionPixelSize(
						0, mRadiobtnWidth);
				setRadiobtnWidth(defaultWidth);
			}

			typeds.recycle();
		}
	}

	public void setRadiobtnWidth(int radiobtnWidth) {
		this.mRadiobtnWidth = radiobtnWidth;
	}

	/**
	 * The callback must be non-null, because addButton asks it for every layout and text. Call
	 * setShowDivider before this, since dividers are added only during the rebuild.
	 */
	public FSRadioButtonList<T> init(List<T> list, RadioBtnListCallBack<T> call) {
		this.mCallBack = call;
		addButtons(list);
		return this;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	private void addButtons(List<T> list) {
		// 新按钮的id接在旧子视图之后，避免与旧id重复
		mCurrentMinId += getChildCount();
		removeAllViews();
		mBtnData.clear();
		mBtnData.addAll(list);

		// 添加按钮
		int size = mBtnData.size();
		for (int i = 0; i < size; i++) {
			addButton(mBtnData.get(i), getBtnId(i));
			if (i < size - 1) {
				addDivider();
			}
		}
	}

	private int addButton(T data, int id) {
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				mRadiobtnWidth, LayoutParams.MATCH_PARENT);
		// A layout id of 0 from the callback selects the default button layout. Whatever gets
		// inflated must be a RadioButton, or the cast throws.
		int layout = mCallBack.getBtnLayout(data);
		if (layout == 0) {
			layout = R.layout.view_radiobtn_buttton;
		}
		RadioButton radiobutton = (RadioButton) mInflater.inflate(layout, null);
		radiobutton.setId(id);
		radiobutton.setText(mCallBack.getBtnText(data));
		radiobutton.setLayoutParams(layoutParams);
		addView(radiobutton);
		return radiobutton.getId();
	}

	private void addDivider() {
		if (showDivider) {
			RadioGroup.LayoutParams divider = new RadioGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (getOrientation() == HORIZONTAL) {
				divider.width = 1;
			} else {
				divider.height = 1;
			}
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(divider);
			tv.setBackgroundResource(R.drawable.color_divider_radbtnlist);
			addView(tv);
		}
	}

	@Override
	public void check(int id) {
		// The argument is a list position, not a view id. With base 5, position 2 checks id 7, and
		// onCheckedChanged turns 7 back into index 2. A value of -1 passes through unchanged and
		// clears the selection.
		super.check(id == -1 ? -1 : getBtnId(id));
	}

	/**
	 * 选中与data对应的按钮，不通知选中变化监听
	 */
	public void resetCheck(T data) {
		if (null != data) {
			// check会回调onCheckedChanged方法，所以先移除监听
			setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) null);

			for (int i = 0; i < mBtnData.size(); i++) {
				// Matching is by reference, so an equal but distinct object selects nothing.
				// Because this group's own handler is detached, mCurrentBtnData does not follow
				// this change.
				if (mBtnData.get(i) == data) {
					check(i);
					break;
				}
			}

			setOnCheckedChangeListener(this);
		}
	}

	public void setOnCheckedChangeListener(
			OnRadioBtnCheckedChangeListener<T> listener) {
		this.mBtnCheckedChangeListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tracking of the current data runs only while an outer listener is set. A cleared
		// selection resets it without notifying the listener.
		if (null != mBtnCheckedChangeListener) {
			if (checkedId == -1) {
				mCurrentBtnData = null;
				return;
			}
			T dataTemp = mCurrentBtnData;
			mCurrentBtnData = mBtnData.get(getEntityPosition(checkedId));
			mBtnCheckedChangeListener.onCheckedChanged(dataTemp,
					mCurrentBtnData);
		}
	}

	private int getBtnId(int index) {
		return mCurrentMinId + index;
	}

	private int getEntityPosition(int checkedId) {
		return checkedId - mCurrentMinId;
	}

	public interface RadioBtnListCallBack<T> {
		public int getBtnLayout(T data);

		public String getBtnText(T data);
	}

	public interface OnRadioBtnCheckedChangeListener<T> {
		public void onCheckedChanged(T oldCheckData, T newCheckData);
	}
}
