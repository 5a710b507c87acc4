/*
 * Binds settings items to rows that show either a toggle or a text value beside the item's label.
 * Rows are inflated and sized once through adjustView and cached in a ViewHolder, and each bind
 * reads the current value from preferences, so the list reflects stored settings whenever it is
 * redrawn. The push notification item reads the SharedPreferences passed to the constructor, while
 * other items read FSPreference under their own key.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.PersonalSettingItem;
import com.obrilor.video.pad.fragment.PersonalSettingFragment;
import com.obrilor.video.pad.utils.PersonalDimens;

import java.util.List;

/**
 * 个人中心的设置界面的adapter
 * 
 */
public class PersonalSettingAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private List<PersonalSettingItem> mPersonalSettingList;
	
	/**
	 * Source of the push message switch only; other settings come from FSPreference.
	 */
	private SharedPreferences mPushMessagePreference;
	
	public PersonalSettingAdapter(Context context, List<PersonalSettingItem> personalSideBar, SharedPreferences pushSp) {
		mPersonalSettingList = personalSideBar;
		mLayoutInflater = LayoutInflater.from(context);
		mPushMessagePreference = pushSp;
	}
	
	@Override
	public int getCount() {
		return mPersonalSettingList == null ? 0 : mPersonalSettingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPersonalSettingList.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.item_personal_setting, null);
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.personal_setting_adapter_root_layout);
			holder.text = (TextView) convertView.findViewById(R.id.personal_setting_text);
			holder.togBtn = (ToggleButton) convertView.findViewById(R.id.personal_setting_togglebtn);
			holder.option = (TextView) convertView.findViewById(R.id.personal_setting_option);
			// Sizing is applied once at inflation because the PersonalDimens sizes are the same
			// for every reused row.
			adjustView(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mPersonalSettingList != null && mPersonalSettingList.size() > 0) {
			PersonalSettingItem item = mPersonalSettingList.get(position);
			holder.text.setText(item.getText());
			// Any widget type other than SHOWTEXTVIEW is shown as a toggle with the option text
			// hidden.
			if(item.getShowWhichWidget() != PersonalSettingFragment.ShowWhichWidget.SHOWTEXTVIEW) {
				holder.togBtn.setVisibility(View.VISIBLE);
				holder.option.setVisibility(View.GONE);
				// The item is identified by its text resource id; the push switch reads as on when
				// no value is stored.
				if(item.getText() == R.string.personal_setting_receive_message_notify)
					holder.togBtn.setChecked(mPushMessagePreference.getBoolean("receive_push_message_apad", true));
				else
					holder.togBtn.setChecked(FSPreference.getInstance().getBoolean(item.getSpKey()));
			} else {
				holder.option.setVisibility(View.VISIBLE);
				holder.togBtn.setVisibility(View.GONE);
				if(item.getSpKey() != null) {
					// The concurrent download count is stored as an int and shown as its decimal
					// string; other text settings are stored and shown as strings.
					if(item.getText() == R.string.personal_setting_num_of_download_meanwhile) {
						holder.option.setText(String.valueOf(FSPreference.getInstance().getInt(item.getSpKey())));
					} else {
						holder.option.setText(FSPreference.getInstance().getString(item.getSpKey()));
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Uses the fixed PersonalDimens sizes; the toggle gets the height value for both sides, so it
	 * is square.
	 */
	private void adjustView(ViewHolder holder) {
		holder.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PersonalDimens.SETTING_ITEM_HEIGHT));
		holder.togBtn.getLayoutParams().height = PersonalDimens.SETTING_ITEM_TOGGLE_BTN_HEIGHT;
		holder.togBtn.getLayoutParams().width = PersonalDimens.SETTING_ITEM_TOGGLE_BTN_HEIGHT;
		holder.text.setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);
		holder.option.setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);
	}
	
	private class ViewHolder {
		RelativeLayout rootLayout;
		TextView text;
		ToggleButton togBtn;
		TextView option;
	}
	
	/**
	 * Clears the list object passed to the constructor, so the caller's list is emptied too, and
	 * drops the inflater; getView inflates through it, so no new rows may be built after this
	 * call.
	 */
	public void releaseData(){
		if(mPersonalSettingList != null) {
			mPersonalSettingList.clear();
		}
		if(mLayoutInflater != null) {
			mLayoutInflater = null;
		}
	}
}
