/*
 * Checks that FSGridView measures to the full height of all its rows when the height is open and
 * keeps the given height when it is bounded.
 */
package com.obrilor.fwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FSGridViewTest {

    /**
     * Inside a scrolling page the grid shows all its rows; in a panel of fixed height (the
     * player's episode panel) it keeps that height and scrolls.
     */
    @Test
    public void fullHeightOnlyWhereTheHeightIsOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> episodes = new ArrayList<String>();
        // 40 items in 4 columns make 10 rows, each forced to 50 px by the adapter's layout params,
        // so the full height is at least 10 × 50 = 500 px.
        for (int i = 1; i <= 40; i++) {
            episodes.add(String.valueOf(i));
        }
        FSGridView grid = new FSGridView(activity);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, episodes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return view;
            }
        });
        // An exact width of 400 fixes the column layout for both measures; only the height spec
        // changes between them.
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);

        grid.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(grid.getMeasuredHeight() >= 10 * 50);

        // Under AT_MOST 200 the grid must report exactly 200, filling the bound rather than
        // shrinking below it or growing past it.
        grid.measure(width, View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(200, grid.getMeasuredHeight());
    }
}
