/*
 * Checks main-screen navigation. Each of the search, history and settings menu items pushes its
 * fragment into lnMain as one back-stack entry, and back pops it. With nothing pushed, back asks
 * before leaving: the negative button keeps the activity and the positive button finishes it. The
 * ad banner container starts empty.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.convert.LibraryFragment;
import syrivel.project.com.audioconvert.view.convert.SearchFragment;
import syrivel.project.com.audioconvert.view.convert.SettingFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void menuOpensEachScreenAndBackPopsIt() throws InterruptedException {
        MainActivity main = TestDevice.startApp();
        // The banner container holds no views at startup.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.fl_ad_banner)).getChildCount());
        int[] items = {R.id.item_search, R.id.item_history, R.id.item_setting};
        Class<?>[] screens = {SearchFragment.class, LibraryFragment.class, SettingFragment.class};
        for (int i = 0; i < items.length; i++) {
            Thread.sleep(250); // the menu takes one tap per 200 ms
            shadowOf(main).clickMenuItem(items[i]);
            TestDevice.idle();
            Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.lnMain);
            assertTrue(screens[i].isInstance(top));
            // Each screen adds exactly one back-stack entry, so a single back press returns to the
            // main screen.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
            main.onBackPressed();
            TestDevice.idle();
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
            // The popped fragment is removed, not just hidden.
            assertFalse(top.isAdded());
        }
    }

    @Test
    public void backWithNothingOpenAsksBeforeExit() {
        MainActivity main = TestDevice.startApp();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_app),
                ((TextView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestDevice.idle();
        assertFalse(dialog.isShowing());
        // Negative dismisses the dialog and keeps the activity running.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        // Positive ends the activity.
        assertTrue(main.isFinishing());
    }
}
