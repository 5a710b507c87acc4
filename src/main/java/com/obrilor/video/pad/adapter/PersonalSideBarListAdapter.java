/*
 * Binds sidebar entries to rows with an icon, a label and an update tip marker. The selected entry
 * shows its light icon and the app colour, others their dark icon and the normal text colour. Tip
 * visibility depends on two flags that updateIsShowTipFlag reads from local favourite data and the
 * update preference; they start false, so no tip appears until that method has run and rows are
 * bound again.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.PersonalSideBarItem;
import com.obrilor.video.pad.utils.PersonalDimens;

import java.util.List;

/**
 * 个人中心的侧边栏的adapter
 * 
 */
public class PersonalSideBarListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<PersonalSideBarItem> mPersonalSideBarList;
	/**
	 * Set only by updateIsShowTipFlag; true when there is at least one new favourite update.
	 */
	boolean isHaveFavoritesUpdate;
	/**
	 * Set only by updateIsShowTipFlag from the stored update preference.
	 */
	boolean isHaveVersionUpdate;

	public PersonalSideBarListAdapter(Context context, List<PersonalSideBarItem> personalSideBar) {
		mContext = context;
		mPersonalSideBarList = personalSideBar;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Reads both flags at call time; rows already bound keep their old tip state until they are
	 * bound again.
	 */
	public void updateIsShowTipFlag() {
		isHaveFavoritesUpdate = FSLocal.getInstance().getFavoriteNewUpdateNum() > 0;
		isHaveVersionUpdate = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPDATE_IS_HAVE);
	}
	
	@Override
	public int getCount() {
		return mPersonalSideBarList == null ? 0 : mPersonalSideBarList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPersonalSideBarList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_personal_sidebar_list_adapter, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.personal_sidebar_list_adapter_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.personal_sidebar_list_adapter_icon);
			holder.text = (TextView) convertView.findViewById(R.id.personal_sidebar_list_adapter_name);
			holder.tip = (ImageView) convertView.findViewById(R.id.personal_sidebar_list_adapter_tip);
			convertView.setTag(holder);
			// Sizing runs once per inflated row since the padding and text size are fixed.
			adjustView(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mPersonalSideBarList != null && mPersonalSideBarList.size() > 0) {
			PersonalSideBarItem item = mPersonalSideBarList.get(position);
			// The same selection flag drives both icon and text colour, so the two always match.
			holder.icon.setImageResource(item.getIsSelected() ? item.getLightIcon() : item.getDarkIcon());
			holder.text.setText(item.getText());
			holder.text.setTextColor(item.getIsSelected() ? mContext.getResources().getColor(R.color.app_color)
					: mContext.getResources().getColor(R.color.app_text_normal_color));
			
			// 是否显示更新提示
			boolean isShowTip = (item.getText() == R.string.personal_my_favorite && isHaveFavoritesUpdate)
					|| (item.getText() == R.string.personal_about && isHaveVersionUpdate);
			// Only the favourites and about entries, matched by text resource id, can show a tip;
			// every other entry hides it.
			if (isShowTip) {
				holder.tip.setVisibility(View.VISIBLE);
			} else {
				holder.tip.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Left and vertical layout padding are twice the base values; the icon gets right padding and
	 * the tip left padding to space them from the label.
	 */
	private void adjustView(ViewHolder holder) {
		holder.text.setTextSize(PersonalDimens.TEXT_SIZE_BIG);
		holder.icon.setPadding(0, 0, PersonalDimens.SIDEBAR_ITEM_PADDING_HORIZONTAL, 0);
		holder.tip.setPadding(PersonalDimens.SIDEBAR_ITEM_PADDING_HORIZONTAL, 0, 0, 0);
		holder.layout.setPadding(PersonalDimens.SIDEBAR_ITEM_PADDING_HORIZONTAL * 2, PersonalDimens.SIDEBAR_ITEM_PADDING * 2, 0,
				PersonalDimens.SIDEBAR_ITEM_PADDING * 2);
	}

	private class ViewHolder {
		LinearLayout layout;
		ImageView icon;
		TextView text;
		ImageView tip;
	}
	
	/**
	 * Clears the caller's list object and drops the inflater, so getView must not inflate rows
	 * after this call.
	 */
	public void releaseData() {
		if(mPersonalSideBarList != null) {
			mPersonalSideBarList.clear();
		}
		if(mLayoutInflater != null) {
			mLayoutInflater = null;
		}
	}
}
