/*
 * Checks that the main screen's video tab (index 0) and audio tab (index 1) list the media in the
 * fake MediaStore. Each row shows the name, size, duration, resolution or artist. The test also
 * checks the MediaUtils formatters those rows rely on. Lists fill in the background, so row()
 * waits for the adapter to reach the expected count before looking up a holder. The time-zone test
 * restores the default zone in finally.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.view.activity.MainActivity;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    /** The row at the position of the list, once the list has loaded that many rows. */
    static View row(View page, int id, int position, int count) {
        RecyclerView list = page.findViewById(id);
        // count must be the exact number of rows the list ends with.
        TestDevice.waitFor(() -> list.getAdapter().getItemCount() == count);
        TestDevice.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View tab(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void videoTabListsDeviceVideosWithSizeDurationAndResolution() {
        File first = TestDevice.video("first.mp4", 2, true);
        File second = TestDevice.video("Second clip.mp4", 65, false);
        TestDevice.video("third.mp4", 1, false);
        // Removing the third video's duration column makes its row show 00:00.
        TestDevice.mediaStore().videos.get(2).remove("duration");
        MainActivity main = TestDevice.startApp();
        View page = tab(main, 0);
        View row0 = row(page, R.id.recycle_view, 0, 3);
        View row1 = row(page, R.id.recycle_view, 1, 3);
        assertEquals("00:00", text(row(page, R.id.recycle_view, 2, 3), R.id.tv_time));
        assertEquals("first.mp4", text(row0, R.id.name_song));
        // On video rows the view with id duration holds the file size, formatted the way kb()
        // formats it.
        assertEquals(kb(first), text(row0, R.id.duration));
        assertEquals("00:02", text(row0, R.id.tv_time));
        assertEquals("160x120", text(row0, R.id.tv_resolution));
        assertEquals("Second clip.mp4", text(row1, R.id.name_song));
        assertEquals(kb(second), text(row1, R.id.duration));
        assertEquals("01:05", text(row1, R.id.tv_time));
        assertEquals("160x120", text(row1, R.id.tv_resolution));
        // The row at position 1 also carries an ad view.
        assertNotNull(row1.findViewById(R.id.ad_view));
    }

    @Test
    public void audioTabListsDeviceAudiosWithArtistAndDuration() {
        TestDevice.audio("rain.mp3", 2);
        TestDevice.audio("Song.mp3", 65);
        // The second audio's artist is overwritten, while the first keeps "Tester" as created.
        TestDevice.mediaStore().audios.get(1).put("artist", "Other");
        TimeZone zone = TimeZone.getDefault();
        // Durations must read the same on a device set half an hour off a whole-hour offset. The
        // zone is restored in finally, so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a device 5:30 off UTC
        try {
            MainActivity main = TestDevice.startApp();
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
            View page = tab(main, 1);
            View row0 = row(page, R.id.recycle_view, 0, 2);
            View row1 = row(page, R.id.recycle_view, 1, 2);
            assertEquals("rain.mp3", text(row0, R.id.name_song));
            assertEquals("Tester", text(row0, R.id.name_artist));
            assertEquals("00:02", text(row0, R.id.duration));
            assertEquals("Song.mp3", text(row1, R.id.name_song));
            assertEquals("Other", text(row1, R.id.name_artist));
            assertEquals("01:05", text(row1, R.id.duration));
            assertNotNull(row1.findViewById(R.id.ad_view));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void noMediaGivesEmptyLists() {
        // Sets up a MediaStore with no audio or video rows.
        TestDevice.mediaStore();
        MainActivity main = TestDevice.startApp();
        // Waits for both tabs to finish loading, since an empty list alone cannot show the load is
        // done.
        TestDevice.waitFor(() -> tab(main, 0).findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && tab(main, 1).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) tab(main, 0).findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) tab(main, 1).findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void durationsAndSizesAsTheRowsShowThem() {
        // Milliseconds are truncated, not rounded: 59,999 gives 00:59. Hours appear only when
        // present: 3,665,000 ms is 1 h 1 min 5 s.
        assertEquals("00:59", MediaUtils.formatDuration(59_999));
        assertEquals("1:01:05", MediaUtils.formatDuration(3_665_000));
        // 5,767,168 / 1,048,576 = 5.5, shown with two decimals. A numeric string counts as bytes,
        // and a string that already has a unit is returned as it is.
        assertEquals("5.50 MB", MediaUtils.formatSize(5_767_168));
        assertEquals("2.00 KB", MediaUtils.formatSize("2048"));
        assertEquals("12.34 Kb", MediaUtils.formatSize("12.34 Kb"));
    }

    private static String kb(File file) {
        // Locale.US keeps a decimal point whatever the device locale.
        return String.format(Locale.US, "%.2f KB", file.length() / 1024.0);
    }
}
