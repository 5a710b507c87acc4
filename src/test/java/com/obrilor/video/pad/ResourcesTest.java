package com.obrilor.video.pad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSBlockHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The resource pipeline: one id space for the app's R and the library packages' R. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsInflateThroughTheAppAndLibraryR() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a library widget inflating its layout through com.obrilor.fwidget.R
        FSBlockHeaderView header = new FSBlockHeaderView(activity);
        header.setTitleText(R.string.app_name);
        TextView title = (TextView) header.findViewById(R.id.section_head_title);
        assertEquals(activity.getString(com.obrilor.fwidget.R.string.app_name), title.getText().toString());
    }
}
