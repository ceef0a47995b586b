/*
 * End-to-end Robolectric tests of the convert flow. Each test seeds media through TestDevice
 * before startApp, taps a row in the video or audio tab, and drives the ConvertFragment that opens
 * in lnMain through its spinners, dialogs, seek bars and buttons. Convert only queues a start
 * intent on the shadow application. runService takes that intent and runs ConvertService with it,
 * and TestDevice.probe then inspects the output file. The static helpers at the bottom wrap these
 * steps and poll with TestDevice.waitFor, because lists, fragments and toasts appear only after
 * the looper runs. The media store, ConvertDatabase and PreferenceStore are shared state that the
 * tests fill before or during a run.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.google.android.material.tabs.TabLayout;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import syrivel.project.com.audioconvert.custom.RangeSeekBar;
import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.service.ConvertService;
import syrivel.project.com.audioconvert.utils.ConvertDatabase;
import syrivel.project.com.audioconvert.utils.PreferenceStore;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.convert.AudioListFragment;
import syrivel.project.com.audioconvert.view.convert.ConvertFragment;
import syrivel.project.com.audioconvert.view.convert.VideoFragment;
import syrivel.project.com.audioconvert.view.video.VideoTimelineView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertJobsTest {

    @Test
    public void tapProbesTheMediaAndOpensConvert() {
        File song = TestDevice.audio("song.mp3", 8);
        TestDevice.audio("broken.mp3", 1);
        // Removes the duration column from the second seeded audio row.
        TestDevice.mediaStore().audios.get(1).remove("duration");
        TestDevice.video("clip.mp4", 6, true);
        TestDevice.video("silent.mp4", 4, false);
        MainActivity main = TestDevice.startApp();

        // This video row must be refused: the not_support toast appears and lnMain stays empty.
        tap(main, VideoFragment.class, 1);
        waitForToast(R.string.not_support);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.lnMain));

        // The first video row opens with AAC (Copy) preselected. The info menu item opens a dialog
        // whose message must name the file and give its video and audio stream details.
        tap(main, VideoFragment.class, 0);
        ConvertFragment clip = opened(main);
        assertEquals("AAC (Copy)", text(clip, R.id.tv_format));
        ((Toolbar) view(clip, R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_info, 0);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        for (String part : new String[]{"clip.mp4", "Video: mpeg4, 160x120", "10 fps", "Audio: aac", "44100 Hz", "mono"}) {
            assertTrue(info, info.contains(part));
        }

        // Back returns to the tabs before the first audio row is opened.
        main.onBackPressed();
        tap(main, AudioListFragment.class, 0);
        ConvertFragment audio = opened(main);
        RangeSeekBar bar = view(audio, R.id.range_seek_bar);
        // The seek bar's absolute max is the song's duration in ms, and its selected max starts
        // there, so the whole song is selected. Audio input hides the video timeline.
        assertEquals(TestDevice.durationMs(song), (long) bar.getAbsoluteMaxValue());
        assertEquals(bar.getAbsoluteMaxValue(), bar.getSelectedMaxValue());
        assertEquals(View.GONE, view(audio, R.id.video_timeline).getVisibility());
    }

    @Test
    public void audioSettingsRefuseBadInput() {
        TestDevice.audio("song.mp3", 8);
        File old = TestDevice.audio("old.m4a", 1);
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer that Robolectric creates, so the preview player can be reached
        // later as players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = TestDevice.startApp();
        // The stored old.m4a makes the name OLD below collide with an existing output, even though
        // the case differs.
        ConvertDatabase.getInstance(main).insertAudio("old.m4a", old.getPath(), 1000L, "1 KB", "");
        tap(main, AudioListFragment.class, 0);
        ConvertFragment f = opened(main);

        // choose returns every menu title, so one call checks the offered formats and picks one.
        // WAV then only gets a toast from the info button instead of the tag dialog.
        assertEquals(Arrays.asList("MP3", "WAV", "M4A", "AAC"), choose(f, R.id.spin_format, "WAV"));
        assertEquals("WAV", text(f, R.id.tv_format));
        view(f, R.id.btn_info).performClick();
        assertEquals("WAV " + main.getString(R.string.msg_cannot_add_meta_data), ShadowToast.getTextOfLatestToast());
        choose(f, R.id.spin_format, "M4A");
        // After switching to M4A, three bitrates are offered.
        assertEquals(Arrays.asList("128kbps", "192kbps", "256kbps"), choose(f, R.id.spin_bitrate, "256kbps"));
        assertEquals("256kbps", text(f, R.id.tv_bitrate));

        // M4A takes tags, so the dialog opens prefilled with the title Tone. An empty artist is
        // refused with a toast and keeps the dialog open; a filled artist closes it.
        view(f, R.id.btn_info).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        assertEquals("Tone", ((EditText) tags.findViewById(R.id.edt_title)).getText().toString());
        ((EditText) tags.findViewById(R.id.edt_artist)).setText("");
        tags.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.cannot_empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(tags.isShowing());
        ((EditText) tags.findViewById(R.id.edt_artist)).setText("Band");
        tags.findViewById(R.id.btn_ok).performClick();
        assertFalse(tags.isShowing());

        view(f, R.id.btn_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.edt_name_file);
        assertTrue(name.getText().toString().startsWith("AC_"));
        // Each bad name is tried in turn: empty, containing a colon, and OLD. Each one must
        // produce its own toast and leave the dialog showing.
        String[][] refused = {{"", main.getString(R.string.path_not_empty)},
                {"a:b", main.getString(R.string.name_file_can_not_contain_character)},
                {"OLD", main.getString(R.string.name_file_exist)}};
        for (String[] bad : refused) {
            name.setText(bad[0]);
            save.findViewById(R.id.btn_local_ok).performClick();
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
            assertTrue(save.isShowing());
        }
        name.setText("fresh");
        save.findViewById(R.id.btn_local_ok).performClick();
        assertFalse(save.isShowing());

        // The first created player is the preview, and the play/pause icon toggles it.
        MediaPlayer player = players.get(0);
        view(f, R.id.iv_play_pause).performClick();
        assertTrue(player.isPlaying());
        view(f, R.id.iv_play_pause).performClick();
        assertFalse(player.isPlaying());

        RangeSeekBar bar = view(f, R.id.range_seek_bar);
        // Dragging the left thumb to the far right makes the selected min equal the max. The empty
        // range is refused with time_fail.
        drag(bar, 0, bar.getWidth());
        assertEquals(bar.getSelectedMaxValue(), bar.getSelectedMinValue());
        assertEquals(main.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        // Clearing toasts means the next assertion can only pass on a new toast raised by convert.
        ShadowToast.reset();
        view(f, R.id.convert).performClick();
        assertEquals(main.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        // No started-service intent means convert did not queue a job.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void videoSettingsOfferCopyAndTrimTheTimeline() {
        TestDevice.video("clip.mp4", 10, true);
        MainActivity main = TestDevice.startApp();
        tap(main, VideoFragment.class, 0);
        ConvertFragment f = opened(main);

        // The latest popup is captured before tapping the bitrate spinner. Getting the same one
        // back afterwards means no menu opened while AAC (Copy) is selected.
        PopupWindow none = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        view(f, R.id.spin_bitrate).performClick();
        assertSame(none, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        view(f, R.id.btn_info).performClick();
        assertEquals("AAC " + main.getString(R.string.msg_cannot_add_meta_data), ShadowToast.getTextOfLatestToast());
        // Video input adds AAC (Copy) as a fifth format, and picking MP3 sets the bitrate to
        // 128kbps.
        assertEquals(Arrays.asList("MP3", "WAV", "M4A", "AAC", "AAC (Copy)"), choose(f, R.id.spin_format, "MP3"));
        assertEquals("MP3", text(f, R.id.tv_format));
        assertEquals("128kbps", text(f, R.id.tv_bitrate));

        BetterVideoPlayer player = view(f, R.id.bvp);
        view(f, R.id.iv_play).performClick();
        assertTrue(player.m());
        VideoTimelineView timeline = view(f, R.id.video_timeline);
        // Starting at x 0 grabs the left handle and moves it to 30% of the width. The 0.01
        // tolerance covers padding and rounding, and the drag must also stop playback.
        drag(timeline, 0, timeline.getWidth() * 0.3f);
        assertFalse(player.m());
        assertEquals(0.3f, timeline.getLeftProgress(), 0.01f);

        ShadowToast.reset();
        // Starting at the right edge grabs the right handle and pulls it to x 0. Clamping holds it
        // at the left handle, so both end near 0.3 and the selection is empty.
        drag(timeline, timeline.getWidth(), 0);
        assertEquals(timeline.getLeftProgress(), timeline.getRightProgress(), 0f);
        assertEquals(main.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        // With an empty selection, play and convert are both refused with time_fail. The player
        // stays stopped and no service starts.
        for (int id : new int[]{R.id.iv_play, R.id.convert}) {
            ShadowToast.reset();
            view(f, id).performClick();
            assertEquals(main.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(player.m());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void convertWritesTheFileInTheChosenFolder() {
        TestDevice.audio("song.mp3", 8);
        MainActivity main = TestDevice.startApp();
        File music = chooseMusicFolder(main);
        tap(main, AudioListFragment.class, 0);
        ConvertFragment f = opened(main);
        choose(f, R.id.spin_format, "MP3");
        choose(f, R.id.spin_bitrate, "320kbps");
        view(f, R.id.btn_info).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.edt_title)).setText("Morning");
        ((EditText) tags.findViewById(R.id.edt_artist)).setText("Band");
        tags.findViewById(R.id.btn_ok).performClick();
        // Reopening the tag dialog must show the saved title, which proves the first OK stored it.
        // The second OK just closes it.
        view(f, R.id.btn_info).performClick();
        assertEquals("Morning", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        RangeSeekBar bar = view(f, R.id.range_seek_bar);
        drag(bar, 0, bar.getWidth() * 0.25f);
        drag(bar, bar.getWidth(), bar.getWidth() * 0.75f);
        // Each end is truncated to whole seconds before subtracting. For example, ends at 2000 and
        // 6000 ms give 6 - 2 = 4, which the output duration must match within 0.1 s.
        int seconds = bar.getSelectedMaxValue() / 1000 - bar.getSelectedMinValue() / 1000;
        view(f, R.id.btn_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("morning");
        save.findViewById(R.id.btn_local_ok).performClick();

        // Convert shows a progress dialog and queues the start intent. runService then runs
        // ConvertService with that intent, and the dialog closes when the job ends.
        view(f, R.id.convert).performClick();
        TestDevice.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ServiceController<ConvertService> service = runService();
        TestDevice.waitFor(() -> !progress.isShowing());

        File out = new File(music, "morning.mp3");
        assertEquals(main.getString(R.string.complete_convert), ShadowToast.getTextOfLatestToast());
        // The output must be MP3 at the chosen 320 kbps, have the trimmed length, and carry both
        // tags.
        assertEquals("mp3,320000", TestDevice.probe(out, "stream=codec_name,bit_rate"));
        assertEquals(seconds, Double.parseDouble(TestDevice.probe(out, "format=duration")), 0.1);
        assertEquals("Morning", TestDevice.probe(out, "format_tags=title"));
        assertEquals("Band", TestDevice.probe(out, "format_tags=artist"));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_percent)).getText().toString());
        // The service ran in the foreground, and notification 2222 must end at 100%.
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification last = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(2222);
        assertTrue(last.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("(100%)"));
        List<AudioSave> saved = ConvertDatabase.getInstance(main).getAudioList();
        // The new file must be the last row in the saved audio list.
        assertEquals(out.getPath(), saved.get(saved.size() - 1).getPath());

        // The audio tab gains the output as a second row, and the history screen opened from the
        // menu lists one converted file.
        RecyclerView audios = list(main, AudioListFragment.class);
        TestDevice.waitFor(() -> audios.getAdapter().getItemCount() == 2);
        main.onBackPressed();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_history));
        TestDevice.idle();
        RecyclerView library = view(main.getSupportFragmentManager().findFragmentById(R.id.lnMain), R.id.recycle_view);
        TestDevice.waitFor(() -> library.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aacCopyAfterM4aAndAviToM4aKeepAacSound() {
        TestDevice.video("clip.mp4", 3, true);
        TestDevice.video("clip.avi", 3, true);
        MainActivity main = TestDevice.startApp();
        chooseMusicFolder(main);
        String[][] picks = {{"AAC (Copy)", ".aac"}, {"M4A", ".m4a"}};
        // Each row is set to M4A first and then to its target. Each output must end with the
        // target's extension and still hold an aac stream.
        for (int row = 0; row < 2; row++) {
            tap(main, VideoFragment.class, row);
            ConvertFragment f = opened(main);
            choose(f, R.id.spin_format, "M4A");
            choose(f, R.id.spin_format, picks[row][0]);
            view(f, R.id.convert).performClick();
            TestDevice.idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            runService();
            TestDevice.waitFor(() -> !progress.isShowing());
            assertTrue(f.outputPath, f.outputPath.endsWith(picks[row][1]));
            assertEquals("aac", TestDevice.probe(new File(f.outputPath), "stream=codec_name"));
            // Back and idle return to the tabs before the next row is tapped.
            main.onBackPressed();
            TestDevice.idle();
        }
    }

    @Test
    public void sdCardWriteFallsBackToTheCardPathWhenTheTreeRefuses() {
        TestDevice.audio("song.mp3", 2);
        MainActivity main = TestDevice.startApp();
        File card = new File(main.getFilesDir(), "card");
        card.mkdirs();
        // Preferences point the save folder at a private card directory and store a document tree
        // other than the primary one.
        PreferenceStore.getInstance(main).putString("local_save_file", card + "/");
        PreferenceStore.getInstance(main).putString("treeUri", "content://com.android.externalstorage.documents/tree/1A2B-3C4D%3AMusic");
        tap(main, AudioListFragment.class, 0);
        ConvertFragment f = opened(main);
        // The SavePath broadcast points the fragment at the Music folder. The job is expected to
        // write the file under the same name in the card folder instead, and leave nothing at the
        // Music path.
        main.sendBroadcast(new Intent("SavePath").putExtra("path", TestDevice.folder("Music") + "/"));
        TestDevice.idle();
        view(f, R.id.convert).performClick();
        TestDevice.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        runService();
        TestDevice.waitFor(() -> !progress.isShowing());
        File out = new File(card, new File(f.outputPath).getName());
        assertTrue(out.isFile());
        assertEquals("mp3", TestDevice.probe(out, "stream=codec_name"));
        assertFalse(new File(f.outputPath).exists());
    }

    @Test
    public void cancelStopsFfmpegAndDeletesTheOutput() {
        // A 600-second WAV keeps the job running long enough to cancel it midway; the notification
        // shows it as 10:00.
        TestDevice.audio("long.wav", 600);
        MainActivity main = TestDevice.startApp();
        chooseMusicFolder(main);
        tap(main, AudioListFragment.class, 0);
        ConvertFragment f = opened(main);
        view(f, R.id.convert).performClick();
        TestDevice.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        ServiceController<ConvertService> service = runService();
        TextView percent = progress.findViewById(R.id.tv_percent);
        // Waits until the dialog shows progress past 0%, by which point the output file must
        // exist.
        TestDevice.waitFor(() -> !percent.getText().toString().equals("0%"));
        File out = new File(f.outputPath);
        assertTrue(out.exists());
        String shown = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(2222)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The notification text is elapsed time over total time with the percent and a trailing
        // space, e.g. "01:23 / 10:00 (13%) ".
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d / 10:00 \\(\\d+%\\) "));

        // Cancel closes the dialog and queues action_stop_convert. The test delivers it to the
        // same service as start id 2.
        progress.findViewById(R.id.tv_cancel).performClick();
        assertFalse(progress.isShowing());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_stop_convert", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        // Signal 15 is SIGTERM. The wait ends once the text returned by Config.m() reports
        // receiving it.
        TestDevice.waitFor(() -> Config.m().contains("received signal 15"));
        TestDevice.idle();
        // After the stop, the partial output must be deleted, the service must stop itself, and no
        // row may be saved.
        assertFalse(out.exists());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(ConvertDatabase.getInstance(main).getAudioList().isEmpty());
    }

    @Test
    public void commandFfmpegRejectsFailsAndCleansUp() {
        // An .mp4 whose sound is MP3: the menu offers AAC (Copy), which ffmpeg cannot put in an .aac file.
        File clip = new File(TestDevice.folder("Movies"), "mp3clip.mp4");
        TestDevice.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=4",
                "-f", "lavfi", "-i", "sine=duration=4", "-c:a", "libmp3lame", "-c:v", "mpeg4", clip.getPath());
        // The clip is added to the media store by hand with its measured duration, then passed to
        // TestDevice.known before the app starts.
        ContentValues row = new ContentValues();
        row.put("_data", clip.getPath());
        row.put("title", "mp3clip");
        row.put("duration", String.valueOf(TestDevice.durationMs(clip)));
        TestDevice.mediaStore().videos.add(row);
        TestDevice.known(clip);
        MainActivity main = TestDevice.startApp();
        File music = chooseMusicFolder(main);
        tap(main, VideoFragment.class, 0);
        ConvertFragment f = opened(main);
        choose(f, R.id.spin_format, "AAC (Copy)");
        view(f, R.id.convert).performClick();
        TestDevice.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        runService();
        TestDevice.waitFor(() -> !progress.isShowing());

        // The job fails with cannot_convert_this_file. The output path was still chosen in Music
        // with an .aac extension, but the file must be gone and no row written.
        assertEquals(main.getString(R.string.cannot_convert_this_file), ShadowToast.getTextOfLatestToast());
        assertTrue(f.outputPath.startsWith(music.getPath()) && f.outputPath.endsWith(".aac"));
        assertFalse(new File(f.outputPath).exists());
        assertTrue(ConvertDatabase.getInstance(main).getAudioList().isEmpty());
    }

    /** Runs the conversion the fragment asked for, as the system would. */
    static ServiceController<ConvertService> runService() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_start_convert", start.getAction());
        // getNextStartedService removes the intent it returns, so each call consumes one queued
        // start. startCommand(0, 1) runs onStartCommand after create.
        return Robolectric.buildService(ConvertService.class, start).create().startCommand(0, 1);
    }

    /** Settings → output folder → the document-tree pick answers with the Music folder. */
    static File chooseMusicFolder(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_setting));
        TestDevice.idle();
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.lnMain);
        view(settings, R.id.local_save_file).performClick();
        // The settings row must launch ACTION_OPEN_DOCUMENT_TREE with request code 12. The shadow
        // answers with the primary Music tree, which the app must show and store as the Music path
        // with a trailing slash, alongside the tree URI.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(12, pick.requestCode);
        String tree = "content://com.android.externalstorage.documents/tree/primary%3AMusic";
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        TestDevice.idle();
        File music = TestDevice.folder("Music");
        assertEquals(music + "/", text(settings, R.id.source_save_file));
        assertEquals(music + "/", PreferenceStore.getInstance(main).get("local_save_file", String.class, null));
        assertEquals(tree, PreferenceStore.getInstance(main).get("treeUri", String.class, null));
        // Back leaves settings so the tabs are reachable again.
        main.onBackPressed();
        TestDevice.idle();
        return music;
    }

    static RecyclerView list(MainActivity main, Class<? extends Fragment> tab) {
        // Searches the attached fragments by class. If the tab is not attached, it throws an
        // AssertionError naming the class.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return view(fragment, R.id.recycle_view);
            }
        }
        throw new AssertionError(tab);
    }

    /** Selects the tab and taps the row. */
    static void tap(MainActivity main, Class<? extends Fragment> tab, int row) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab == VideoFragment.class ? 0 : 1).select();
        // Video selects tab 0 and any other class selects tab 1. Rows bind only after layout, so
        // the holder is awaited before the click.
        RecyclerView list = list(main, tab);
        TestDevice.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    static ConvertFragment opened(MainActivity main) {
        // Polls because the fragment replacement lands in lnMain only after the looper runs.
        TestDevice.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.lnMain) instanceof ConvertFragment);
        return (ConvertFragment) main.getSupportFragmentManager().findFragmentById(R.id.lnMain);
    }

    static void waitForToast(int text) {
        TestDevice.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the spinner's popup menu, taps the item with this title, and returns all titles. */
    static List<String> choose(Fragment f, int spinner, String title) {
        view(f, spinner).performClick();
        // The spinner's menu is the content of the shadow application's latest PopupWindow, read
        // as a ListView of MenuItems.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        menu.performItemClick(null, titles.indexOf(title), 0);
        TestDevice.idle();
        return titles;
    }

    /** A finger drag from one x to another across the view. */
    static void drag(View v, float fromX, float toX) {
        // All three events share one timestamp and the view's vertical middle. DOWN is at fromX,
        // while MOVE and UP are at toX, so a single MOVE carries the whole distance.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            MotionEvent e = MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? fromX : toX,
                    v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            // recycle returns the event to MotionEvent's pool once it has been dispatched.
            e.recycle();
        }
        TestDevice.idle();
    }

    static <T extends View> T view(Fragment f, int id) {
        // The generic return type is an unchecked cast, which lets callers assign the result to
        // any View subtype; findViewById returns null for an absent id.
        return f.getView().findViewById(id);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }
}
