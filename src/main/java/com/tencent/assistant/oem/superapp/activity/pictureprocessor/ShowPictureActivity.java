/*
 * Shows a full-screen pager of pictures built from intent extras: URLs, optional thumbnails, a
 * start position and one image-position array. onCreate reads the extras, wires pager, adapter,
 * dot indicator and listeners, then fades a placeholder view in. finish fades that view out and
 * asks the adapter whether it handles the close. Package-visible fields let PageChangeListener and
 * ActivityFinisher update the index and reach the adapter and indicator.
 */
package com.tencent.assistant.oem.superapp.activity.pictureprocessor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.tencent.assistant.oem.superapp.adapter.PictureAdapter;
import com.tencent.assistant.oem.superapp.picture.DotIndicator;
import com.tencent.assistant.oem.superapp.picture.LoadingImageView;
import com.tencent.assistant.oem.superapp.picture.PictureLayout;
import com.tencent.assistant.oem.superapp.picture.ScrollIndicatorPager;

import java.util.ArrayList;
import java.util.List;

public class ShowPictureActivity extends Activity implements Animation.AnimationListener
{
    ArrayList<String> picUrls;

    int currentIndex;

    DotIndicator pageIndicator;

    private String currentUrl;

    private ScrollIndicatorPager viewPager;

    private View fadeView;

    private boolean exiting = false;

    private List<String> thumbnails = new ArrayList<String>();

    private PictureLayout pictureLayout;

    private int startPos = 0;

    private ArrayList<int[]> imagePositions = new ArrayList<int[]>();

    PictureAdapter pictureAdapter;

    @Override
    public void finish()
    {
        fadeOutView();
        // A true result means the adapter takes over closing, so super.finish is not called here.
        boolean isFinishBackward = pictureAdapter.handleFinish(
                ShowPictureActivity.this, currentIndex);
        if (!isFinishBackward)
        {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overridePendingTransition(-1, -1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(android.R.color.darker_gray)));
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        pictureLayout = new PictureLayout(getApplicationContext());

        setContentView(pictureLayout);

        // Built before loadIntentData, which configures it and may call finish, and finish uses
        // the adapter.
        pictureAdapter = new PictureAdapter(this);

        Intent intent = getIntent();

        loadIntentData(intent);
        setupPager();

        fadeInView();
    }

    private void loadIntentData(Intent intent)
    {
        ArrayList<String> tempUrls = intent.getStringArrayListExtra("picUrls");

        if (tempUrls != null && tempUrls.size() > 0)
        {
            picUrls = tempUrls;
            int pos = intent.getIntExtra("startPos", 0);
            // An out-of-range start falls back to the first picture: with 3 URLs and startPos 5,
            // currentUrl is the first URL.
            if (pos < picUrls.size())
            {
                currentUrl = picUrls.get(pos);
            }
            else
            {
                currentUrl = picUrls.get(0);
            }

            List<String> tempThumbnails = intent.getStringArrayListExtra("thumbnails");
            if (tempThumbnails != null)
            {
                thumbnails.addAll(tempThumbnails);
            }
            // Exactly one entry is added, and it is null when the extra is missing.
            imagePositions.add(intent.getIntArrayExtra("imagePos"));
            
            pictureAdapter.setImagePositions(imagePositions);

            startPos = intent.getIntExtra("startPos", 0);

            findCurrentIndex();
            pictureAdapter.setStartPosition(startPos);
        }
        else
        {        	
            // An empty list makes setupPager and fadeInView return early.
            picUrls = new ArrayList<String>();
            Toast.makeText(this, "没有图片可浏览", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupPager()
    {
        if (picUrls == null || picUrls.size() == 0)
        {
            return;
        }

        pageIndicator = pictureLayout.dotIndicator;
        fadeView = pictureLayout.placeholderView;
        // The pager is the layout's progressView field.
        viewPager = pictureLayout.progressView;

        viewPager.setAdapter(pictureAdapter);
        pictureAdapter.setData(picUrls, thumbnails);
        pictureAdapter.setOnRequestFinishListener(new ActivityFinisher(this));

        // initial viewpager
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        viewPager.setCurrentItem(startPos);

        if (picUrls != null)
        {
            pageIndicator.setDots(picUrls.size(), startPos);
        }
    }

    /**
     * Takes the URL from the adapter, not from picUrls.
     */
    void updateCurrentUrl(int index)
    {
        currentUrl = pictureAdapter.getUrl(index);
    }

    /**
     * Sets startPos to the first index whose URL equals currentUrl. With URLs [a, b, a] and
     * startPos 2, currentUrl is a, so startPos and currentIndex become 0.
     */
    private void findCurrentIndex()
    {
        if (picUrls == null || currentUrl == null)
        {
            this.currentIndex = startPos;
            return;
        }

        for (int i = 0; i < picUrls.size(); ++i)
        {
            String url = picUrls.get(i);
            if (currentUrl.equals(url))
            {
                startPos = i;
                break;
            }
        }
        this.currentIndex = startPos;
    }

    private void fadeInView()
    {
        if (picUrls == null || picUrls.size() == 0)
        {
            return;
        }

        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(500);
        fadeView.startAnimation(fadeInAnim);
        fadeView.setVisibility(View.VISIBLE);
    }

    /**
     * fadeView is null when there were no pictures, and then the animation is skipped.
     */
    private void fadeOutView()
    {
        AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(350);
        if (fadeView != null)
        {
            fadeView.startAnimation(fadeOutAnim);
        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // While exiting is set, onKeyDown consumes every key.
        exiting = true;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        fadeView.setVisibility(View.GONE);

        exiting = false;

        // Calls super.finish directly, so the overridden finish with its fade and adapter step
        // does not run again.
        super.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onDestroy()
    {

        // viewPager is null when there were no pictures; otherwise each LoadingImageView child
        // gets onHide before destruction.
        if (viewPager != null)
        {
            int cnt = viewPager.getChildCount();
            for (int i = cnt - 1; i >= 0; --i)
            {

                View view = viewPager.getChildAt(i);
                if (view instanceof LoadingImageView)
                {
                    ((LoadingImageView) view).onHide();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (exiting)
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
