/*
 * Horizontal strip of episode-range tabs for jumping between blocks of up to 50 episodes. init
 * removes duplicate episode numbers from the given list, then builds one tab for each full block
 * plus one for any remainder, and highlights the first tab. A tap moves the highlight and reports
 * the tab's range to the listener. getSelectedEpisodes maps the selected range back to a part of
 * the episode list by matching episode number strings.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSAggregateEpisodeEntity.Episode;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

import java.util.ArrayList;
import java.util.List;

public class FSEpisodeDividerView extends HorizontalScrollView implements OnClickListener{

	/**
	 * Block size: each full tab covers this many episode numbers.
	 */
	private static final int THRESH_HOLD = 50;
	private LinearLayout mContainer;
	
	static class EpisodeHolder{
		public TextView mRange;
		public View mHighlight;
		public int mMinEpisode;
		public int mMaxEpisode;
	}
	
	private Context mContext;
	private EpisodeDividerChangeListener mListener;
	/**
	 * Highlighted tab; it stays null until a tab is created as selected, and while it is null the
	 * min and max getters return 0.
	 */
	private EpisodeHolder mCurrentSelect = null;
	private List<Episode> mEpisodes;
	private final static String TAG = "FSEpisodeDividerView";

	public FSEpisodeDividerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public FSEpisodeDividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FSEpisodeDividerView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void init(List<Episode> episodes, EpisodeDividerChangeListener listener) {
		//1.解决数据重复的问题
		filterDuplicateData(episodes);
		mListener = listener;
				
		mEpisodes = episodes;
		int totalEpisode = mEpisodes.size();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_episode_divide_container, null);
		mContainer = (LinearLayout)view.findViewById(R.id.episode_root);
		addView(mContainer);
		
		//dv为完整分组的个数，ev为剩余的个数
		int dv = totalEpisode / THRESH_HOLD;
		int ev = totalEpisode % THRESH_HOLD;
		int minNum = 0, maxNum = 0;
		// Only the first and last numbers are parsed. If the list is empty or a number is not an
		// integer, the failure is logged and the missing bound stays 0.
		try{
			minNum =Integer.parseInt(mEpisodes.get(0).getNum());
			maxNum =Integer.parseInt(mEpisodes.get(mEpisodes.size()-1).getNum());
		}catch(Exception e){
			FSLogcat.e(TAG, e.getMessage());
		}	
		// Ranges come from the first number, not from the numbers actually present. Example: 120
		// episodes numbered 1 to 120 give dv 2 and ev 20, so this loop makes tabs 1 - 50 and 51 -
		// 100, and the remainder step adds 101 - 120.
		for (int i = 0; i < dv; i++) {
			int min = i * THRESH_HOLD+minNum;
			mContainer.addView(createView(inflater, min, min + THRESH_HOLD - 1, i == 0));
		}
		
		//添加剩余的分集
		if (ev != 0) {
			// The remainder tab ends at the parsed last number. It becomes the selected tab when
			// there is no full block, for example with 30 episodes.
			mContainer.addView(createView(inflater, dv * THRESH_HOLD+minNum, maxNum, dv == 0));
		}
		
		setHorizontalScrollBarEnabled(false);
	}

	public int getCurrentMinEpisode(){
		return mCurrentSelect == null ? 0 : mCurrentSelect.mMinEpisode;
	}
	
	public int getCurrentMaxEpisode(){
		return mCurrentSelect == null ? 0 : mCurrentSelect.mMaxEpisode;
	}
	
	public List<Episode> getSelectedEpisodes(){
		int min = getCurrentMinEpisode();
		int max = getCurrentMaxEpisode();
		int minPos = -1, maxPos = -1;
		for(int i=0; i<mEpisodes.size(); i++){
			Episode ep = mEpisodes.get(i);
			// Numbers are compared as strings against the plain decimal form, so an entry such as
			// "01" never matches, and the method then returns null.
			if(ep.getNum().equals(min+"")){
				minPos = i;
			}
			
			if(ep.getNum().equals(max+"")){
				maxPos = i;
			}
			if(minPos != -1 && maxPos != -1){
				break;
			}
		}
		
		// Returns null when either bound is not found. Otherwise it returns a subList view backed
		// by mEpisodes that runs from minPos to maxPos, with both ends included.
		List<Episode> ret = null;
		if(minPos != -1 && maxPos != -1 && mEpisodes.size() > maxPos){
			ret = mEpisodes.subList(minPos, maxPos+1);
		}
		return ret;
	}
	
	private View createView(LayoutInflater inflater, int min, int max, boolean isSelect){
		EpisodeHolder holder =new EpisodeHolder();
		View root = inflater.inflate(R.layout.view_episode_divider, null);
		holder.mHighlight = root.findViewById(R.id.select_episode);
		holder.mRange =(TextView)root.findViewById(R.id.episode);
		// Both ends of the label are inclusive.
		holder.mRange.setText(String.format("%d - %d", min, max));
		holder.mMinEpisode = min;
		holder.mMaxEpisode = max;
		root.setOnClickListener(this);
		root.setTag(holder);
		if(isSelect){
			holder.mHighlight.setVisibility(View.VISIBLE);
			mCurrentSelect = holder;
		}
		return root;
	}

	@Override
	public void onClick(View v) {
		// While no listener is set, taps are ignored entirely and the highlight does not move
		// either.
		if(v != null && v.getTag() instanceof EpisodeHolder && mListener != null){
			EpisodeHolder holder = (EpisodeHolder)v.getTag();

			if(mCurrentSelect != null){
				mCurrentSelect.mHighlight.setVisibility(View.GONE);
			}
			
			mCurrentSelect = holder;
			holder.mHighlight.setVisibility(View.VISIBLE);
			
			//回调
			mListener.EpisodeDividerChange(holder.mMinEpisode, holder.mMaxEpisode);
		}
	}
	
	/**
	 * 过滤掉重复的分集
	 * <br></br>存在重复元素删除第一个之后的元素
	 */
	private void filterDuplicateData(List<Episode> data){
		List<String> hitTest = new ArrayList<String>();
		Episode ep;
		// The first occurrence of each number is kept. After a removal, i steps back so the
		// element that shifted into slot i is checked next. Example: numbers 1, 2, 2, 3 become 1,
		// 2, 3.
		for(int i=0; i<data.size(); i++){
			ep = data.get(i);
			if(hitTest.contains(ep.getNum())){
				data.remove(i);
				--i;
				continue;
			}
			hitTest.add(ep.getNum());
		}
	}

	public interface EpisodeDividerChangeListener{
		public void EpisodeDividerChange(int minEpisode, int maxEpisode);
	}
}
