/*
 * Shows long-video search results (MediaV6 entries) as rows with a poster, an update note, name,
 * score, and optional director, actor, category and release lines. Tapping the row or its play
 * button opens a detail screen. The adapter works on the very list passed to its constructor, and
 * addAll appends to that list and refreshes the view. Each click listener keeps the media bound at
 * that moment, and the media's template decides between the aggregate detail screen and the media
 * info screen.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.aggregate.AggregateDetailActivity;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 长视频搜索结果页的Adapter
 */
public class SearchLongVideoResultAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The constructor replaces this initial list with the caller's list, so items added later go
	 * into the caller's list.
	 */
	List<FSBaseEntity.MediaV6>  mData = new ArrayList<FSBaseEntity.MediaV6>();
	LayoutInflater inflater;
	
	public SearchLongVideoResultAdapter(Context context, List<FSBaseEntity.MediaV6> data){
		this.mContext = context;
		this.mData =data;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int index) {
		return (mData == null) ? null : mData.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public void addAll(List<FSBaseEntity.MediaV6> list){
		// Null or empty input is ignored and sends no refresh; otherwise the items go to the end
		// and observers are notified once.
		if(list!=null&&list.size()>0){
			mData.addAll(list);
			this.notifyDataSetChanged();
		}
	}


	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.search_longvideo_item, null);
			holder = new ViewHolder();
			
			holder.posterImageView = (ImageView) convertView.findViewById(R.id.long_video_img);
			holder.stillTextView = (TextView) convertView.findViewById(R.id.still_update);
			holder.filmNameTextView = (TextView) convertView.findViewById(R.id.long_video_film_name);
			holder.filmMarkTextView = (TextView) convertView.findViewById(R.id.long_video_film_mark);
			holder.directorTextView = (TextView) convertView.findViewById(R.id.long_video_director);
			holder.actorsTextView = (TextView) convertView.findViewById(R.id.long_video_actors);
			holder.typeTextView = (TextView) convertView.findViewById(R.id.long_video_type);
			holder.releaseTextView = (TextView) convertView.findViewById(R.id.long_video_release);
			holder.videoSource = (TextView)convertView.findViewById(R.id.long_video_source);
			holder.playButton = (ImageButton) convertView.findViewById(R.id.long_video_play);
		
			// Keeps the found views on the row so that recycled rows skip the lookups in the
			// branch above.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		FSBaseEntity.MediaV6  media=mData.get(index);
		
		
		if(media!=null){
			String posterPath = media.getPoster();
			FSImageLoader.displayPoster(posterPath, holder.posterImageView);
			String stillUpdate = media.getUpdate();
			// Visibility is set in both branches because a recycled row may still hold the state
			// of an earlier item.
			if(!TextUtils.isEmpty(stillUpdate)){
				holder.stillTextView.setVisibility(View.VISIBLE);
				holder.stillTextView.setText(stillUpdate);
			}else{
				holder.stillTextView.setVisibility(View.GONE);
			}
			
			String name=media.getName();
			holder.filmNameTextView.setText(name);
			
			String scoreName = mContext.getString(R.string.search_video_score);
			String score = media.getScore();
			// The score is inserted into the search_video_score format string, and this line is
			// shown for every item.
			String text = String.format(scoreName, score);
			holder.filmMarkTextView.setText(text);
			
			String director = media.getDirector();
			// The director, actor, category and release lines all follow one rule: an empty or
			// null value hides the line with GONE, otherwise the value is inserted into its format
			// resource and the line is shown.
			if(TextUtils.isEmpty(director)){
				holder.directorTextView.setVisibility(View.GONE);
			}else{
				holder.directorTextView.setVisibility(View.VISIBLE);
				text = String.format(mContext.getString(R.string.director), director);
				holder.directorTextView.setText(text);
			}
			
			
			String  actors=media.getActor();
			if(TextUtils.isEmpty(actors)){//主演没有，则隐藏
				holder.actorsTextView.setVisibility(View.GONE);
			}else{
				holder.actorsTextView.setVisibility(View.VISIBLE);
				text = String.format(mContext.getString(R.string.actor), actors);
				holder.actorsTextView.setText(text);
			}
			
			String type=media.getCategory();
			if(TextUtils.isEmpty(type)){//类型没有，则隐藏
				holder.typeTextView.setVisibility(View.GONE);
			}else{
				holder.typeTextView.setVisibility(View.VISIBLE);
				text = String.format(mContext.getString(R.string.type), type);
				holder.typeTextView.setText(text);
			}
			
			String release=media.getRelease();
			if(TextUtils.isEmpty(release)){//上映时间没有，则隐藏
				holder.releaseTextView.setVisibility(View.GONE);
			}else{
				holder.releaseTextView.setVisibility(View.VISIBLE);
				text = String.format(mContext.getString(R.string.release), release);
				holder.releaseTextView.setText(text);
			}
			
			String  template=media.getTemplate();
			Log.d("nxl", "template:"+template);
			// Only a template equal to "aggregate" shows the source label; any other value, or
			// none, hides it.
			if(!TextUtils.isEmpty(template)&& "aggregate".equals(template)){
				holder.videoSource.setVisibility(View.VISIBLE);
			}else {
				holder.videoSource.setVisibility(View.GONE);
			}
			
			
			// New listeners are attached on every bind, so a recycled row opens the media it shows
			// now and not an earlier one; the row and the play button act the same.
			convertView.setOnClickListener(new MediaPlayClickListener(media));
			holder.playButton.setOnClickListener(new MediaPlayClickListener(media));
		}
		
		return convertView;
	}
	
	
	/**
	 * Keeps the media captured at bind time. On click it logs the action and then starts the
	 * matching detail screen; a null media does nothing.
	 */
	public class MediaPlayClickListener implements View.OnClickListener{

		FSBaseEntity.MediaV6 mMedia;
		
		public MediaPlayClickListener(FSBaseEntity.MediaV6 media) {
			mMedia = media;
		}
		
		@Override
		public void onClick(View v) {
			if (mMedia != null) {
				
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索结果页->item点击->media name = " + mMedia.getName() + "->media Id = " + mMedia.getId());
				
				String template=mMedia.getTemplate();
				// Uses the same "aggregate" test as the source label, so rows showing that label
				// open the aggregate detail screen, with id and name passed under the "media id"
				// and "media name" keys.
				if(!TextUtils.isEmpty(template)&&"aggregate".equals(template)){
					Intent intent=new Intent(mContext, AggregateDetailActivity.class);
					intent.putExtra("media id", mMedia.getId());
					intent.putExtra("media name", mMedia.getName());
					mContext.startActivity(intent);
				}else{
					
					// Any other template opens the media info screen through its start helper with
					// the id and name; the three middle arguments are empty.
					FSEnterMediaEntity enterEntity = new FSEnterMediaEntity(mMedia.getId(), "", "", "", mMedia.getName());
				
					MediaInfoActivity.start(mContext, enterEntity);
				}
			}
		}
	}
	
	/**
	 * Holds the views of one row, found once on inflation and stored as the row's tag.
	 */
	static class ViewHolder{
		ImageView  posterImageView;
		TextView   stillTextView;
		TextView filmNameTextView;
		TextView   filmMarkTextView;
		TextView   directorTextView;
		TextView   actorsTextView;
		TextView   typeTextView;
		TextView   releaseTextView;
		TextView   videoSource;
		ImageButton playButton;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
