/*
 * An ImageView that turns the measure specs it is given into EXACTLY specs matching the aspect
 * ratio of its drawable before handing them to ImageView.onMeasure. With no drawable, a drawable
 * without a positive minimum size, or a zero width and height in both specs, the specs pass
 * through unchanged. Otherwise one side keeps the size from the spec and the other is derived from
 * the image ratio, unless the spec for that side is EXACTLY.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

/**
 * 按图片比例调整自身大小的ImageView.
 */
public class AutoSizeImage extends ImageView {

    public AutoSizeImage(Context context) {
        super(context);
    }

    public AutoSizeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ImageView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the specs change; the parent ImageView still performs the real measurement with the
        // adjusted values.
        Pair<Integer, Integer> sizePair = measureWidthAndHeight(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(sizePair.first, sizePair.second);
    }
    
    /**
     * 根据图片比例计算视图的宽高
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     * @return
     */
    private Pair<Integer, Integer> measureWidthAndHeight(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null) { // 这里是保证有可以计算的大小，不然按照原规则进行
            return Pair.create(widthMeasureSpec, heightMeasureSpec);
        }

        int dwidth = getDrawable().getMinimumWidth();
        int dheight = getDrawable().getMinimumHeight();
        if (dwidth <= 0 || dheight <= 0) { // 这里是保证有可以计算的大小，不然按照原规则进行
            return Pair.create(widthMeasureSpec, heightMeasureSpec);
        }
        
        // Sizes from MeasureSpec are never negative, so the checks below for values <= 0 amount to
        // checks for 0.
        int vwidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int vheight = View.MeasureSpec.getSize(heightMeasureSpec);
        int wmode = View.MeasureSpec.getMode(widthMeasureSpec);
        int hmode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (vheight <= 0 && vwidth <= 0) {
            return Pair.create(widthMeasureSpec, heightMeasureSpec);
        }

        // 缩放倍数
        float scaleWidth = (float) vwidth / dwidth;
        float scaleHeight = (float) vheight / dheight;
        int dvwidth = vwidth;
        int dvheight = vheight;
        // A zero width in the spec means the width comes from the height: a 200x100 drawable with
        // height 50 gives 200*50/100 = 100, using integer division that truncates.
        if (scaleWidth <= 0) {
            dvheight = vheight;
            dvwidth = dwidth * vheight / dheight;
        } else if (scaleHeight <= 0) {
            dvwidth = vwidth;
            dvheight = dheight * vwidth / dwidth;
        } else if (scaleWidth > scaleHeight && scaleHeight > 0) {
            dvheight = vheight;
            switch (wmode) {//计算宽度时，判断是否按照充满全屏
                case View.MeasureSpec.AT_MOST: // 包含
                    dvwidth = dwidth * vheight / dheight;
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                    dvwidth = dwidth * vheight / dheight;
                    break;
                // An EXACTLY width is kept at 300, and the height is recomputed from it
                // (100*300/100 = 300) only when the height spec is UNSPECIFIED; otherwise it stays
                // 200 and the image does not fill the width.
                case View.MeasureSpec.EXACTLY: // 充满
                    dvwidth = vwidth;
                    if (hmode == View.MeasureSpec.UNSPECIFIED) {
                        dvheight = dheight * vwidth / dwidth;
                    }
                    break;
                default:
                    break;
            }
        } else if (scaleHeight > scaleWidth && scaleWidth > 0) {
            dvwidth = vwidth; 
            switch (hmode) {//计算高度时，判断是否按照充满全屏
                case View.MeasureSpec.AT_MOST: // 包含
                    dvheight = dheight * vwidth / dwidth;
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                    dvheight = dheight * vwidth / dwidth;
                    break;
                case View.MeasureSpec.EXACTLY: // 充满
                    dvheight = vheight;
                    if (wmode == View.MeasureSpec.UNSPECIFIED) {
                        dvwidth = dwidth * vheight / dheight;
                    }
                    break;
                default:
                    break;
            }
        }

        // Both results are forced to EXACTLY, so the parent ImageView measurement can no longer
        // change the computed size.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dvwidth, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(dvheight, View.MeasureSpec.EXACTLY);
        return Pair.create(widthMeasureSpec, heightMeasureSpec);
    }

}
