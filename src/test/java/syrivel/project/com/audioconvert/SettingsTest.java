/*
 * Robolectric tests of the settings screen opened from the main menu. openSettings runs before
 * each test and keeps the settings fragment's view. tap clicks a row and returns the next activity
 * the main activity started, or null if it started none. pick answers the folder picker through
 * the shadow activity and checks both preferences it stores. The tests cover the output folder,
 * share, more apps, feedback, version and rating rows.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import syrivel.project.com.audioconvert.utils.PreferenceStore;
import syrivel.project.com.audioconvert.view.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;
    /**
     * Root view of the settings fragment, rebuilt for each test by openSettings.
     */
    private View settings;

    @Before
    public void openSettings() {
        main = TestDevice.startApp();
        // A RoboMenuItem with the settings id is passed straight to the handler, so no inflated
        // menu is needed.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_setting));
        TestDevice.idle();
        // requireView throws if the fragment has no view, so a failed navigation stops the test
        // here.
        settings = main.getSupportFragmentManager().findFragmentById(R.id.lnMain).requireView();
    }

    private Intent tap(int id) {
        settings.findViewById(id).performClick();
        TestDevice.idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap sees only
        // what it started itself.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the output folder and answers the system folder picker with the tree; the path shown. */
    private String pick(String tree) {
        settings.findViewById(R.id.local_save_file).performClick();
        // The picker is started for a result, so it is read from the separate for-result queue.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(12, pick.requestCode);
        // receiveResult matches the started intent to find its request code, so the result reaches
        // the activity's handler under code 12.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        TestDevice.idle();
        PreferenceStore prefs = PreferenceStore.getInstance(main);
        // Two settings are written: "treeUri" keeps the picked URI as given, and "local_save_file"
        // keeps the path the screen shows.
        assertEquals(tree, prefs.get("treeUri", String.class, null));
        String shown = ((TextView) settings.findViewById(R.id.source_save_file)).getText().toString();
        assertEquals(shown, prefs.get("local_save_file", String.class, null));
        return shown;
    }

    @Test
    public void pickedFolderIsSavedAndShownAVolumeRootMeansDownload() {
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Before any pick, the screen shows the AudioConvert folder in emulated storage.
        assertEquals("/storage/emulated/0/AudioConvert",
                ((TextView) settings.findViewById(R.id.source_save_file)).getText().toString());
        // The tree id "primary:Music" (the colon URL-encoded) is shown as the Music folder under
        // external storage, while the bare volume id "primary:" is shown as the Download folder.
        assertEquals(storage + "/Music/", pick("content://com.android.externalstorage.documents/tree/primary%3AMusic"));
        assertEquals(storage + "/Download/", pick("content://com.android.externalstorage.documents/tree/primary%3A"));
    }

    @Test
    public void shareMoreAppsFeedbackAndVersion() {
        // Share and feedback are wrapped in a chooser, whose EXTRA_INTENT holds the real intent.
        Intent share = tap(R.id.other).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a store details link to this app's own package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));

        // More apps starts no activity; it shows a dialog fragment tagged "BannerDialog", which is
        // dismissed so it cannot cover later taps.
        assertEquals(null, tap(R.id.more_app));
        DialogFragment banner = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BannerDialog");
        assertTrue(banner.getDialog().isShowing());
        banner.dismiss();

        Intent mail = tap(R.id.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        tap(R.id.version);
        // getLatestDialog returns the most recently shown dialog, which here is the version alert.
        AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version: 1.0", ((TextView) version.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rateOpensTheMarketElseTheWebPage() {
        // With activity checks off, Robolectric lets any intent start, so the market URI is what
        // is launched first.
        assertEquals("market://details?id=" + main.getPackageName(), tap(R.id.rate_app).getDataString());

        String web = "http://play.google.com/store/apps/details?id=" + main.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a resolving activity; with checkActivities on, starting the market
        // URI fails, and the app must fall back to the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals(web, tap(R.id.rate_app).getDataString());
    }
}
