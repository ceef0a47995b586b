/*
 * Robolectric tests of the search screen opened from the main toolbar. Each test places media
 * files on the simulated device, starts the app and calls searchAndTap, which opens search and
 * checks the unfiltered list. It then checks that a query matching nothing empties the list and
 * that a query differing only in case leaves one row. Tapping that row leads to the convert
 * screen, whose view it returns. The tests then check that a video opens the timeline and an audio
 * opens the range bar, both sized from the file length that ffprobe measured.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syrivel.project.com.audioconvert.custom.RangeSeekBar;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.convert.ConvertFragment;
import syrivel.project.com.audioconvert.view.convert.SearchFragment;
import syrivel.project.com.audioconvert.view.video.VideoTimelineView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens search from the toolbar, types the query and taps the only row left. */
    private static View searchAndTap(MainActivity main, int count, String miss, String query, String name) {
        // clickMenuItem goes through the activity's options-menu handling as a user tap would, and
        // idle runs the queued fragment transaction so the search fragment's view exists before it
        // is read.
        shadowOf(main).clickMenuItem(R.id.item_search);
        TestDevice.idle();
        View screen = top(main, SearchFragment.class).getView();
        // count is the size the unfiltered list must have before any query is typed.
        MediaListsTest.row(screen, R.id.rv_audio, 0, count);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The search widget is the action view of the search fragment's own toolbar item, not of
        // the activity's toolbar.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.itemSearch).getActionView();
        RecyclerView list = screen.findViewById(R.id.rv_audio);
        // Passing false sets the text without submitting, so the list must filter on text change
        // alone.
        search.setQuery(miss, false);
        assertEquals(0, list.getAdapter().getItemCount());
        // The query differs in case from the file name (for example "CIT" against "city.mp4"), so
        // a single row proves the filter ignores case.
        search.setQuery(query, false);
        View row = MediaListsTest.row(screen, R.id.rv_audio, 0, 1);
        assertEquals(name, MediaListsTest.text(row, R.id.name_song));
        // The click only queues the switch to the convert fragment; idle runs it before top checks
        // the container.
        row.performClick();
        TestDevice.idle();
        return top(main, ConvertFragment.class).getView();
    }

    private static Fragment top(MainActivity main, Class<?> type) {
        // R.id.lnMain is the container both search and convert screens are placed in, so whatever
        // fills it now is the screen the user sees.
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.lnMain);
        assertTrue(type.isInstance(top));
        return top;
    }

    @Test
    public void searchFromVideoTabFiltersVideosAndOpensTheTimeline() {
        TestDevice.video("Beach.mp4", 3, true);
        File city = TestDevice.video("city.mp4", 2, true);
        MainActivity main = TestDevice.startApp();
        // No tab is clicked here, so search starts from the video tab; "x" matches neither file
        // name, and "CIT" matches only city.mp4.
        View convert = searchAndTap(main, 2, "x", "CIT", "city.mp4");
        VideoTimelineView timeline = convert.findViewById(R.id.video_timeline);
        assertEquals(View.VISIBLE, timeline.getVisibility());
        // The timeline must report the ffprobe length, which TestDevice.video also fed to the
        // media shadows.
        assertEquals(TestDevice.durationMs(city), timeline.getVideoLength());
    }

    @Test
    public void searchFromAudioTabFiltersAudiosByFileNameAndOpensTheRange() {
        TestDevice.audio("rain.mp3", 3);
        File song = TestDevice.audio("Song.mp3", 2);
        MainActivity main = TestDevice.startApp();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        // Every audio made by TestDevice carries the title "Tone", so an empty list for "tone"
        // proves filtering uses the file name, not the title.
        View convert = searchAndTap(main, 2, "tone", "sOnG", "Song.mp3");
        RangeSeekBar range = convert.findViewById(R.id.range_seek_bar);
        assertEquals(View.VISIBLE, ((View) convert.findViewById(R.id.viewAudio)).getVisibility());
        assertEquals(TestDevice.durationMs(song), (long) range.getAbsoluteMaxValue());
        // Both the absolute and the selected maximum equal the full length, so the whole file is
        // selected when the screen opens.
        assertEquals(TestDevice.durationMs(song), (long) range.getSelectedMaxValue());
    }
}
