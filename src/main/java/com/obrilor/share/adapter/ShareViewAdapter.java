/*
 * Feeds an adapter view with the share platforms: each ShareViewItemData becomes one row inflated
 * from view_share_item, with its icon and name resources applied. A ViewHolder kept in each row's
 * tag lets recycled rows skip findViewById, which then runs only when a row is first inflated. The
 * placeType argument is accepted but does not change the rows.
 */
package com.obrilor.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.share.R;
import com.obrilor.share.ShareParam.ShareViewItemData;
import com.obrilor.share.ui.FSShareView;

import java.util.ArrayList;

/**
 * 分享平台列表的适配器：每项一个图标和平台名
 */
public class ShareViewAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<ShareViewItemData> mItems;
    
    public ShareViewAdapter(Context context, ArrayList<ShareViewItemData> items,
            FSShareView.ShareViewPlaceType placeType)
    {
        mContext = context;
        // the items look the same in the player and on the media page
        mItems = items;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the adapter view never asks getItem or getView for a
        // position in it.
        return mItems == null ? 0 : mItems.size();
    }
    
    @Override
    public ShareViewItemData getItem(int position)
    {
        return mItems.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Passing the parent with attachToRoot false gives the row its layout params from the
            // parent, while the adapter view attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_share_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.view_share_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.view_share_item_name);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder set when it was inflated. The icon and
            // name of the new position then overwrite what it showed before.
            holder = (ViewHolder) convertView.getTag();
        }
        ShareViewItemData item = getItem(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getPlatFromName());
        return convertView;
    }
    
    private static class ViewHolder
    {
        ImageView icon;
        TextView name;
    }
}
