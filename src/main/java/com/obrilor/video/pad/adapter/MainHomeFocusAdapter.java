/*
 * Builds the home page focus view: one shared instance maps a template key to a template id and
 * inflates or reuses a view holding a single image sized from FSChannelDimens. getView looks up
 * the requested key; only TEMPLATE_FOCUSE_KEY is registered, and any other key returns the passed
 * view untouched. onDestory clears the inflater, after which only calls that reuse an existing
 * view can bind.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.pad.widget.FSLeftCycleView;

import java.util.HashMap;

/**
 * 首页焦点
 */
public class MainHomeFocusAdapter {

    /**
     * Created by the first getInstance call and kept afterwards; onDestory does not clear it.
     */
    private static MainHomeFocusAdapter mAdapter;

    public static final String TEMPLATE_FOCUSE_KEY = "focuse";
    /**
     * A final field with a constant initializer is a constant variable, which is what allows it as
     * a case label in getView.
     */
    private final int TEMPLATE_FOCUS = 3;
    private HashMap<String, Integer> mTemplates;

    private LayoutInflater mInflater;


    public MainHomeFocusAdapter(Context pContext, FSLeftCycleView<FSBaseEntity.Content> pFocusCycleView) {

        mTemplates = new HashMap<>();
        mInflater = LayoutInflater.from(pContext);
        registerTemplate();
    }

    public void onDestory() {

        mInflater = null;
    }

    public static MainHomeFocusAdapter getInstance(Context pContext,FSLeftCycleView<FSBaseEntity.Content> pFocusCycleView) {

        // Later calls return the existing instance and ignore their arguments, so the first
        // caller's context supplies the inflater.
        if (mAdapter == null) {
            mAdapter = new MainHomeFocusAdapter(pContext,pFocusCycleView);
        }

        return mAdapter;
    }

    private void registerTemplate() {

        mTemplates.clear();
        mTemplates.put(TEMPLATE_FOCUSE_KEY, TEMPLATE_FOCUS);
    }
    public View getView(View view, FSBaseEntity.Content content, String pAdapterType) {


        int ID = -1;

        // An unregistered type leaves ID at -1, which matches no case, so the passed view,
        // possibly null, is returned.
        if (mTemplates.containsKey(pAdapterType)) {

            ID = mTemplates.get(pAdapterType);
        }

        switch (ID) {

            case TEMPLATE_FOCUS:
                view = getTemplateFocus(view, content);
                break;

        }


        return view;

    }

    private View getTemplateFocus(View convertView, FSBaseEntity.Content content){

        FocusHolder holder;
        if (convertView == null) {

            holder = new FocusHolder();
            // Inflating needs mInflater, which is null after onDestory.
            convertView = mInflater.inflate(R.layout.fragment_main_gallery, null);
            holder.focusImage = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {

            holder = (FocusHolder) convertView.getTag();
        }

        // Set on both new and reused views from the current FSChannelDimens values.
        holder.focusImage.getLayoutParams().width = FSChannelDimens.FOCUS_VIEW_WIDTH;
        holder.focusImage.getLayoutParams().height = FSChannelDimens.FOCUS_VIEW_HEIGHT;
        FSImageLoader.displayFocus(content.getBanner(), holder.focusImage);
        return convertView;
    }

    public static class FocusHolder {

        ImageView focusImage;
    }

}
