/*
 * Inflates a title bar with left, centre and right slots. The left and right slots each hold an
 * icon and a text. Styleable attributes, read by index 0 through 10, go through the same public
 * setters callers use, and every content setter also makes its view visible. Clicks on the left
 * and right containers become a Seat value, which is handed to the bar's own OnClickListener.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.video.util.FSScreen;

public class TopBar extends RelativeLayout implements View.OnClickListener {
	/**
	 * Sentinel resource id. The int image setters ignore it, so an attribute that resolves to no
	 * resource leaves the icon untouched.
	 */
	private final int RESID_DEF = -1;
	private final float DIMEN_DEF = -1;
	private ImageView leftIcon = null;
	private TextView leftText = null;
	private TextView centre = null;
	private ImageView rightIcon = null;
	private TextView rightText = null;
	/**
	 * Bar-level listener of the nested OnClickListener type, not View.OnClickListener. While it is
	 * null, clicks are ignored.
	 */
	private OnClickListener listener;

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public TopBar(Context context) {
		super(context);
		initialize(null);
	}

	/**
	 * 初始化操作
	 */
	private void initialize(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_topbar, this,
				true);

		// left
		findViewById(R.id.topBar_left).setOnClickListener(this);
		leftIcon = (ImageView) findViewById(R.id.topBar_left_img);
		leftText = (TextView) findViewById(R.id.topBar_left_txt);

		// center
		centre = (TextView) findViewById(R.id.topBar_centre);
		// Caps the title at half the screen width in pixels, for example 540 on a screen 1080
		// pixels wide.
		centre.setMaxWidth(FSScreen.getScreenWidth(getContext()) / 2);

		// right
		findViewById(R.id.topBar_right).setOnClickListener(this);
		rightIcon = (ImageView) findViewById(R.id.topBar_right_img);
		rightText = (TextView) findViewById(R.id.topBar_right_txt);

		initFromAttributes(attrs);
	}

	/**
	 * Attributes absent from the XML are skipped, which leaves the inflated layout's own values in
	 * place. The array is recycled after all eleven checks.
	 */
	private void initFromAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typeds = getContext().obtainStyledAttributes(attrs,
					R.styleable.TopBar);

			// left
			if (typeds.hasValue(0)) {
				int resId = typeds.getResourceId(0,
						RESID_DEF);
				setLeftImage(resId);
			}
			if (typeds.hasValue(1)) {
				CharSequence text = typeds.getText(1);
				setLeftText(text);
			}
			if (typeds.hasValue(2)) {
				ColorStateList text = typeds
						.getColorStateList(2);
				setLeftTextColor(text);
			}
			if (typeds.hasValue(3)) {
				float text = typeds.getDimension(
						3, DIMEN_DEF);
				// getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX
				// to avoid scaling it a second time.
				setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, text);
			}

			// center
			if (typeds.hasValue(4)) {
				CharSequence text = typeds.getText(4);
				setCentreText(text);
			}
			if (typeds.hasValue(5)) {
				ColorStateList text = typeds
						.getColorStateList(5);
				setCentreTextColor(text);
			}
			if (typeds.hasValue(6)) {
				float text = typeds.getDimension(
						6, DIMEN_DEF);
				setCentreTextSize(TypedValue.COMPLEX_UNIT_PX, text);
			}

			// right
			if (typeds.hasValue(7)) {
				int resId = typeds.getResourceId(7,
						RESID_DEF);
				setRightImage(resId);
			}
			if (typeds.hasValue(8)) {
				CharSequence text = typeds.getText(8);
				setRightText(text);
			}
			if (typeds.hasValue(9)) {
				ColorStateList text = typeds
						.getColorStateList(9);
				setRightTextColor(text);
			}
			if (typeds.hasValue(10)) {
				float text = typeds.getDimension(
						10, DIMEN_DEF);
				setRightTextSize(TypedValue.COMPLEX_UNIT_PX, text);
			}

			typeds.recycle();
		}
	}

	/**
	 * Every image setter shows the icon after setting it. Only setLeftIconVisibility hides it
	 * again.
	 */
	public void setLeftImage(int resId) {
		if (leftIcon != null && resId != RESID_DEF) {
			leftIcon.setImageResource(resId);
			setLeftIconVisibility(VISIBLE);
		}
	}

	public void setLeftImage(Bitmap bmp) {
		if (leftIcon != null) {
			leftIcon.setImageBitmap(bmp);
			setLeftIconVisibility(VISIBLE);
		}
	}

	public void setLeftImage(Drawable drawable) {
		if (leftIcon != null) {
			leftIcon.setImageDrawable(drawable);
			setLeftIconVisibility(VISIBLE);
		}
	}

	public void setLeftImage(Uri uri) {
		if (leftIcon != null) {
			leftIcon.setImageURI(uri);
			setLeftIconVisibility(VISIBLE);
		}
	}

	public void setLeftIconVisibility(int visibility) {
		if (leftIcon != null) {
			leftIcon.setVisibility(visibility);
		}
	}

	/**
	 * This overload treats the size as scaled pixels, unlike attribute values, which arrive
	 * already in pixels.
	 */
	public void setLeftTextSize(float size) {
		setLeftTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setLeftTextSize(int unit, float size) {
		leftText.setTextSize(unit, size);
	}

	public void setLeftTextColor(int color) {
		leftText.setTextColor(color);
	}

	public void setLeftTextColor(ColorStateList colors) {
		leftText.setTextColor(colors);
	}

	/**
	 * Setting any text, even an empty one, makes the label visible. The visibility setter is
	 * private, so callers cannot hide the label again.
	 */
	public void setLeftText(int resid) {
		leftText.setText(resid);
		setLeftTextVisibility(VISIBLE);
	}

	public void setLeftText(CharSequence text) {
		leftText.setText(text);
		setLeftTextVisibility(VISIBLE);
	}

	private void setLeftTextVisibility(int visibility) {
		leftText.setVisibility(visibility);
	}

	public void setCentreTextSize(float size) {
		setCentreTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setCentreTextSize(int unit, float size) {
		centre.setTextSize(unit, size);
	}

	public void setCentreTextColor(int color) {
		centre.setTextColor(color);
	}

	public void setCentreTextColor(ColorStateList colors) {
		centre.setTextColor(colors);
	}

	public void setCentreText(int resid) {
		centre.setText(resid);
		setCentreVisibility(VISIBLE);
	}

	public void setCentreText(CharSequence text) {
		centre.setText(text);
		setCentreVisibility(VISIBLE);
	}

	private void setCentreVisibility(int visibility) {
		centre.setVisibility(visibility);

	}

	public void setRightImage(int resId) {
		if (rightIcon != null && resId != RESID_DEF) {
			rightIcon.setImageResource(resId);
			setRightIconVisibility(VISIBLE);
		}
	}

	public void setRightImage(Bitmap bmp) {
		if (rightIcon != null) {
			rightIcon.setImageBitmap(bmp);
			setRightIconVisibility(VISIBLE);
		}
	}

	public void setRightImage(Drawable drawable) {
		if (rightIcon != null) {
			rightIcon.setImageDrawable(drawable);
			setRightIconVisibility(VISIBLE);
		}
	}

	public void setRightImage(Uri uri) {
		if (rightIcon != null) {
			rightIcon.setImageURI(uri);
			setRightIconVisibility(VISIBLE);
		}
	}

	public void setRightIconVisibility(int visibility) {
		if (rightIcon != null) {
			rightIcon.setVisibility(visibility);
		}
	}

	public void setRightTextSize(float size) {
		setRightTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setRightTextSize(int unit, float size) {
		rightText.setTextSize(unit, size);
	}

	public void setRightTextColor(int color) {
		rightText.setTextColor(color);
	}

	public void setRightTextColor(ColorStateList colors) {
		rightText.setTextColor(colors);
	}

	public void setRightText(int resid) {
		rightText.setText(resid);
		setRightTextVisibility(VISIBLE);
	}

	public void setRightText(CharSequence text) {
		rightText.setText(text);
		setRightTextVisibility(VISIBLE);
	}

	private void setRightTextVisibility(int visibility) {
		rightText.setVisibility(visibility);
	}

	/**
	 * Inside this class, OnClickListener names the nested interface, so this method adds an
	 * overload beside View.setOnClickListener. A View.OnClickListener passed in still reaches the
	 * base method.
	 */
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Maps the clicked container id to its Seat. An id with no match gives null and the
			// click is dropped.
			Seat site = Seat.findSite(v.getId());
			if (site != null) {
				listener.onClick(site);
			}
		}
	}

	public interface OnClickListener {
		public void onClick(Seat site);
	}

	/**
	 * Each constant stores the id of the view it stands for, so findSite can map a clicked id back
	 * to its slot by a linear search over values().
	 */
	public enum Seat {
		LEFT(R.id.topBar_left), CENTRE(R.id.topBar_centre), RIGHT(
				R.id.topBar_right);

		public int resId;

		Seat(int resId) {
			this.resId = resId;
		}

		public static Seat findSite(int resId) {
			for (Seat site : Seat.values()) {
				if (site.resId == resId) {
					return site;
				}
			}
			return null;
		}
	}

}
