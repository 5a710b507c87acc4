/*
 * Popup window listing download resolutions. The constructor inflates the list layout, sizes the
 * popup to its content and picks the initial selection with CommonUtils.getSelResolutions. It then
 * hands the list, style and spacing to FSResolutionsList and registers itself as that list's click
 * listener. A click records the choice, tells the DldResolutionChange listener and dismisses the
 * popup. getResolution returns the latest choice.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.utils.CommonUtils;

import java.util.List;

public class FSPlayerDldWindow extends PopupWindow implements FSResolutionsList.ResolutionClickListener {

	public interface DldResolutionChange {
		void changeDldResolution(String dldResolution);
	}

	private DldResolutionChange mListener;
	private List<String> mResolutions;
	private FSResolutionsList mResolutionList;
	private String mCurrentDldFormat;
	private Context mContext;

	public FSPlayerDldWindow(Context ctx, List<String> formats, DldResolutionChange listener) {
		mContext = ctx;
		mResolutions = formats;
		mListener = listener;
		LayoutInflater mLayoutInflater = LayoutInflater.from(ctx);
		View view = mLayoutInflater.inflate(R.layout.fp_view_dld_source_list, null);
		if (view != null) {
			setContentView(view);
		}
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mResolutionList = (FSResolutionsList) view.findViewById(R.id.dld_resolution_list);
		// The starting selection comes from CommonUtils and stays in place until a resolution is
		// clicked.
		mCurrentDldFormat = CommonUtils.getSelResolutions(mResolutions);
		mResolutionList.setTextStyle(R.style.fp_dld_resolution_style);
		mResolutionList.setTextVerticalSpace(R.dimen.fp_dld_popup_res_space);
		mResolutionList.setResolutions(mResolutions, mCurrentDldFormat);
		mResolutionList.setResolutionClickListener(this);
	}

	@Override
	public void setContentView(View contentView) {
		if (contentView != null) {
			super.setContentView(contentView);
		}
	}

	@Override
	public void selectResolution(String resolution) {
		// Stored before the listener runs, so a listener that calls getResolution already sees the
		// new choice.
		mCurrentDldFormat = resolution;
		if (mListener != null) {
			mListener.changeDldResolution(resolution);
		}
		dismiss();
	}

	public String getResolution() {
		return mCurrentDldFormat;
	}
}
