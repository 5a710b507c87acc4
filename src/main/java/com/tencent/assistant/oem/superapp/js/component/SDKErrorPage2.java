/*
 * Builds an error screen in code, with no layout XML: a centred vertical column of an image, a
 * title, a hint and a retry button over a light background. Images come from the app's assets
 * through AssertImgLoader, which queues each decode on TaskExecutor and hands the result to a
 * callback that holds this page. The image and button backgrounds can therefore appear some time
 * after the constructor returns. Callers attach the retry action with setOnRetryClickListener.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.assistant.util.DensityUtils;
import com.tencent.assistant.util.IoUtils;
import com.tencent.assistant.util.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;

public class SDKErrorPage2 extends RelativeLayout{

    /**
     * Paths relative to the assets root, opened by AssertImgLoader.loadBitmap.
     */
    private final String errorImageName = "error_page_img.png";
    private final String normalButtonImageName = "error_btn_normal.9.png";
    private final String pressedButtonImageName = "error_btn_pressed.9.png";
    
    private AssertImgLoader imageLoader;
    
    ImageView errorImageView;
    private TextView errorTitleView;
    private TextView errorHintView;
    Button retryButton;
    
    Drawable errorIcon;
    Drawable pressedIcon;
    
	public SDKErrorPage2(Context context){
		super(context);
		imageLoader = new AssertImgLoader(context);
		LinearLayout container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setOrientation(LinearLayout.VERTICAL);
		
		//icon
		errorImageView = new ImageView(context);
		// Sizes are given in dp and converted for the screen density; for example, the image is
		// 175 dp square, and the button is 130 by 32 dp.
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 175), DensityUtils.dpToPx(context, 175));
		container.addView(errorImageView, imageLp);
		//title
		errorTitleView = new TextView(context);
		errorTitleView.setText("无法连接到网络");
		errorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		errorTitleView.setTextColor(0xff273238);

		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLp.topMargin = DensityUtils.dpToPx(context, 25);
		container.addView(errorTitleView, titleLp);
		//sub title
		errorHintView = new TextView(context);
		errorHintView.setText("请检查网络连接是否正常");
		errorHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		errorHintView.setTextColor(0xff97A7B1);
		LinearLayout.LayoutParams subTitleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		subTitleLp.topMargin = DensityUtils.dpToPx(context, 14);
		container.addView(errorHintView, subTitleLp);
		//button
		retryButton = new Button(context);
		retryButton.setText("点击重试");
		retryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		retryButton.setTextColor(0xff63A8EB);
		LinearLayout.LayoutParams retryLp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 130), DensityUtils.dpToPx(context, 32));
		retryLp.topMargin = DensityUtils.dpToPx(context, 14);
		container.addView(retryButton, retryLp);
		
		// The column is wrap-sized and centred in this layout, so it stays in the middle whatever
		// size the page is given.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(container, lp);
		setBackgroundColor(0xfff3f7f8);
		
		// Runs last, because the load callbacks and the touch listener work on the views created
		// above.
		loadResources();
	}
	
	/**
	 * Starts three separate asynchronous loads, one per asset and each with its own callback, then
	 * sets the retry button's touch listener. The loads may finish in any order.
	 */
	private void loadResources() {
		imageLoader.loadImg(errorImageName, new ErrorPageImageCallback(this));
		imageLoader.loadImg(normalButtonImageName, new NinePatchBackgroundCallback(this));
		imageLoader.loadImg(pressedButtonImageName, new NinePatchPressedCallback(this));
		retryButton.setOnTouchListener(new ErrorPageTouchListener(this));
	}

	/**
	 * Android delivers clicks to l only when the touch listener set in loadResources returns false
	 * for the touch events.
	 */
	public void setOnRetryClickListener(View.OnClickListener l) {
		retryButton.setOnClickListener(l);
	}

	public static class AssertImgLoader {
        
        public AssertImgLoader(Context context) {
            this.context = context;
        }
        
        /**
         * Returns at once; the work runs in an ImageLoadTask2 on TaskExecutor.
         */
        public void loadImg(String fileName, LoadCallback callback){
            TaskExecutor.getInstance().execute(new ImageLoadTask2(this, fileName, callback));
        }
        
        private Context context;
        
        /**
         * Returns null if the asset cannot be opened; decodeStream also gives null for data it
         * cannot decode. The stream is closed on success and closed quietly when an IOException is
         * thrown.
         */
        final Bitmap loadBitmap(String imgFileName) {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = context.getAssets().open(imgFileName);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                
            }catch(IOException e) {
                IoUtils.closeQuietly(in);
            }
            return bitmap;
        }
            
        public interface LoadCallback{
            public void loadSuccess(Bitmap img);
        }
    }
}
