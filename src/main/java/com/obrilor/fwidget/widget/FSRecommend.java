/*
 * Shows one checkbox row per entity and a button that hands back the entities currently ticked.
 * Each init call inflates one row per entity, asks the load callback for the row's name,
 * description and first tick state, and appends the row to the container. The ticked list starts
 * with the entities the callback marks as checked, and each box's change listener then keeps it in
 * step. The button passes that same list to the click listener.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FSRecommend<T> extends LinearLayout {

	//---------------------------------------------------------- View
	private TextView mMark = null;
	private LinearLayout mAdHome = null;
	private Button mButton = null;

	//---------------------------------------------------------- 属性
	private List<T> mCheckedEntitys = new ArrayList<T>();

	public FSRecommend(Context context) {
		super(context);
		initialize(null);
	}

	public FSRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	@SuppressLint("NewApi")
	public FSRecommend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	private void initialize(AttributeSet attrs) {
		initView();
		initAttrs(attrs);
	}

	private void initView() {
		inflate(getContext(), R.layout.widget_recommend, this);
		mMark = (TextView) findViewById(R.id.recommend_mark);
		mAdHome = (LinearLayout) findViewById(R.id.recommend_adhome);
		mButton = (Button) findViewById(R.id.recommend_button);
	}

	private void initAttrs(AttributeSet attrs) {

	}

	/**
	 * A null or empty list clears the ticked list and adds no rows. Rows from earlier init calls
	 * stay either way, and each call appends more.
	 */
	public FSRecommend<T> init(List<T> list, OnRecommendLoadCallBack<T> callBack) {
		if (list == null || list.size() <= 0) {
			onDestory();
			return this;
		}
		for (T t : list) {
			View view = load(t, callBack);
			if (view != null) {
				mAdHome.addView(view);
			}
		}
		return this;
	}

	/**
	 * Single-entity form of init, with the same null handling.
	 */
	public FSRecommend<T> init(T entity, OnRecommendLoadCallBack<T> callBack) {
		if (entity == null) {
			onDestory();
			return this;
		}
		View view = load(entity, callBack);
		if (view != null) {
			mAdHome.addView(view);
		}
		return this;
	}

	@SuppressLint("InflateParams")
	private View load(T entity, OnRecommendLoadCallBack<T> callBack) {
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.view_recommend, null, false);
		CheckBox box = (CheckBox) view.findViewById(R.id.recommend_checkbox);
		TextView name = (TextView) view.findViewById(R.id.recommend_name);
		TextView desc = (TextView) view.findViewById(R.id.recommend_desc);
		box.setTag(entity);

		// The first tick is recorded here directly; setChecked runs before the change listener is
		// attached, so it fires no callback.
		boolean checked = callBack.checked(entity);
		if(checked){
			mCheckedEntitys.add(entity);
		}
		box.setChecked(checked);

		box.setOnCheckedChangeListener(getOnCheckedChangeListener());
		name.setText(callBack.getName(entity));
		desc.setText(callBack.getDesc(entity));
		resetCheckBox(box, name);
		return view;
	}

	private void resetCheckBox(CheckBox box, TextView name){
		Utils.measureView(box);
		Utils.measureView(name);
		int heightName = name.getMeasuredHeight();
		int heightBox = box.getMeasuredHeight();
		// Centers the box against the name by setting its top margin to half the height
		// difference. Name 60 and box 40 give 10; a taller box gives a negative margin; integer
		// division truncates, so 45 against 40 gives 2.
		int top = (heightName - heightBox) / 2;
		LayoutParams params = new LayoutParams(box.getLayoutParams());
		params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin);
		box.setLayoutParams(params);
	}

	private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
		return new CompoundButton.OnCheckedChangeListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Object obj = buttonView.getTag();
				try {
					// Removing first, then adding only when checked, keeps one entry per toggle.
					// remove drops only the first equal entry, so an entity loaded twice can
					// appear twice.
					mCheckedEntitys.remove(obj);
					if (isChecked) {
						mCheckedEntitys.add((T) obj);
					}
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Clears only the ticked list; rows and box states stay, so ticked boxes no longer match the
	 * list until they are toggled.
	 */
	public void onDestory() {
		try {
			mCheckedEntitys.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Each call replaces the button's handler; listener is used on click, so it must be non-null.
	 */
	public void setOnRecommendClickListener(final OnRecommendClickListener<T> listener) {
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(mCheckedEntitys);
			}
		});
	}

	public static interface OnRecommendClickListener<T> {
		public void onClick(List<T> list);
	}

	/**
	 * Queried once per entity as its row is built, in the order checked, getName, getDesc.
	 */
	public static interface OnRecommendLoadCallBack<T> {

		public boolean checked(T entity);

		public String getName(T entity);

		public String getDesc(T entity);
	}
}
