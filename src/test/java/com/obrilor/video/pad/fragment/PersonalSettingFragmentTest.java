/*
 * Tests the settings section of the personal centre inside a PersonalHostActivity. Rows are found
 * by title text rather than position, through row, which tap, option, toggle and choose build on.
 * reopen passes through FEEDBACK before SETTINGS, so the list shown afterwards belongs to a newly
 * opened settings page. lastBroadcast scans the application's sent broadcasts. tearDown puts the
 * DownloadConstants statics back.
 */
package com.obrilor.video.pad.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BrowseTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre's settings: each one changed, kept when the page opens again, and the
 * download ones reaching the download service; the cache cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingFragmentTest {
    private Application app;
    private PersonalHostActivity host;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The application returned here is later used for its shared preferences and its recorded
        // broadcasts.
        app = BrowseTestEnv.init();
        // The download service is set up before the host is built, since the download settings are
        // checked against it.
        BrowseTestEnv.downloadService();
        // The section position is static; resetting it makes the host open on its default section.
        PersonalFragment.mCurrentPos = 0;
        host = Robolectric.buildActivity(PersonalHostActivity.class).setup().get();
        // reopen sets list, which every row helper reads.
        reopen();
    }

    /** The download service's settings live in statics: back to their defaults for other tests. */
    @After
    public void tearDown() {
        DownloadConstants.MAX_RUNNING_TASK_COUNT = 3;
        DownloadConstants.IF_SHOW_NOTIFICATION = true;
    }

    private void reopen() throws Exception {
        // Opening another section first means SETTINGS is opened anew rather than being the page
        // already shown; the second half of the settings test relies on this to read stored
        // values.
        PersonalFragmentTest.open(host, PersonalFragmentTest.FEEDBACK);
        list = (ListView) PersonalFragmentTest.open(host, PersonalFragmentTest.SETTINGS).getView()
                .findViewById(R.id.personal_setting_list);
    }

    private int row(int title) {
        // Each row's title is compared with the string resource. A missing title throws with its
        // text, so a test never acts on the wrong row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.personal_setting_text);
            if (host.getString(title).equals(text.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + host.getString(title));
    }

    private void tap(int title) {
        int i = row(title);
        // The row view from the adapter is passed as the clicked view, with its index as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private String option(int title) {
        return ((TextView) list.getAdapter().getView(row(title), null, list)
                .findViewById(R.id.personal_setting_option)).getText().toString();
    }

    private boolean toggle(int title) {
        return ((ToggleButton) list.getAdapter().getView(row(title), null, list)
                .findViewById(R.id.personal_setting_togglebtn)).isChecked();
    }

    private void choose(int title, int which) {
        tap(title);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title is checked against the row title, so the item click below lands in
        // the dialog this tap opened.
        assertEquals(host.getString(title), shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(which);
        // Runs the work posted by the item click before the caller checks preferences.
        ShadowLooper.idleMainLooper();
    }

    private Intent lastBroadcast(String action) {
        // Keeps the last broadcast with the action, or null when none was sent; a null here makes
        // the caller's getBooleanExtra throw.
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void eachSettingIsChangedKeptAndReachesTheDownloadService() throws Exception {
        // Wi-Fi-only download starts on; one tap turns it off. The broadcast is read with a
        // default of true, so a missing extra fails as well.
        assertTrue(toggle(R.string.personal_setting_download_only_under_wifi));
        tap(R.string.personal_setting_download_only_under_wifi);
        ShadowLooper.idleMainLooper();
        assertFalse(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI));
        assertFalse(lastBroadcast("com.obrilor.video.DOWNLOADONLYWIFI").getBooleanExtra("isDownloadOnlyWifi", true));

        tap(R.string.personal_setting_receive_message_notify);
        ShadowLooper.idleMainLooper();
        // The push switch is stored in its own preferences file and read with a default of true,
        // so false proves a write happened.
        assertFalse(app.getSharedPreferences("fs_pref_push_apad", 0).getBoolean("receive_push_message_apad", true));
        assertFalse(DownloadConstants.IF_SHOW_NOTIFICATION);

        // Option index 0 corresponds to one concurrent download, and it must reach both the
        // preference and the static task limit.
        choose(R.string.personal_setting_num_of_download_meanwhile, 0);
        assertEquals(1, FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE));
        assertEquals(1, DownloadConstants.MAX_RUNNING_TASK_COUNT);

        // The stored download rate must be the code_rate string at the chosen index 2.
        choose(R.string.personal_setting_preferential_codeRate_when_download, 2);
        assertEquals(host.getResources().getStringArray(R.array.code_rate)[2],
                FSPreference.getInstance().getString(FSPreference.PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD));

        // the page opened again shows what was kept
        reopen();
        // After reopen, each row must show the stored value rather than the values set in the
        // earlier rows' views.
        assertFalse(toggle(R.string.personal_setting_download_only_under_wifi));
        assertFalse(toggle(R.string.personal_setting_receive_message_notify));
        assertEquals("1", option(R.string.personal_setting_num_of_download_meanwhile));
        assertEquals(host.getResources().getStringArray(R.array.code_rate)[2],
                option(R.string.personal_setting_preferential_codeRate_when_download));
    }

    @Test
    public void theCacheIsCleared() throws Exception {
        File image = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_IMG), "poster.png");
        // An empty file placed in the image cache directory gives the clear-cache action something
        // to delete.
        new FileOutputStream(image).close();
        assertTrue(image.exists());

        tap(R.string.personal_setting_preferential_clear_cache);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Clearing happens only after the positive button of the confirmation dialog is pressed.
        ask.findViewById(R.id.yesorno_positive).performClick();
        assertFalse(image.exists());
        assertEquals(host.getString(R.string.personal_setting_clean_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVolumeWithUnderAMegabyteFreeShowsItsKilobytes() {
        // The section shown after setUp's reopen is the settings fragment, hence the cast. 500 *
        // 1024 = 512000 bytes, under a megabyte, formats as "500KB".
        PersonalSettingFragment settings = (PersonalSettingFragment) PersonalFragmentTest.section(host);
        assertEquals("500KB", settings.getFormatSize(500 * 1024));
    }
}
