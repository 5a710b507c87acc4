/*
 * Lays out filtered short videos as a list whose rows each hold mColumnNum cells side by side, so
 * one list row stands for several videos. getCount turns the item count into a row count. getView
 * builds each row once as a horizontal LinearLayout of cells from getViewItem. On every bind it
 * then maps row and column to a flat item index, fills each cell through initItem and hides cells
 * past the end. Gaps between cells come from the widened width and padding set in getViewItem.
 * Because the list only knows rows, each cell's click is forwarded through OnItemViewClickListener
 * to the list's OnItemClickListener with the video's flat index.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

/**
 * 筛选时的短视频Item，每行显示多列，项目间的间隔通过添加边距实现
 * 
 */
public class ChannelVideoFilterAdapter extends ChannelBaseAdapter<FSBaseEntity.Video>{
	
	private static final String TAG = "ChannelVideoFilterAdapter";
	private int lastCol = 0;
	/**
	 * Cells per row. It must be greater than 0, since getCount divides by it and takes the
	 * remainder.
	 */
	private int mColumnNum;
	private String mPlayhint;

	public ChannelVideoFilterAdapter(Context context, List<FSBaseEntity.Video> list,
			int columnNum) {
		super(context, columnNum, list);
		mColumnNum = columnNum;
		mPlayhint = context.getResources().getString(R.string.channel_play); 
	}

	@Override
	public int getCount() {
		int count = 0;
		if(getItems()!=null){
			int size = getItems().size(); 
			// Rounds up. For example, 7 videos in 3 columns give 7 / 3 + 1 = 3 rows, with the last
			// row holding one video, while 6 videos give exactly 2 rows.
			if(size % mColumnNum ==0){
				count = size/mColumnNum;
			}else{
				count = size/mColumnNum+1;
			} 
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
			ViewHolder holder = null;
			if(convertView==null){
				// A LinearLayout created in code defaults to horizontal orientation, so the cells
				// sit in one line.
				convertView = new LinearLayout(parent.getContext());
				holder = new ViewHolder();
				// One GridHolder per column, so a recycled row brings all of its cells with it.
				holder.items = new GridHolder[mColumnNum];
				for (int i = 0; i < mColumnNum; i++) {
					holder.items[i] = getViewItem();
					((ViewGroup) convertView).addView(holder.items[i].rootView);		 
				}  
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			boolean isSaved = false;
			
			for (int i = 0; i < mColumnNum; i++) {	  
				
				// Example: row 2 with 3 columns covers indices 6, 7 and 8. With 7 videos, only
				// index 6 is filled and the other two cells are hidden.
				int index = mColumnNum * position + i;  
				if (index < getItems().size()) {	  
					FSBaseEntity.Video video = getItems().get(index); 
					if(video!=null){
						holder.items[i].rootView.setVisibility(View.VISIBLE); 
						initItem(holder.items[i], video); 
						// A new listener on each bind carries this cell's flat index as both
						// position and id, and passes the whole row as the clicked view. parent
						// must be an AdapterView, otherwise the cast fails and the row is left
						// partly bound.
						holder.items[i].rootView.setOnClickListener(new OnItemViewClickListener((AdapterView) parent, convertView, index,index));
					}else{
						// INVISIBLE rather than GONE keeps the empty cell's width, so filled cells
						// stay under their columns. The listener is cleared so a recycled cell
						// does not report a click for its old video.
						holder.items[i].rootView.setVisibility(View.INVISIBLE);  
						holder.items[i].rootView.setOnClickListener(null);
					}	
					lastCol = mColumnNum - i -1;
				}else{
					// Cells past the last video are hidden the same way, keeping their width and
					// losing their listener.
					holder.items[i].rootView.setVisibility(View.INVISIBLE);  
					holder.items[i].rootView.setOnClickListener(null);
					if(!isSaved){
						lastCol = i;   	
						isSaved = true;
					}
				}
				
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "getView:erro==>"+e.getMessage());
		}
	    
		return convertView;
	}
	
	/**
	 * Binds one cell. An empty name shows blank, an empty duration shows "00", and the play label
	 * is the hint plus getVvString.
	 */
	private void initItem(GridHolder item,FSBaseEntity.Video data){
		

		if (getItemWidth() != 0) {
			item.videoImage.getLayoutParams().width = getItemWidth();
			item.videoImage.getLayoutParams().height = getItemHeight();
		}

		if (FSChannelDimens.IS_ADJUST) {
			item.titleLayout
					.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
							FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE,
							FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
							FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
			item.imageLayout
					.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
							0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
							0);
			item.videoTitle
					.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			item.videoScore
					.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
			item.videoDescription
					.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
			item.videoDescription.setPadding(0,
					FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
		}
		String name = data.getName();
		long play = data.getVv();
		String uri = data.getStill();
		String dur = data.getDuration();
		
		item.videoTitle.setText(TextUtils.isEmpty(name) ? ""
				: name);
		item.videoScore.setText(TextUtils.isEmpty(dur) ? "00" : dur);
		
		item.videoDescription.setText(mPlayhint+getVvString(play));
		
		displayImage(uri, item.videoImage); 
	}
	
	
	/**
	 * Builds one cell. Its width and padding are fixed here, so getItemWidth and getmSpace are
	 * read only when a row is first created.
	 */
	private GridHolder getViewItem(){
		GridHolder item = new GridHolder();
		View convertView = getLayoutInflater().inflate(
				R.layout.item_channel_video_adapter, null);  
		item.rootView = convertView;		
		item.imageLayout = (RelativeLayout) convertView
				.findViewById(R.id.short_video_image_layout);
		// The width is the image width plus one gap. For example, an image width of 300 and a
		// space of 20 give a layout 320 wide.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)(getItemWidth() + getmSpace()),LinearLayout.LayoutParams.WRAP_CONTENT);
		item.imageLayout.setLayoutParams(params);
		// The cast happens before the division, so each side gets half the space and neighbouring
		// images end up one full space apart. A space of 20 gives 10 per side, and 21 also gives
		// 10. The top padding of a full space separates rows.
		item.imageLayout.setPadding((int)getmSpace()/2, (int)getmSpace(), (int)getmSpace()/2, 0);

		item.titleLayout = (RelativeLayout) convertView.findViewById(R.id.short_video_title_layout);
		item.videoImage = (ImageView) convertView.findViewById(R.id.short_video_imageview);
		item.videoTitle = (TextView) convertView.findViewById(R.id.short_video_name);
		item.videoScore = (TextView) convertView.findViewById(R.id.short_video_type);
		item.videoDescription = (TextView) convertView.findViewById(R.id.short_video_grade);
		
		return item;
	}
	
	private class OnItemViewClickListener implements View.OnClickListener{  
		private int mPosition;
		private AdapterView<?> mAdapterView; 
		private int mId;
		private View mParent;

	    public OnItemViewClickListener(AdapterView<?> mGridView,View parent, int position,int id){	    	
	        this.mPosition = position;
	        this.mAdapterView = mGridView;
	        this.mParent = parent;
	        this.mId = id;
	    }

	    @Override
	    public void onClick(View v) {
	    	// The listener is looked up at click time, so one set on the list after binding still
	    	// receives clicks. Nothing happens when none is set.
	    	AdapterView.OnItemClickListener listener = mAdapterView.getOnItemClickListener();
	    	if (listener != null)
	    		listener.onItemClick(mAdapterView, mParent, mPosition, mId);
	    }  
	}

	
	private static class ViewHolder { 
		/**
		 * Cell holders in column order, mColumnNum of them.
		 */
		private GridHolder[] items;
	} 
	
	@Override
	public void displayImage(String uri, ImageView imageView) {
		FSImageLoader.displayPoster(uri, imageView);
	}

	@Override
	public int getImageWidthRatio() {
		return 16;
	}

	@Override
	public int getImageHeightRatio() {
		return 9;
	}

}
