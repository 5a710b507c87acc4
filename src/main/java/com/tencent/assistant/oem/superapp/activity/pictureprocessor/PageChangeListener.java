/*
 * Keeps ShowPictureActivity in step with the pager. On each selected page it records the index,
 * moves the dot indicator, tells the adapter the position and takes the current URL from the
 * adapter. Scroll callbacks are ignored.
 */
package com.tencent.assistant.oem.superapp.activity.pictureprocessor;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ShowPictureActivity activity;

    PageChangeListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int index) {
        activity.currentIndex = index;

        if (activity.picUrls != null) {
            activity.pageIndicator.setDots(activity.picUrls.size(), index);
        }
        activity.pictureAdapter.setCurrentPosition(index);

        activity.updateCurrentUrl(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
