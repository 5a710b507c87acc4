/*
 * Checks how FSNoDataView switches between its error and progress states. showError takes a code:
 * 0 gives the network text, and 1 gives the no-data text and image. The retry button reports the
 * error view to the page's listener, and showProgress hides the error view again.
 */
package com.obrilor.video.pad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FSNoDataViewTest {

    /** A page's error view: the kind of error shows its text, and Retry reaches the page. */
    @Test
    public void retryOfTheErrorViewReachesThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FSNoDataView noData = new FSNoDataView(activity);
        final List<FSErrorView> retried = new ArrayList<FSErrorView>();
        noData.setOnErrorRetry(new FSErrorView.OnRetryClick() {
            @Override
            public void retry(FSErrorView view) {
                retried.add(view);
            }
        });

        // Showing an error must also hide the progress bar, as the check two lines below confirms.
        noData.showError(0);
        FSErrorView errorView = (FSErrorView) noData.findViewById(R.id.no_data_errorview);
        TextView text = (TextView) errorView.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, noData.findViewById(R.id.no_data_progressBar).getVisibility());
        assertEquals(activity.getString(R.string.check_wlan), text.getText().toString());
        // The second call reuses the same error view and text view and changes only their content
        // and images.
        noData.showError(1);
        assertEquals(activity.getString(R.string.no_data), text.getText().toString());
        assertEquals(View.VISIBLE, errorView.findViewById(R.id.error_nodata_image).getVisibility());
        assertEquals(View.GONE, errorView.findViewById(R.id.error_nonet_image).getVisibility());

        // Retry reaches the listener once per tap, and the argument is the error view itself.
        errorView.findViewById(R.id.error_retry).performClick();
        assertEquals(1, retried.size());
        assertSame(errorView, retried.get(0));

        // Switching to progress hides the error view, so the two states never show together.
        noData.showProgress();
        assertEquals(View.GONE, errorView.getVisibility());
    }
}
