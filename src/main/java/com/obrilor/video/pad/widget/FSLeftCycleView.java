/*
 * Shows a gallery of items that scrolls without end beside a panel of three description text
 * views, with a group of radio buttons as a position index. The private adapter reports a huge
 * virtual count and wraps positions modulo the real item count. Each gallery selection is reduced
 * to a real index, which highlights one index button and is handed to the item-selected listener
 * to fill the text views. Auto scroll runs on a Handler loop: each AUTO_SCROLL message posts the
 * next one and steps the gallery, and releasing a touch restarts the loop with a longer first
 * delay. init must run before any add or reload method, and onDestroy stops the loop and drops the
 * adapter.
 */
package com.obrilor.video.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.adapter.FSRefreshAdapterCallBack;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class FSLeftCycleView<T> extends FrameLayout implements AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {

	/**
	 * Real index of the most recent gallery selection, already reduced modulo the item count;
	 * onItemClick falls back to it when there are no items.
	 */
	public int mPosition;
	private View mBaseView = null;
	public ObrilorGallery mSlideDataHome = null;

	private FSCycleAdapter<T> mCycleAdapter = null;
	private AdapterView.OnItemClickListener mItemClickListener = null;
	private RadioGroup mSlideIndex = null;
	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = null;
	/**
	 * Pixel width and height of each index button. initResources sets it from FOCUS_RADIO_WIDTH,
	 * and the XML index size or setIndexSize can replace it.
	 */
	private int mSlideIndexButSize = 0;
	public Context mContext;

	private final int AUTO_SCROLL = 100;
	/**
	 * Base auto-scroll delay in milliseconds. A restart waits this times OVERTIME_CARDINAL_NUMBER,
	 * so 6000 ms pass before the first step and then 3000 ms between steps.
	 */
	private int AUTO_SCROLL_TIME = 3000;
	private final int OVERTIME_CARDINAL_NUMBER = 2;

	/**
	 * Built with the no-argument constructor, so its messages run on the looper of the thread that
	 * creates the view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick first reposts itself with the short delay, which keeps the loop alive. It
			// then turns off the gallery's sound effects before feeding it key code 22 with a null
			// event, so the timed step plays no click.
			case AUTO_SCROLL:
				removeAutoScrollMsg();
				sendAutoScrollMsg(false);
				mSlideDataHome.setSoundEffectsEnabled(false);
				mSlideDataHome.onKeyDown(22, null);
				break;

			default:
				break;
			}
		}
	};
	public TextView mMainTopDescTitle;
	public TextView mMainTopDescUpdata;
	public TextView mMainTopDescAword;

	private LinearLayout mDescLayout;

	public FSLeftCycleView(Context context) {
		super(context);
		this.mContext = context;
		initialize(null);
	}

	public FSLeftCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initialize(attrs);
	}

	public FSLeftCycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initialize(attrs);
	}

	/**
	 * Order matters: the views must be found before initResources sizes them, and XML attributes
	 * are applied last so they override the computed heights.
	 */
	private void initialize(AttributeSet attrs) {
		initView();
		initResources();
		initFromAttributes(attrs);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_left_cycle, this, true);
		mSlideDataHome = (ObrilorGallery) findViewById(R.id.left_cycle_gallery);
		// The gallery height is fixed from FOCUS_VIEW_HEIGHT; any XML height reaches only
		// mBaseView.
		mSlideDataHome.getLayoutParams().height = FSChannelDimens.FOCUS_VIEW_HEIGHT;
		mSlideIndex = (RadioGroup) findViewById(R.id.left_cycle_radiogroup);
		mBaseView = findViewById(R.id.left_cycle_base);
		mDescLayout = (LinearLayout) findViewById(R.id.main_top_desc_layout);
		mMainTopDescTitle = (TextView) findViewById(R.id.main_top_desc_title);
		mMainTopDescUpdata = (TextView) findViewById(R.id.main_top_desc_updata);
		mMainTopDescAword = (TextView) findViewById(R.id.main_top_desc_aword);
		initViewListener();
	}

	private void initResources() {
		// The description panel fills the screen width left over beside the gallery and matches
		// its height. For example, a panel 400 px wide gets 50 px of padding on each side.
		int descLayoutWidth = FSChannelDimens.SCREEN_WIDTH - FSChannelDimens.FOCUS_VIEW_WIDTH;
		int descLayoutHeight = FSChannelDimens.FOCUS_VIEW_HEIGHT;
		mBaseView.getLayoutParams().height = descLayoutHeight;

		mDescLayout.getLayoutParams().width = descLayoutWidth;
		mDescLayout.getLayoutParams().height = descLayoutHeight;
		mDescLayout.setPadding(descLayoutWidth / 8, 0, descLayoutWidth / 8, 0);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Top margins scale with the panel height: a fifth for mMainTopDescTitle, a sixtieth for
		// mMainTopDescUpdata and a tenth for mMainTopDescAword.
		params.setMargins(0, descLayoutHeight / 5, 0, 0);
		mMainTopDescTitle.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, descLayoutHeight / 60, 0, 0);
		mMainTopDescUpdata.setLayoutParams(params);

		// This is computed before the index padding below, because that padding depends on it.
		mSlideIndexButSize = FSScreen.dip2px(getContext(), FSChannelDimens.FOCUS_RADIO_WIDTH);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, descLayoutHeight / 10, 0, 0);
		mMainTopDescAword.setLayoutParams(params);

		if (FSChannelDimens.IS_ADJUST) {
			mMainTopDescTitle.setTextSize(FSChannelDimens.TEXT_SIZE_MAX_BIG);
			mMainTopDescUpdata.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			mMainTopDescAword.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
		}
		// The top padding pushes the index buttons down so they sit 5 dp above the bottom of the
		// panel height, with 26 dp kept clear on the right.
		mSlideIndex.setPadding(0, descLayoutHeight - mSlideIndexButSize - FSScreen.dip2px(getContext(), 5),
				FSScreen.dip2px(getContext(), 26), 0);
	}

	/**
	 * Hiding also collapses mBaseView to zero height. Showing restores FOCUS_VIEW_HEIGHT, not any
	 * height set from XML or by setHeightPx.
	 */
	public void setViewShow(boolean isShow) {
		if (isShow) {
			int descLayoutHeight = FSChannelDimens.FOCUS_VIEW_HEIGHT;
			mBaseView.getLayoutParams().height = descLayoutHeight;
			setVisibility(VISIBLE);
		} else {
			mBaseView.getLayoutParams().height = 0;
			setVisibility(GONE);
		}
	}

	private void initFromAttributes(AttributeSet attrs) {
		if (attrs != null) {
			// Replaces mBaseView's params, and with them the height set in initResources, with
			// params built from this view's own XML attributes.
			mBaseView.setLayoutParams(generateLayoutParams(attrs));
			TypedArray typeds = getContext().obtainStyledAttributes(attrs, R.styleable.FSCycle);
			int count = typeds.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = typeds.getIndex(i);
				// The cases are indices into the FSCycle styleable array. getIndex yields only
				// attributes present in the XML, so the dp defaults are fallbacks for values that
				// cannot be resolved as dimensions.
				switch (attr) {
				case 0:
					int height = typeds.getDimensionPixelSize(attr, FSScreen.dip2px(getContext(), 160));
					setHeightPx(height);
					break;

				case 1:
					int size = typeds.getDimensionPixelSize(attr, FSScreen.dip2px(getContext(), 16));
					setIndexSize(size);
					break;

				case 2:
					int gravity = typeds.getInt(attr, 5);
					setIndexGravityByXml(gravity);
					break;

				}
			}

			// Recycling returns the TypedArray to the framework; it must not be read after this.
			typeds.recycle();
		}
	}

	public void setHeightPx(int height) {
		ViewGroup.LayoutParams params = mBaseView.getLayoutParams();
		params.height = height;
		mBaseView.setLayoutParams(params);
	}

	/**
	 * Only buttons that already exist get the new width here. Buttons created later by
	 * resetSlideIndex take their size from mSlideIndexButSize.
	 */
	public void setIndexSize(int size) {
		mSlideIndexButSize = size;
		if (mSlideIndex != null) {
			int count = mSlideIndex.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					RadioButton rb = (RadioButton) mSlideIndex.getChildAt(i);
					setRdBtnSize(rb);
				}
			}
		}
	}

	/**
	 * XML values 0, 1 and 2 become left, center and right. Any other value, including the default
	 * 5, is passed to setGravity unchanged.
	 */
	private void setIndexGravityByXml(int gravity) {
		switch (gravity) {
		case 0:
			gravity = Gravity.LEFT;
			break;
		case 1:
			gravity = Gravity.CENTER;
			break;
		case 2:
			gravity = Gravity.RIGHT;
			break;

		}
		setIndexGravity(gravity);
	}

	public void setIndexGravity(int gravity) {
		mSlideIndex.setGravity(gravity);
	}

	/**
	 * A non-null context must be a MainActivity, since its mViewPager is handed to the gallery.
	 * This view registers itself as the gallery's click, selection and touch listener and as the
	 * index group's checked listener.
	 */
	private void initViewListener() {
		if (mContext != null) {
			mSlideDataHome.setmPager(((MainActivity) mContext).mViewPager);
		}
		mSlideDataHome.setOnItemClickListener(this);
		mSlideIndex.setOnCheckedChangeListener(this);
		mSlideDataHome.setOnItemSelectedListener(this);
		mSlideDataHome.setOnTouchListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mItemClickListener != null) {
			// The real item index of the clicked position is forwarded, not the virtual gallery position.
			int count = getCount();
			// With 4 items, virtual position 10 is forwarded as 2; with no items, the last stored
			// mPosition is sent.
			mItemClickListener.onItemClick(parent, view, count > 0 ? position % count : mPosition, id);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (mCheckedChangeListener != null) {
			mCheckedChangeListener.onCheckedChanged(group, checkedId);
		}
	}

	public void init(List<T> items, FSBaseAdapter.OnItemLoadingView<T> loadingView) {
		init(items, loadingView, false);
	}

	/**
	 * Each call replaces the adapter, fades unselected gallery items to 20% opacity and rebuilds
	 * the index. Rebuilding also moves the gallery back to the first item.
	 */
	public void init(List<T> items, FSBaseAdapter.OnItemLoadingView<T> loadingView, boolean startAutoScroll) {
		mCycleAdapter = new FSCycleAdapter<T>(items, loadingView);
		mSlideDataHome.setAdapter(mCycleAdapter);
		mSlideDataHome.setUnselectedAlpha(0.2f);
		resetSlideIndex();
		if (startAutoScroll) {
			startAutoScroll();
		}
	}

	/**
	 * These mutators need init to have created the adapter. Each one rebuilds the index
	 * afterwards, so the button count matches the items and the gallery returns to the first item.
	 */
	public void reload(List<T> items) {
		mCycleAdapter.reload(items);
		resetSlideIndex();
	}

	public void add(T t) {
		mCycleAdapter.add(t);
		resetSlideIndex();
	}

	public void add(T t, int position) {
		mCycleAdapter.add(t, position);
		resetSlideIndex();
	}

	public void addAll(List<T> items) {
		mCycleAdapter.addAll(items);
		resetSlideIndex();
	}

	public void addAll(List<T> items, int position) {
		mCycleAdapter.addAll(items, position);
		resetSlideIndex();
	}

	public void addCurrentAll(List<FSRefreshAdapterCallBack.Current<T>> list) {
		mCycleAdapter.addCurrentAll(list);
		resetSlideIndex();
	}

	/**
	 * Reports real items, not the adapter's virtual count, and returns 0 before init and after
	 * onDestroy.
	 */
	public int getCount() {
		return mCycleAdapter == null ? 0 : mCycleAdapter.getRealCount();
	}

	/**
	 * Rebuilds one index button per real item, each tagged with its index. Highlighting uses the
	 * selected state rather than the group's checked state, so building the index does not fire
	 * onCheckedChanged.
	 */
	private void resetSlideIndex() {
		int itemCount = mCycleAdapter.getRealCount();
		mSlideIndex.removeAllViews();
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(mSlideIndexButSize, mSlideIndexButSize);
		for (int i = 0; i < itemCount; i++) {
			FSLogcat.d("----->", "i" + i);
			RadioButton rb = new RadioButton(getContext());
			rb.setButtonDrawable(R.drawable.cycleview_radiobutton_selector);
			setRdBtnSize(rb);
			rb.setTag(i);
			mSlideIndex.addView(rb, p);
			rb.setSelected(i == 0);
		}
		showFirstItem();
	}

	private void setRdBtnSize(RadioButton rb) {
		rb.setWidth(mSlideIndexButSize);
	}

	/**
	 * Reduces the virtual position modulo the real count (for example, position 12 with 5 items
	 * gives 2) and stores it in mPosition. It then passes the three description views and that
	 * item to the listener and highlights the matching button. This relies on the group holding
	 * one button per item, as resetSlideIndex leaves it.
	 */
	private void rereshSlideIndex(int position) {
		if (mCycleAdapter != null) {
			int count = mCycleAdapter.getRealCount();
			if (count > 0) {
				int i = position % count;
				mPosition = i;
				if(mItemSelectedListener!=null){
					mItemSelectedListener.onItemSelected(mMainTopDescTitle, mMainTopDescUpdata, mMainTopDescAword,
							mCycleAdapter.getItem(i));
				}
				for (int i1 = 0; i1 < count; i1++) {
					RadioButton rb = (RadioButton) mSlideIndex.getChildAt(i1);
					rb.setSelected(i1 == i);
				}
			}
		}
	}

	private void showFirstItem() {
		int count = mCycleAdapter.getRealCount();
		if (count > 0) {
			// start near the middle of the virtual item range, aligned to the first real item
			int remainder = 0x3FFFFFFF % count;
			int start = 0x3FFFFFFF - remainder;
			mSlideDataHome.setSelection(start);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		setOnDataItemClickListener(listener);
	}

	private OnCycleItemSelectedListener mItemSelectedListener;

	public void setOnItemSelectedListener(OnCycleItemSelectedListener listener) {
		this.mItemSelectedListener = listener;
	}

	public interface OnCycleItemSelectedListener<T> {
		void onItemSelected(TextView titleView, TextView updata, TextView aword, T t);

	}

	private void setOnDataItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		setOnDataIndexCheckedChangeListener(listener);
	}

	private void setOnDataIndexCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		mCheckedChangeListener = listener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		rereshSlideIndex(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the gallery to handle the touch itself; a finger release only
		// restarts the auto-scroll delay.
		if (v == mSlideDataHome) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				startAutoScroll();
				break;
			}
		}
		return false;
	}

	public boolean startAutoScroll() {
		return sendAutoScrollMsg(true);
	}

	public void stopAutoScroll() {
		removeAutoScrollMsg();
	}

	/**
	 * Clearing any pending tick first keeps at most one AUTO_SCROLL message queued. The result is
	 * false when the handler's looper is exiting.
	 */
	private boolean sendAutoScrollMsg(boolean overtime) {
		int time = AUTO_SCROLL_TIME;
		if (overtime) {
			time = AUTO_SCROLL_TIME * OVERTIME_CARDINAL_NUMBER;
		}
		removeAutoScrollMsg();
		return mHandler.sendEmptyMessageDelayed(AUTO_SCROLL, time);
	}

	private void removeAutoScrollMsg() {
		mHandler.removeMessages(AUTO_SCROLL);
	}

	/**
	 * After this the view is not meant for reuse: getCount returns 0 and the mutators have no
	 * adapter. Exceptions thrown while tearing down are ignored.
	 */
	public void onDestroy() {
		try {
			this.stopAutoScroll();
			mSlideDataHome.setAdapter(null);
			mCycleAdapter = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery can keep scrolling in either direction.
	 * getRealCount gives the base adapter's true count, and getItem wraps positions back onto it.
	 */
	private static class FSCycleAdapter<T> extends FSBaseAdapter<T> {

		public FSCycleAdapter(List<T> item, FSBaseAdapter.OnItemLoadingView<T> loadingView) {
			super(item, loadingView);
		}

		@Override
		public int getCount() {
			return 0x7fffffff;
		}

		public int getRealCount() {
			return super.getCount();
		}

		@Override
		public T getItem(int position) {
			final int realCount = getRealCount();
			// With no items every position yields null instead of dividing by zero.
			return realCount <= 0 ? null : super.getItem(position % realCount);
		}

	}
}
