/*
 * A compound view that inflates a layout with an image and a text label into itself and then
 * applies any XML attributes to those two children. Each constructor goes through initialization,
 * which must inflate before looking up the children, because the attribute pass reuses the public
 * setters and they act on the child fields. After construction the setters forward to the child
 * ImageView or TextView.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.R;

/**
 * 分享组件
 * 
 * @Description: Sharemodule
 */
public class ShareModule extends FrameLayout {

	/**
	 * Default for getResourceId, so a missing resource comes back as -1 and setImage(int) skips
	 * it.
	 */
	private final int RESID_DEF = -1;
	/**
	 * Fallback passed to getDimension, which is read only after hasValue(2) is true.
	 */
	private final float DIMEN_DEF = -1;

	private ImageView image;
	private TextView text;

	public ShareModule(Context context) {
		super(context);

		initialization(null);
	}

	public ShareModule(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialization(attrs);
	}

	public ShareModule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialization(attrs);
	}

	/**
	 * Inflating with attachToRoot true adds the layout's views directly under this FrameLayout,
	 * which is why findViewById on this finds them.
	 */
	private void initialization(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_share_module, this, true);

		image = (ImageView) findViewById(R.id.share_module_image);
		text = (TextView) findViewById(R.id.share_module_text);

		initFromAttributes(attrs);
	}

	/**
	 * Styleable entries are read by index: 0 image resource, 1 text, 3 text color, 2 text size.
	 * The TypedArray is recycled afterwards. The one-argument constructor passes null, so nothing
	 * is applied in that case.
	 */
	private void initFromAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typeds = getContext().obtainStyledAttributes(attrs,
					R.styleable.ShareModule);
			if (typeds.hasValue(0)) {
				int src = typeds.getResourceId(0, RESID_DEF);
				setImage(src);
			}
			if (typeds.hasValue(1)) {
				CharSequence text = typeds.getText(1);
				setText(text);
			}
			if (typeds.hasValue(3)) {
				ColorStateList color = typeds.getColorStateList(3);
				setTextColor(color);
			}
			if (typeds.hasValue(2)) {
				// getDimension already converts dp or sp values to pixels, so the size is applied
				// in COMPLEX_UNIT_PX to avoid scaling it twice.
				float size = typeds.getDimension(2, DIMEN_DEF);
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			typeds.recycle();
		}
	}

	public void setImage(int resId) {
		if (image != null) {
			// -1 is the "no resource" value, so the current image stays.
			if (resId != -1) {
				image.setImageResource(resId);
			}
		}
	}

	public void setImage(Bitmap bmp) {
		if (image != null) {
			image.setImageBitmap(bmp);
		}
	}

	public void setImage(Drawable drawable) {
		if (image != null) {
			image.setImageDrawable(drawable);
		}
	}

	public void setImage(Uri uri) {
		if (image != null) {
			image.setImageURI(uri);
		}
	}

	public void setText(int resid) {
		text.setText(resid);
	}

	public void setText(CharSequence text) {
		this.text.setText(text);
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	public void setTextColor(ColorStateList colors) {
		text.setTextColor(colors);
	}

	/**
	 * Interprets size as scaled pixels; for example, 14 is 14sp and follows the user's font scale.
	 */
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setTextSize(int unit, float size) {
		text.setTextSize(unit, size);
	}

}
