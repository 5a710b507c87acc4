/*
 * Shows a popup list of source-site icons so the user can switch to another site. The constructor
 * inflates the layout and gives a ResourceAdapter a copy of every site except the first. Each
 * row's icon comes from the bundled drawable map when the site id is in it, and from the site's
 * icon URL otherwise. Clicking an icon notifies the SourceSiteChangeListener, dismisses the popup
 * and refills the adapter with every original site except the clicked one, so the current choice
 * is not offered again.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SouceSelectWindow extends PopupWindow {

    private static final String TAG = "SouceSelectWindow";
    /**
     * Full site list as passed in, kept so the adapter list can be rebuilt around whichever site
     * is picked.
     */
    private List<FSChannelDetailEntity.Site> mOriginData;
    private Context mContext;
    private ListView mList;
    
    
    public SouceSelectWindow(Context ctx, List<FSChannelDetailEntity.Site> data) {
        super(ctx);
        this.mOriginData = data;
        this.mContext = ctx;
        View view = LayoutInflater.from(ctx).inflate(R.layout.view_source_list, null);
        setContentView(view);
        // Popup width is twice the icon size dimension, and the height follows the list.
        setWidth(ctx.getResources().getDimensionPixelSize(R.dimen.agg_source_icon_size) * 2);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        mList =  (ListView) view.findViewById(R.id.from_listview);
        int space = ctx.getResources().getDimensionPixelSize(R.dimen.agg_detail_margin);
        mList.setPadding(space, 0, space, space);
        // data must hold at least one site, because subList(1, size) throws on an empty list. The
        // subList is copied into a new ArrayList, so the later clear and addAll in onClick change
        // only the adapter's list and not mOriginData.
        ResourceAdapter adapter = new ResourceAdapter(new ArrayList<>(data.subList(1, data.size())));
        mList.setAdapter(adapter);
    }
    
    /**
     * Stays null until setSourceChangeListener is called. While it is null a click does nothing at
     * all, not even dismiss.
     */
    private SourceSiteChangeListener mListener;
    
    public void setSourceChangeListener(SourceSiteChangeListener l) {
        mListener = l;
    }
    
    /**
     * iconId is the site's bundled drawable, or -1 when the site has none.
     */
    public interface SourceSiteChangeListener {
        public void souceChanged(FSChannelDetailEntity.Site item, int iconId);
    }
    
    static class ViewHolder {
        public ImageView mImage;
    }
    
    /**
     * Maps a site id to its bundled icon drawable. It is filled once in the static block and only
     * read afterwards.
     */
    private static Map<String, Integer> mCacheResources = null;
    static {
        mCacheResources = new HashMap<String, Integer>();
        mCacheResources.put("10", R.drawable.icon_10);
        mCacheResources.put("13", R.drawable.icon_13);
        mCacheResources.put("14", R.drawable.icon_14);
        mCacheResources.put("15", R.drawable.icon_15);
        mCacheResources.put("17", R.drawable.icon_17);
    }
    
    /**
     * Returns -1 for a null or empty id and for any id not in the map. For example, "13" gives
     * R.drawable.icon_13 and "11" gives -1.
     */
    public static int getSourceIconResource(String id) {
        int result = -1;
        if (!TextUtils.isEmpty(id) && mCacheResources.containsKey(id)) {
            result = mCacheResources.get(id);
        }
        return result;
    }
    
    class ResourceAdapter extends BaseAdapter implements View.OnClickListener {

        private List<FSChannelDetailEntity.Site> mData;
        
        public ResourceAdapter(List<FSChannelDetailEntity.Site> data) {
            mData = data;
        }
        
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData == null ? null : mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder item;
            int resId;
            
            // A newly inflated row gets its click listener once. Recycled rows keep that listener
            // and read the current site from the image tag, which is set again on every call
            // below.
            if (view == null) {
                item = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.view_source_list_item, null);
                view.setTag(item);
                item.mImage = (ImageView) view.findViewById(R.id.source_icon_item);
                item.mImage.setOnClickListener(this);
            } else {
                item = (ViewHolder) view.getTag();
            }
            
            FSChannelDetailEntity.Site st = mData.get(i);
            // The image tag, not the row tag (which holds the ViewHolder), carries the site that
            // onClick reads.
            item.mImage.setTag(st);
            resId = getSourceIconResource(st.getId());
            // -1 means there is no bundled drawable, so the icon is loaded from the site's icon
            // URL instead.
            if (resId == -1) {
                FSImageLoader.displayIcon(st.getIcon(), item.mImage);
            } else {
                item.mImage.setImageResource(resId);
            }
            
            return view;
        }

        @Override
        public void onClick(View view) {
           FSChannelDetailEntity.Site st = (FSChannelDetailEntity.Site) view.getTag();
           if (st != null) {
               if (mListener != null) {
                   int resId = -1;
                   // Same lookup as getSourceIconResource but without the empty-id check. An id
                   // that is not in the map still yields -1.
                   if (mCacheResources.containsKey(st.getId())) {
                       resId = mCacheResources.get(st.getId());
                   }
                   mListener.souceChanged(st, resId);
                   
                   dismiss();
                   // Example: with original sites [A, B, C], clicking C gives idx 2 and the list
                   // becomes [A, B], and clicking A gives idx 0 and [B, C]. A site not found in
                   // mOriginData leaves the list unchanged.
                   int idx = mOriginData.indexOf(st);
                   if (idx != -1) {
                       mData.clear();
                       if (idx == 0) {
                           mData.addAll(mOriginData.subList(idx + 1, mOriginData.size()));
                       } else {
                           // Collection all sites except this clicked.
                           mData.addAll(mOriginData.subList(0, idx));
                           mData.addAll(mOriginData.subList(idx + 1, mOriginData.size()));
                       }
                       notifyDataSetChanged();
                   }
                   
               }
           }
        }
    }
    
}
