/*
 * Popup list for choosing a resolution. The constructor wraps a ListView in a focusable,
 * outside-touchable PopupWindow that is one row tall per resolution. The adapter tracks the
 * selected resolution by string and colours it. Tapping a different row updates that selection,
 * closes the popup, then passes the chosen string to the listener. setSelection marks the current
 * resolution from outside without calling the listener.
 */
package com.obrilor.playview.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrilor.playview.R;

import java.util.List;

public class DefinitionWindow implements AdapterView.OnItemClickListener {
	
	private PopupWindow mPopup;
	private Context mContext;
	private IDefinitionChanged mListener;
	private ListView mList;
	private DefinitionAdapter mAdapter;
	
	/**
	 * Caches the row's text view in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView defNameView;
	}
	
	class DefinitionAdapter extends BaseAdapter {

		private List<String> mResolutions;
		private LayoutInflater mInflater;
		/**
		 * Selection is kept as a string, and its index comes from indexOf, so with duplicate
		 * entries the first match counts.
		 */
		private String mSelected;
		
		public DefinitionAdapter(Context context, List<String> list) {
			mResolutions = list;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mResolutions == null? 0 : mResolutions.size();
		}

		@Override
		public Object getItem(int pos) {
			return mResolutions == null? null : mResolutions.get(pos);
		}
		
		public void setSelected(String definition) {
			mSelected = definition;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_player_defin_list_item, null);
				holder.defNameView = (TextView) convertView.findViewById(R.id.player_defin_name_text);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			TextView defNameView = holder.defNameView;
			defNameView.setText(mResolutions.get(position));
			
			// The selected entry is drawn orange and all others white; setSelected triggers
			// notifyDataSetChanged so visible rows are recoloured.
			boolean isEqual = mSelected != null && mSelected.equals(mResolutions.get(position));
			if(isEqual) {
				defNameView.setTextColor(Color.parseColor("#f76300"));
			} else {
				defNameView.setTextColor(Color.WHITE);
			}
			
			return convertView;
		}
		
		public String getSelectDefinition() {
			return mSelected;
		}
		
		public int getSelected() {
			// Returns -1 when nothing is selected or the selected string is not in the list.
			return  TextUtils.isEmpty(mSelected) ? -1 : mResolutions.indexOf(mSelected);
		}

		public void setSelected(int index) {
			// Out-of-range indexes are ignored and leave the selection unchanged.
			if(index < 0 || index > (mResolutions.size() -1)) {
				return;
			}
			mSelected = mResolutions.get(index);
			notifyDataSetChanged();
		}
	}

	public interface IDefinitionChanged {
		public void changedDefinition(String definition);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the already selected row does nothing: the popup stays open and no callback
		// fires.
		if(mAdapter.getSelected() != position) {
			mAdapter.setSelected(position);
			mPopup.dismiss();
			if (mListener != null) {
				mListener.changedDefinition(mAdapter.getSelectDefinition());
			}
		}
	}

	public boolean isShowing() {
		return mPopup.isShowing();
	}

	public void dismiss() {
		mPopup.dismiss();
	}

	public DefinitionWindow(Context context, List<String> resolutions, IDefinitionChanged listener) {
		super();
		mContext = context;
		mListener = listener;
		mList = new ListView(context);
		mList.setVerticalScrollBarEnabled(false);
		mList.setOnItemClickListener(this);
		mAdapter = new DefinitionAdapter(context, resolutions);
		mList.setAdapter(mAdapter);
		int width = context.getResources().getDimensionPixelSize(R.dimen.fs_definition_list_width);
		// Height is one row dimension per resolution, so four resolutions give four rows;
		// resolutions must not be null here, although the adapter tolerates a null list.
		int height = context.getResources().getDimensionPixelSize(R.dimen.fs_definition_list_height) * resolutions.size();
		mPopup = new PopupWindow(mList, width, height);
		mPopup.setFocusable(true);
        // A background together with outside-touchable lets a touch outside the list close the
        // popup.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));
        mPopup.setOutsideTouchable(true);
	}
	
	public void setSelection(String resolution){
		mAdapter.setSelected(resolution);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopup.showAtLocation(parent, gravity, x, y);
	}
	
	public int getWidth() {
		return mContext.getResources().getDimensionPixelSize(R.dimen.fs_definition_list_width);
	}
	
	/**
	 * Recomputed from the adapter's count, so it matches the height set in the constructor.
	 */
	public int getHeight() {
		return mContext.getResources().getDimensionPixelSize(R.dimen.fs_definition_list_height) * mAdapter.getCount();
	}
}
