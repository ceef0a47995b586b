/*
 * Robolectric tests of app start. The first test goes through TestDevice.startApp with storage
 * permissions granted and checks the main screen: toolbar, two tabs with icons, and a pager with
 * the video list first and the audio list second. It prints one line describing what the start
 * reached. The second test starts the splash without permissions and follows the permission
 * request and a permanent denial.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.activity.SplashScreenActivity;
import syrivel.project.com.audioconvert.view.convert.AudioListFragment;
import syrivel.project.com.audioconvert.view.convert.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The README's start command runs this test: it prints what the start reached. */
    @Test
    public void splashGoesOnToMainActivityWithBothTabs() {
        MainActivity main = TestDevice.startApp();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertNotNull(main.findViewById(R.id.toolbar));
        // Exactly two tabs; the pager checks below tie position 0 to video and 1 to audio.
        assertEquals(2, tabs.getTabCount());
        ViewPager pager = main.findViewById(R.id.viewPager);
        // getItem asks the adapter which fragment belongs at each position; the tab order shown to
        // users depends on this mapping.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof VideoFragment);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof AudioListFragment);
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        // The tab names in the message are fixed text; only the count comes from the adapter.
        System.out.println("Started: " + main.getClass().getSimpleName() + " with its toolbar and the tabs "
                + pager.getAdapter().getCount() + ": Video, Audio");
    }

    @Test
    public void splashAsksForStoragePermissionsStaysAndOffersSettingsOnPermanentDenial() {
        // Unlike startApp, no permissions are granted first, so the splash must request them.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestDevice.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(splash.isFinishing());
        // The permission request is shown by Robolectric's permission controller activity while
        // the splash stays open.
        assertEquals("org.robolectric.permissioncontroller", shadowOf(splash).getNextStartedActivity().getPackage());
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both permissions come back denied under request code 32. Robolectric reports no
        // rationale to show, so EasyPermissions treats the denial as permanent and the app opens
        // its settings dialog.
        splash.onRequestPermissionsResult(32, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(splash.isFinishing());
    }
}
