/*
 * Shows a channel's blocks as a list, each row being a titled section grid of content items. The
 * constructor and setList both drop blocks whose template MainHomeSectionAdapter rejects, editing
 * the given list in place. getView sets the title and shows a "more" header only for blocks with a
 * channel id. It takes the column count from the template, trims contents to whole rows and lets
 * MainHomeSectionAdapter build each cell. Item clicks log and open the media page; header clicks
 * log and hand the channel id to the NavigateCallback.
 */
package com.obrilor.video.pad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.SectionView;

import java.util.ArrayList;
import java.util.List;

public class FSHomeChannelAdapter extends ArrayListAdapter<FSBaseEntity.Block> {
    private NavigateCallback mCallback;
    private LayoutInflater mInflater;
    /**
     * Log prefix for item clicks; the header-click log writes the same text as a literal.
     */
    public static final String CLASS_ACTION = "聚合频道区块";

    public FSHomeChannelAdapter(ArrayList<FSBaseEntity.Block> list, Activity context, NavigateCallback callback) {
        super(list, context);
        mCallback = callback;
        // Filtering runs on the caller's list object itself, so removed blocks are gone from that
        // list too.
        filterBlockAndContentData(list);
        mInflater = context.getLayoutInflater();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_home_blocks, null, false);
            // Unchecked cast; the layout's section_view is used as a SectionView of content items.
            holder.sectionView = (SectionView<FSBaseEntity.Content>) convertView.findViewById(R.id.section_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            final FSBaseEntity.Block block = mList.get(position);
            List<FSBaseEntity.Content> contentData = block.getContents();
            final FSBaseEntity.Channel channel = block.getChannel();

            holder.sectionView.setTitleText(block.getName());

            // 是否显示查看更多区块
            if (channel == null || TextUtils.isEmpty(channel.getId())) {
                holder.sectionView.setMoreVisibility(View.GONE);
            } else {
                holder.sectionView.setMoreVisibility(View.VISIBLE);
                setSectionHeaderClickListener(holder.sectionView, channel);
            }
            final String template = block.getTemplate();
            // The column count comes from the block's template and controls both the grid width
            // and the trimming below.
            int column = MainHomeSectionAdapter.getTemplateColumn(template);
            holder.sectionView.setNumColumns(column);
            // 裁剪数据
            List<FSBaseEntity.Content> newContentData = contentData;
            // Trims to whole rows: 7 items in 3 columns gives 7 % 3 = 1, so the first 6 are kept;
            // fewer items than columns, such as 2 in 3, are all kept. subList returns a view of
            // the original list, not a copy.
            if (contentData.size() % column != 0 && contentData.size() >= column) {
                int size = contentData.size() - contentData.size() % column;
                newContentData = contentData.subList(0, size);
            }

            holder.sectionView.init(newContentData, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content>() {
                @Override
                public View getView(View view, FSBaseEntity.Content data) {
                    // The template is captured from the block, so every cell in this section is
                    // drawn with the block's template.
                    return MainHomeSectionAdapter.getInstance(mContext, 0).getView(view, data, template);
                }

            });
            // Listeners are set on every bind so a recycled section refers to the current block's
            // channel, not an earlier one.
            setSectionViewListener(holder.sectionView, channel);
        }
        return convertView;
    }

    static final class ViewHolder {
        public SectionView<FSBaseEntity.Content> sectionView;//频道详情界面每个区块
    }

    @Override
    public void setList(ArrayList<FSBaseEntity.Block> list) {
        // The list is filtered before the base class takes it.
        filterBlockAndContentData(list);
        super.setList(list);
    }

    /**
     * 设置点击sectioniView的监听器
     * 
     * @param sectionView
     * @param channel
     */
    private void setSectionViewListener(SectionView<FSBaseEntity.Content> sectionView,
            final FSBaseEntity.Channel channel) {
        sectionView.setOnItemClickListener(new SectionView.OnBlockItemClickListener<FSBaseEntity.Content>() {
            @Override
            public void onItemClick(FSBaseEntity.Content content) {
                // A null channel logs and opens with empty id and name strings.
                String channelId = channel == null ? "" : channel.getId();
                String channelName = channel == null ? "" : channel.getCode();
                String mediaId = content.getMid() == null ? "" : content.getMid();
                // FS数据统计-点击事件
                FSLogger
                        .getInstance()
                        .logi(FSLogger.LT.ACTION,
                                FSHomeChannelAdapter.CLASS_ACTION
                                        + "->点击区块内容->"
                                        + String.format("%s | %s | %s", channelId, channelName, mediaId));
                FSOpen.OpenMediaInfo.getIntance().open(mContext, content.getTemplate(), content.getMid(), null,
                        content.getName(), channelId, channelName);
            }
        });
    }
    
    /**
     * 区块头部详情按钮点击事件
     * 
     * @param sectionView
     * @param channel
     */
    private void setSectionHeaderClickListener(SectionView<FSBaseEntity.Content> sectionView,
            final FSBaseEntity.Channel channel) {
        sectionView.setOnClickListener(new SectionView.OnHeadClickListener() {
            @Override
            public void onClick(SectionView.HeadItem tag) {
                String channelId = channel == null ? "" : channel.getId();
                String channelName = channel == null ? "" : channel.getCode();
                // FS数据统计-点击事件
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "聚合频道区块->点击区块更多->" + String.format("%s | %s", channelId, channelName));
                // Navigation is skipped when no callback was passed.
                if (mCallback != null) {
                    mCallback.navigate(channelId);
                }
            }

        });
    }


    /**
     * 移除模板无效的区块
     * 
     * @param filteredData
     */
    private void filterBlockAndContentData(List<FSBaseEntity.Block> filteredData) {
        // A null or empty list is left as it is.
        if (filteredData == null || filteredData.size() == 0) {
            return;
        }
        for (int i = 0; i < filteredData.size(); i++) {
            FSBaseEntity.Block b = filteredData.get(i);
            if (!MainHomeSectionAdapter.isValidTemplate(b.getTemplate())) {
                filteredData.remove(i);
                // Decrementing i after remove rechecks the element that shifted into slot i: with
                // templates bad, bad, ok, both bad blocks are removed and only ok remains.
                i--;
            }
        }

    }

    /**
     * Receives the channel id when a section's more header is clicked.
     */
    public interface NavigateCallback {
        public void navigate(final String id);
    }

}
