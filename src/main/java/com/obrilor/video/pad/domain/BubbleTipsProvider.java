/*
 * Shows one non-focusable popup bubble with a text message anchored below a given view, and
 * records that view's id. dismissPopupWindow only hides the bubble when it is called with a view
 * carrying the same id. The layout is inflated once in the constructor and reused for every
 * message, so showing on another view moves the single window and overwrites the recorded id.
 */
package com.obrilor.video.pad.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrilor.video.pad.R;

/**
 * 气泡提示的浮窗提示
 *
 */
public class BubbleTipsProvider
{
    /**
     * Context对向
     */
    private Context mContext = null;
    /**
     * PopupWindow对向
     */
    private PopupWindow mPopupWindow = null;
    /**
     * View对向
     */
    private View mPopView = null;
    /**
     * 显示TextView
     */
    private TextView mPopTextView = null;
    
    /**
     * 浮窗附加的View ID
     */
    private int mBubbleType = 0;

    /**
     * 构造函数
     * 
     * @param ctx
     */
    public BubbleTipsProvider(Context ctx)
    {
    	this.mContext = ctx;
        init();
    }


    /**
     * 显示错误的提示
     * 
     * @param v
     * @param tip
     */
    public void showErrorHintAsDrop(View v, String tip)
    {
        try
        {
            mPopTextView.setText(tip);
            // Saving the anchor id is what lets dismissPopupWindow ignore requests from other
            // views.
            mBubbleType = v.getId();
            mPopView.measure(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Right-aligns the bubble with the anchor; for example, an anchor 300 px wide and a
            // bubble 120 px wide give xoff 180.
            int xoff = v.getWidth()-mPopView.getMeasuredWidth();
            int yoff = (int)mContext.getResources().getDimension(R.dimen.personal_register_bubble_topwidth);
            mPopupWindow.showAsDropDown(v,xoff,yoff);
            // FILL_PARENT equals −1, which PopupWindow.update treats as leaving the width and
            // height unchanged, so this call only re-anchors at the same offsets.
            mPopupWindow.update(v,xoff,yoff,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
            
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    /**
     * 消掉指定View上面的浮窗
     * 
     * @param v
     */
    public void dismissPopupWindow(View v)
    {
        // v must not be null, and a bubble shown for a different view id is left visible.
        if (null != mPopupWindow&& mBubbleType == v.getId())
        {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 初始化浮窗视图
     */
    private void init()
    {
        mPopView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.personal_register_bubble_tip,null);
        mPopTextView = (TextView) mPopView.findViewById(R.id.tv_tip);
        mPopupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Keeps key focus with the window underneath, so a field being edited keeps receiving
        // input while the bubble is shown.
        mPopupWindow.setFocusable(false);
    }
}
