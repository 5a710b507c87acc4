package com.obrilor.live.adview;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.obrilor.ad.bll.FSAdBllWithParams;

/**
 * A view the live player shows an ad slot in. The context must be the Activity that shows it.
 */
public abstract class ADView extends RelativeLayout {
	protected Activity mActivity;

	public ADView(Context context) {
		super(context);
		mActivity = (Activity) context;
	}

	public abstract void show(FSAdBllWithParams.FSAdParams param);

	public abstract void destroy();
}
