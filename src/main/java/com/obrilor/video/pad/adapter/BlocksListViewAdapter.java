/*
 * Shows home-page blocks as rows, where each row is a SectionView with a title, an optional "more"
 * control and a grid of contents. getView reuses a holder and passes the block at that position to
 * refreshBlock. refreshBlock hides blocks that are null or have no contents. It uses 6 columns for
 * the poster template and 4 otherwise, and trims the contents to whole rows. Each cell is drawn by
 * MainHomeSectionAdapter using the block's template. The listener then receives the section and
 * its block. onDestroy empties the block list so later counts are 0.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSBaseEntity.Channel;
import com.obrilor.video.entity.FSBaseEntity.Content;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.SectionView;

import java.util.List;

public class BlocksListViewAdapter extends BaseAdapter {
	private final String TAG = "BlocksListViewAdapter";
	private static final String TEMPLATE_POSTER = "poster";
	/** context */
	private Context mContext;
	private List<FSBaseEntity.Block> mBlocks;
	private LayoutInflater mInflater;
	/**
	 * Invoked at the end of every refreshBlock with no null check, so the constructor must be
	 * given a non-null listener.
	 */
	private SectionViewListener mSectionViewListener;

	/**
	 * Lets the owner attach click handling to each SectionView after its contents have been filled
	 * for the given block.
	 */
	public interface SectionViewListener {
		void setOnSectionViewListener(SectionView<Content> sectionView,
				FSBaseEntity.Block block);
	}

	/**
	 * Constructor
	 * 
	 * @param blocks
	 * @param context
	 */
	public BlocksListViewAdapter(List<FSBaseEntity.Block> blocks,
			Context context, SectionViewListener sectionViewListener) {
		this.mBlocks = blocks;
		this.mContext = context;
		this.mSectionViewListener = sectionViewListener;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mBlocks != null ? mBlocks.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return mBlocks != null ? mBlocks.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any failure while inflating or binding is logged and swallowed; the row is still
		// returned, which can be null if inflation itself threw.
		try {
			ViewHolder viewHold;
			if (convertView == null) {
				viewHold = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_home_blocks, null);
				viewHold.sectionView = (SectionView<FSBaseEntity.Content>) convertView
						.findViewById(R.id.section_view);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHolder) convertView.getTag();
			}
			// After onDestroy mBlocks is null, but getCount is then 0, so this is not reached.
			refreshBlock(viewHold.sectionView, mBlocks.get(position));
		} catch (Exception e) {
			FSLogcat.e(TAG, "getView", e);
		}
		return convertView;
	}

	static class ViewHolder {
		SectionView<Content> sectionView;
	}

	/**
	 * 刷新structure
	 * 
	 * @param sectionView
	 * @param block
	 */
	private void refreshBlock(SectionView<Content> sectionView,
			final FSBaseEntity.Block block) {
		// Reused rows must be hidden explicitly, otherwise a recycled SectionView would keep
		// showing the previous block.
		if (block == null) {
			sectionView.setVisibility(View.GONE);
			return;
		}

		List<Content> contents = block.getContents();
		if (contents == null || contents.isEmpty()) {
			sectionView.setVisibility(View.GONE);
			return;
		}
		sectionView.setVisibility(View.VISIBLE);

		// 按此处模板来填充block
		final String template = block.getTemplate();

		Channel channel = block.getChannel();
		// 进入频道标识,有channel标识为可点击
		boolean hasmore = false;
		// "More" is shown only when the channel has a non-empty template different from the NONE
		// template name.
		if (channel != null
				&& !TextUtils.isEmpty(channel.getTemplate())
				&& !TextUtils.equals(channel.getTemplate(),
						FSOpen.OpenChannel.Template.NONE.name)) {
			hasmore = true;
		}

		sectionView.setTitleText(block.getName());
		// 更多
		sectionView.setMoreVisibility(hasmore ? View.VISIBLE : View.GONE);

		// 根据模版类型来设置列数
		int numColumns = 4;
		// The poster template gets 6 columns and every other template, including null, gets 4.
		if (TextUtils.equals(template, TEMPLATE_POSTER)) {
			numColumns = 6;
		} else {
			numColumns = 4;
		}
		sectionView.setNumColumns(numColumns);

		// 将视频内容填充进 block
		List<Content> resultList = cutList(contents, numColumns);
		// The list is trimmed to full rows first: 10 contents with 4 columns show 8, while 3
		// contents with 4 columns show all 3.
		sectionView.init(resultList,
				new FSBaseAdapter.OnItemLoadingView<Content>() {
					@Override
					public View getView(View convertView, Content content) {
						// 返回填充视图
						return MainHomeSectionAdapter.getInstance(mContext, 0)
								.getView(convertView, content, template);
					}
				});

		// 设置监听
		mSectionViewListener.setOnSectionViewListener(sectionView, block);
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
	private List<Content> cutList(List<Content> contents, int numColuMns) {
		// Returns null for a null or empty list or zero columns. With 10 items and 4 columns,
		// remainder 2 gives subList(0, 8), a view backed by the original list. Lists no longer
		// than one row, or an exact multiple of the columns, come back unchanged.
		List<Content> resultList = null;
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
	 * 释放内存
	 */
	public void onDestroy() {
		// mBlocks is the list object passed to the constructor, so clearing it also empties the
		// caller's list.
		if (mBlocks != null && !mBlocks.isEmpty()) {
			mBlocks.clear();
			mBlocks = null;
		}
		if (mInflater != null) {
			mInflater = null;
		}
	}
}
