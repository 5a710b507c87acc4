/*
 * Shows a channel's album page as a list of blocks, each drawn in a ChannelAlbumSectionView.
 * getView reuses a holder, checks the position against its own reference to the block list and
 * calls refreshOneBlock. That method sets the title and picks 6 columns for the poster template or
 * 4 otherwise. It trims contents to whole rows, draws cells through ChannelMediaAlbumAdapter with
 * the block's template and attaches a click listener. A click opens the media page for the content
 * and logs the action. recycleData empties the shared list.
 */
package com.obrilor.video.pad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.ChannelAlbumSectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑显示页面的adapter
 */

public class ChannelAlbumAdapter extends ArrayListAdapter<FSBaseEntity.Block> {

	/**
	 * Created in the constructor; recycleData sets it to null.
	 */
	private LayoutInflater mLayoutInflater;

	/**
	 * The same list object handed to the superclass constructor, so clearing it here also empties
	 * the superclass data.
	 */
	private ArrayList<FSBaseEntity.Block> mBlocks;

	public final static String TEMPLATE_POSTER = "poster";
	
	private static class ViewHolder{
		ChannelAlbumSectionView<FSBaseEntity.Content> sectionView;
	}
	
	/**
	 * The Activity serves as the context for inflation.
	 */
	public ChannelAlbumAdapter(ArrayList<FSBaseEntity.Block> data, Activity context) {
		super(data, context);

		try {
			mBlocks = data;
			mLayoutInflater = LayoutInflater.from(context);
		} catch (Exception e) {
			FSLogcat.e("ChannelAlbumAdapter", "ChannelAlbumAdapter", e);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				// Inflated without a parent and without attaching, so the layout's root parameters
				// are not applied against the list.
				convertView = mLayoutInflater.inflate(R.layout.view_channel_album_blocks, null, false);
				// The holder keeps the section view so rebinding a recycled row avoids another
				// findViewById.
				viewHolder.sectionView = (ChannelAlbumSectionView<FSBaseEntity.Content>) convertView.findViewById(R.id.channel_album_section_view_layout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Positions outside the list are not bound, and the row keeps whatever it showed
			// before.
			if (mBlocks != null && (position >= 0 && position < mBlocks.size())) {
				refreshOneBlock(mBlocks.get(position), viewHolder.sectionView);
			}

		} catch (Exception e) {
			FSLogcat.e("ChannelAlbumAdapter", "getView", e);
		}

		return convertView;
	}

	private void refreshOneBlock(FSBaseEntity.Block block, ChannelAlbumSectionView<FSBaseEntity.Content> sectionView) {
		
		// Null blocks and blocks with no contents return without touching the section, which keeps
		// its previous state rather than being hidden.
		if (block == null) {
			return;
		}

		List<FSBaseEntity.Content> contents = block.getContents();
		if (contents == null || contents.isEmpty()) {
			return;
		}
		
		String template = block.getTemplate();
		sectionView.setTitleText(block.getName());
		// Poster blocks get 6 columns and every other template gets 4.
		int numColumns = 4;// 根据模版类型来设置列数
		if(TextUtils.equals(template, TEMPLATE_POSTER)){
			numColumns = 6;
		}else{
			numColumns = 4;
		}
		sectionView.setSectionNumColumns(numColumns);
		
		// Trimmed to whole rows: 7 contents with 6 columns show 6, while 5 contents with 6 columns
		// show all 5.
		List<FSBaseEntity.Content> resultList = cutList(contents, numColumns);
		sectionView.initData(resultList, getLoadingView(template));
		// A new listener object is attached on every refresh.
		sectionView.setmBlockItemClickListener(getBlockItemListener());

	}

	private ChannelAlbumSectionView.OnBlockItemClickListener<FSBaseEntity.Content> getBlockItemListener() {
		ChannelAlbumSectionView.OnBlockItemClickListener<FSBaseEntity.Content> listener = new ChannelAlbumSectionView.OnBlockItemClickListener<FSBaseEntity.Content>(){

			@Override
			public void onBlockItemClick(FSBaseEntity.Content content) {
				// The mid is preferred when non-empty; otherwise the plain id is used to open the
				// media page.
				String _id = TextUtils.isEmpty(content.getMid())?content.getId():content.getMid();
				
				// Opens by the content's own template, id, url and name; the last two arguments
				// are passed as null.
				FSOpen.OpenMediaInfo.getIntance().open(mContext, content.getTemplate(), _id , content.getUrl(), content.getName(), null, null);
				
				// Logs an action entry in the form "channel->album->name|id".
				FSLogger.getInstance().logi(
						FSLogger.LT.ACTION,
						"频道->专辑->" + content.getName() + "|" + content.getId());
			}
			
		};
		return listener;
	}
	
	/**
	 * template is captured as final so every cell of a block renders with that block's template.
	 */
	private FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content> getLoadingView(final String template){
		FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content> loadingView = 
				new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content>() {
					@Override
					public View getView(View convertView, FSBaseEntity.Content content) {
						
						return ChannelMediaAlbumAdapter
								.getInstance(mContext)
								.getView(convertView, content,
										template);
					}
				};
				
		return loadingView;
	}

	/**
	 * 切割传入的数据集合
	 * 
	 * @param contents
	 *            传入的集合
	 * @return 如果数量小于每组コラム數目的时候，直接返回，否则，根据能够兼容的数目进行返回
	 *         比如
	 *         每组コラム數目numColuMns的数目为4,传入的集合数目为6，最大兼容的数目是4，因此返回的集合数目为4，
	 *         否则一位一样
	 */
	private List<FSBaseEntity.Content> cutList(List<FSBaseEntity.Content> contents, int numColuMns) {
		// Returns null for a null or empty list or zero columns. With 14 items and 4 columns,
		// remainder 2 gives subList(0, 12), a view backed by the original list. A list of at most
		// one row, or an exact multiple of the columns, comes back unchanged.
		List<FSBaseEntity.Content> resultList = null;
		if (contents == null || contents.isEmpty() || numColuMns == 0) {
			return resultList;
		}

		int size = contents.size();
		int remainder = size % numColuMns;
		int maxCompatibleSize = size - remainder;
		if (numColuMns >= size || remainder == 0) {
			resultList = contents;
		} else {
			resultList = contents.subList(0, maxCompatibleSize);
		}
		return resultList == null ? contents : resultList;
	}

	/**
	 * Clears the block list shared with the superclass and drops the inflater, so later getView
	 * calls skip binding.
	 */
	public void recycleData() {
		if (mBlocks != null) {
			mBlocks.clear();
			mBlocks = null;
		}
		if (mLayoutInflater != null) {
			mLayoutInflater = null;
		}
	}
}
