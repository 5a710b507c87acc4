package com.obrilor.video.pad.fragment;

import android.view.MenuItem;
import android.widget.FrameLayout;

import com.obrilor.video.pad.activity.BaseFragmentActivity;
import com.obrilor.video.pad.manager.DeleteViewItem;

/**
 * Test host of the personal centre, as the main screen's last page: PersonalFragment in an
 * action-bar activity whose delete button goes to DeleteViewItem as the main screen's does.
 */
public class PersonalHostActivity extends BaseFragmentActivity {
    static final int CONTENT = 0x7f7f0001;

    @Override
    protected void setContentView() {
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT);
        setContentView(content);
        getSupportFragmentManager().beginTransaction().add(CONTENT, new PersonalFragment()).commitNow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.obrilor.video.pad.R.id.action_deleted) {
            DeleteViewItem.getInstance().handleClickDeleteIcon();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void destroy() {
    }
}
