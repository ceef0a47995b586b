/*
 * Drives the library screen, opened from the toolbar's history item, against rows written straight
 * into ConvertDatabase. The tests cover listing order, dropping missing files, search, playback,
 * every action on the per-row sheet, and multi-select delete. Each test starts the app in start(),
 * seeds rows with saved(), then calls open(). The helpers lay out the RecyclerView at a fixed size
 * so view holders exist, and wait for the progress bar to hide before reading the list. After each
 * action the files on disk, the fake MediaStore rows and the database rows are all checked.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.utils.ConvertDatabase;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.view.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private MainActivity main;
    /**
     * Set by open() and read by loaded() and the tests, so open() must run before either of them.
     */
    private View library;

    /** Saves a converted file's row as ConvertService does. */
    private static File saved(String name, String treeUri) {
        File file = TestDevice.audio(name, 1);
        // The row holds the name, path, duration in ms, formatted size and a tree URI. Tests pass
        // "", null or a document-tree URI for that last value.
        ConvertDatabase.getInstance(RuntimeEnvironment.getApplication()).insertAudio(file.getName(), file.getPath(),
                MediaUtils.getDurationMs(file.getPath()), MediaUtils.formatSize(file.length()), treeUri);
        return file;
    }

    @Before
    public void start() {
        main = TestDevice.startApp();
    }

    /** Opens the library from the toolbar. */
    private RecyclerView open() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.item_history));
        TestDevice.idle();
        // requireView throws if the history item did not put a fragment with a view into lnMain.
        library = main.getSupportFragmentManager().findFragmentById(R.id.lnMain).requireView();
        loaded();
        return library.findViewById(R.id.recycle_view);
    }

    /** Waits for the library's background load to end. */
    private void loaded() {
        TestDevice.waitFor(() -> library.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    private static View row(RecyclerView list, int position) {
        // Until the list is measured and laid out, it has no bound holders, and
        // findViewHolderForAdapterPosition returns null. The requested position must fit in the
        // 1600-pixel height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name_song)).getText().toString();
    }

    private Dialog sheet(RecyclerView list, int position, int button) {
        // iv_more opens the row's sheet. The given button is then clicked, and the latest dialog
        // afterwards is whatever that button opened.
        row(list, position).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestDevice.idle();
        return ShadowDialog.getLatestDialog();
    }

    private List<String> savedPaths() {
        List<String> paths = new ArrayList<>();
        // Reads the database directly, so it shows what was stored rather than what the list
        // displays.
        for (AudioSave audio : ConvertDatabase.getInstance(main).getAudioList()) {
            paths.add(audio.getPath());
        }
        return paths;
    }

    private static boolean inMediaStore(File file) {
        for (ContentValues row : TestDevice.mediaStore().audios) {
            if (file.getPath().equals(row.getAsString("_data"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsNewestFirstDropsGoneFilesAndSearches() throws Exception {
        // "" and null tree URIs are both accepted.
        saved("alpha.mp3", "");
        File gone = saved("gone.mp3", "");
        saved("beta.mp3", null);
        // gone.mp3 is deleted before the library loads, so its row is expected to disappear. The
        // rest list newest first.
        gone.delete();
        RecyclerView list = open();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("beta.mp3", name(list, 0));
        assertEquals("alpha.mp3", name(list, 1));
        assertEquals(View.GONE, library.findViewById(R.id.tv_no_audio).getVisibility());
        // Recreating the file after the load still leaves two database rows, which shows the
        // missing file's row was deleted, not just hidden.
        assertTrue(gone.createNewFile());
        assertEquals(2, savedPaths().size());
        SearchView search = (SearchView) ((Toolbar) library.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.itemSearch).getActionView();
        // Filtering happens as the query is typed (submit is false) and ignores case, so "ALP"
        // finds alpha.mp3.
        search.setQuery("ALP", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("alpha.mp3", name(list, 0));
    }

    @Test
    public void emptyLibraryShowsTheEmptyText() {
        RecyclerView list = open();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, library.findViewById(R.id.tv_no_audio).getVisibility());
    }

    @Test
    public void tapPlaysTheRowAndPlayPauseToggles() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the test can count them and check their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        saved("first.mp3", "");
        saved("second.mp3", "");
        RecyclerView list = open();
        // With newest first, first.mp3 sits at position 1, and that row also carries an ad view.
        View adRow = row(list, 1);
        assertNotNull(adRow.findViewById(R.id.ad_view));
        adRow.performClick();
        TestDevice.idle();
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_playback")).requireView();
        assertEquals("first.mp3", ((TextView) dialog.findViewById(R.id.tv_playback_name)).getText().toString());
        // Exactly one player is created, and it is already playing when the dialog opens.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        dialog.findViewById(R.id.btn_playback_play_pause).performClick();
        assertFalse(players.get(0).isPlaying());
        dialog.findViewById(R.id.btn_playback_play_pause).performClick();
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void sheetSharesOpensAndShowsDetails() throws Exception {
        File file = saved("song.mp3", "");
        RecyclerView list = open();
        sheet(list, 0, R.id.btn_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tool.mp3converter.video.mp3.converter.mediaconverter.provider", uri.getAuthority());
        // The shared URI uses the app's provider authority rather than a file path.
        assertEquals("/external/Music/song.mp3", uri.getPath());

        sheet(list, 0, R.id.btn_open_file);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Open file hands the viewer the same URI that share used.
        assertEquals(uri, view.getData());

        Dialog details = sheet(list, 0, R.id.btn_detail);
        assertEquals("Title: song.mp3", text(details, R.id.tvTitle));
        assertEquals("Path: " + file.getPath(), text(details, R.id.tvFilePath));
        // The 1-second test file shows as 00:01.
        assertEquals("Duration: 00:01", text(details, R.id.tvDuaration));
        assertEquals("Size: " + MediaUtils.formatSize(file.length()), text(details, R.id.tvSize));
        // The date is the save time, so only its shape is checked.
        assertTrue(text(details, R.id.tvDateTime).matches("Date: \\d\\d:\\d\\d, \\d\\d/\\d\\d/\\d{4}"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void rename(RecyclerView list, String shown, String typed) {
        // Always position 1: after alpha then beta are saved, beta is newest at position 0 and the
        // alpha row sits at 1. The edit box shows the name without its extension.
        Dialog dialog = sheet(list, 1, R.id.btn_rename);
        EditText edit = dialog.findViewById(R.id.edtRename);
        assertEquals(shown, edit.getText().toString());
        edit.setText(typed);
        dialog.findViewById(R.id.btnYes).performClick();
        TestDevice.idle();
    }

    @Test
    public void renameRefusesEmptyBadAndTakenNamesThenRenamesEverywhere() {
        File alpha = saved("alpha.mp3", "");
        saved("beta.mp3", "");
        RecyclerView list = open();
        // A blank name and a name with ':' both get the "Please enter a name" toast.
        rename(list, "alpha", " ");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        rename(list, "alpha", "al:pha");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // A name already taken in the folder is refused, and the original file stays in place.
        rename(list, "alpha", "beta");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(alpha.exists());

        // A good name renames the file, its database row, its list row and its MediaStore entry
        // together.
        rename(list, "alpha", "gamma");
        assertEquals("File renamed", ShadowToast.getTextOfLatestToast());
        File gamma = new File(alpha.getParent(), "gamma.mp3");
        assertFalse(alpha.exists());
        assertTrue(gamma.exists());
        assertTrue(savedPaths().contains(gamma.getPath()));
        assertEquals("gamma.mp3", name(list, 1));
        assertTrue(inMediaStore(gamma));
        assertFalse(inMediaStore(alpha));
    }

    @Test
    public void renameKeepsAnyExtensionAndReportsAFailedMove() {
        File alpha = saved("alpha.flac", "");
        saved("beta.mp3", "");
        RecyclerView list = open();
        // The .flac extension is kept on rename, not swapped for .mp3.
        rename(list, "alpha", "gamma");
        File gamma = new File(alpha.getParent(), "gamma.flac");
        // The file is removed behind the app's back, so the next rename's move fails and shows
        // fail_rename.
        assertTrue(gamma.delete());
        rename(list, "gamma", "delta");
        assertEquals(main.getString(R.string.fail_rename), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterConfirmRemovesFileRowAndMediaStoreEntry() {
        File kept = saved("kept.mp3", "");
        // doomed.mp3 is saved last, so it is row 0. It carries a document-tree URI, yet deleting
        // it still removes the file.
        File doomed = saved("doomed.mp3", "content://com.android.externalstorage.documents/tree/primary%3AMusic");
        RecyclerView list = open();
        // Delete first opens a confirmation; the file stays until the positive button is pressed.
        AlertDialog confirm = (AlertDialog) sheet(list, 0, R.id.btn_delete);
        assertTrue(doomed.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertFalse(doomed.exists());
        assertFalse(inMediaStore(doomed));
        assertEquals(Collections.singletonList(kept.getPath()), savedPaths());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("kept.mp3", name(list, 0));
    }

    /** The WRITE_SETTINGS grant as the system keeps it: an app op, allowed from the settings screen. */
    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app op for this app's uid in Robolectric's app-ops shadow, which
        // is the grant the app checks.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), main.getPackageName(), mode);
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenSetsTheDefault() {
        File file = saved("tone.mp3", "");
        RecyclerView list = open();
        // MODE_DEFAULT counts as not granted. The app then opens the system write-settings screen
        // for its own package and leaves the default ringtone unset.
        writeSettings(AppOpsManager.MODE_DEFAULT);
        sheet(list, 0, R.id.btn_set_ringtone);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + main.getPackageName(), ask.getDataString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, the settings screen's result is delivered back to the activity,
        // which then sets the ringtone.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        TestDevice.idle();
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        List<ContentValues> rows = TestDevice.mediaStore().audios;
        assertEquals(1, rows.size());
        assertEquals(file.getPath(), rows.get(0).getAsString("_data"));
        // The ringtone keeps the file in place and marks its single MediaStore row as a ringtone.
        // The default ringtone then points at that row's content URI.
        assertTrue(rows.get(0).getAsBoolean("is_ringtone"));
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void multiSelectChecksAllUnchecksAndDeletesTheChecked() {
        File first = saved("first.mp3", "");
        File second = saved("second.mp3", "");
        RecyclerView list = open();
        ((Toolbar) library.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.itemDeleteAll, 0);
        TestDevice.idle();
        Menu mode = actionModeMenu(main.getWindow().getDecorView());
        // item_check_all toggles: the first press checks every row and the second unchecks them
        // all.
        mode.performIdentifierAction(R.id.item_check_all, 0);
        assertTrue(checked(list, 0) && checked(list, 1));
        mode.performIdentifierAction(R.id.item_check_all, 0);
        assertFalse(checked(list, 0) || checked(list, 1));
        // In selection mode a row tap toggles its checkbox instead of playing the file.
        row(list, 0).performClick();
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        // Only row 0 (second.mp3, the newest) is checked, so confirming deletes just that file.
        // The list then reloads.
        mode.performIdentifierAction(R.id.item_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(Collections.singletonList(first.getPath()), savedPaths());
        // After the delete, selection mode has ended and the checkboxes are hidden again.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkbox).getVisibility());
    }

    private static boolean checked(RecyclerView list, int position) {
        CheckBox box = row(list, position).findViewById(R.id.checkbox);
        // A hidden checkbox fails the test, so checked() also proves selection mode is showing.
        assertEquals(View.VISIBLE, box.getVisibility());
        return box.isChecked();
    }

    /**
     * Depth-first search of the view tree for the ActionMenuView holding item_check_all. It
     * returns null when none is found.
     */
    private static Menu actionModeMenu(View view) {
        if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(R.id.item_check_all) != null) {
            return ((ActionMenuView) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionModeMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }
}
