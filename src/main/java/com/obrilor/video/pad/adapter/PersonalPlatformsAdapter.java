/*
 * Shows third-party login platforms as rows of an icon and a label, each label being the platform
 * name followed by a suffix string read once from resources. Rows are inflated and sized once,
 * then reused through a holder stored in the view tag. Icons are loaded through FSImageLoader from
 * each platform's getIcon1 URL. releaseData empties the supplied list and drops the inflater.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.PersonalDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class PersonalPlatformsAdapter extends BaseAdapter {

	/**
	 * Held by reference, so releaseData clears the caller's own list.
	 */
	private List<FSUserLoginPlatformEntity.Platform> mPlatformList;
	private LayoutInflater mLayoutInflater;
	// 给textview的后缀
	private String mTextSuffix;

	@Override
	public int getCount() {
		return mPlatformList == null ? 0 : mPlatformList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlatformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public PersonalPlatformsAdapter(Context context,
			List<FSUserLoginPlatformEntity.Platform> platformList) {
		mPlatformList = platformList;
		mLayoutInflater = LayoutInflater.from(context);
		// Read once here and appended to every platform name in getView.
		mTextSuffix = context.getResources().getString(
				R.string.personal_platform_login_string_suffix);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Padding, icon size and text size are set only when a row is first inflated; recycled
		// rows already carry them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.item_presonal_platforms_list_adapter, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.personal_platforms_list_adapter_icon);
			holder.text = (TextView) convertView
					.findViewById(R.id.personal_platforms_list_adapter_name);
			adjustView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty list leaves the row with its previous content.
		if(mPlatformList != null && mPlatformList.size() > 0){
			FSUserLoginPlatformEntity.Platform ThirdPartyPlatformItem = mPlatformList.get(position);
			// The label is a plain concatenation with no separator added here.
			holder.text.setText(ThirdPartyPlatformItem.getName() + mTextSuffix);
			String iamgeUrl = mPlatformList.get(position)
					.getIcon1();
			// The icon URL is taken from the same entry, looked up again by position.
			FSImageLoader.displayIcon(iamgeUrl, holder.icon);
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView text;
	}

	/**
	 * After this, getCount returns 0 because the list is emptied but stays non-null.
	 */
	public void releaseData() {
		// 清除数据
		if (mPlatformList != null) {
			mPlatformList.clear();
		}
		// 释放LayoutInflater
		if (mLayoutInflater != null) {
			mLayoutInflater = null;
		}
	}

	/**
	 * 调整分辨率
	 * 
	 * @param convertView
	 */
	private void adjustView(View convertView) {
		((RelativeLayout) convertView
				.findViewById(R.id.personal_platforms_list_adapter_root_layout))
				.setPadding(0, PersonalDimens.INTER_PLATFORM_PADDING,
						0, PersonalDimens.INTER_PLATFORM_PADDING);

		((ImageView) convertView
				.findViewById(R.id.personal_platforms_list_adapter_icon))
				.setLayoutParams(new RelativeLayout.LayoutParams(
						PersonalDimens.PLATFORMS_ICON_WIDTH,
						PersonalDimens.PLATFORMS_ICON_HEIGHT));
		((ImageView) convertView
				.findViewById(R.id.personal_platforms_list_adapter_icon))
				.setPadding(PersonalDimens.PLATFORMS_ICON_PADDING,
						0,
						PersonalDimens.PLATFORMS_ICON_PADDING * 2,
						0);

		((TextView) convertView
				.findViewById(R.id.personal_platforms_list_adapter_name))
				.setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);

	}
}
