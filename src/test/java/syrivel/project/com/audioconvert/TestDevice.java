/*
 * Helpers that build the simulated device the app tests run on. audio and video create real media
 * files by running ffmpeg as a process and measure them with ffprobe. Each file is then registered
 * twice: as a row in the in-memory MediaStoreProvider and, through known, with its length in the
 * metadata-retriever and media-player shadows. This way the app's lists, players and the tests all
 * agree on one duration. startApp resets app statics, grants storage permissions, registers
 * StorageDocuments, and walks from the splash to the main activity. idle and waitFor drive the
 * main looper while background work finishes.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import syrivel.project.com.audioconvert.utils.ConvertDatabase;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.activity.SplashScreenActivity;
import syrivel.project.com.audioconvert.view.convert.ConvertFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The device around the app in tests: media files made with Debian's ffmpeg, and what the host
 * knows of them (MediaStore rows, media info, granted permissions) fed through Robolectric.
 */
public final class TestDevice {

    /**
     * Static helpers only; never instantiated.
     */
    private TestDevice() {
    }

    /** Starts the app from its launcher activity with the storage permissions granted. */
    public static MainActivity startApp() {
        // A new process: the app's statics start afresh; the database opens this test's external storage.
        ReflectionHelpers.setStaticField(ConvertDatabase.class, "instance", null);
        // These static counters are reset to zero so counts left by an earlier test cannot carry
        // over.
        MainActivity.convertStopped = 0;
        ConvertFragment.taskCount = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tree URIs picked in settings resolve through this provider to files under the test's
        // external storage.
        Robolectric.setupContentProvider(StorageDocuments.class, "com.android.externalstorage.documents");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must hand over to MainActivity and finish. The same intent, extras included,
        // then builds the main activity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work such as ffmpeg runs meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because real processes and background threads run
        // meanwhile.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked after each idle, and the test fails with "timed out" only
            // once the 60-second deadline has passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep lets background threads make progress between looper passes
                // without busy-spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static File folder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs returns false when the folder already exists, the usual case after the first
        // call, so its result is ignored.
        folder.mkdirs();
        return folder;
    }

    /** A sine tone of the given length, listed in MediaStore with its tags. */
    public static File audio(String name, int seconds) {
        File file = new File(folder("Music"), name);
        // "-y" overwrites a file of the same name, and "-v error" limits ffmpeg's output, which
        // run returns and uses as the failure message. Every audio gets the same title and artist
        // tags.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-metadata", "title=Tone", "-metadata", "artist=Tester", file.getPath());
        // The MediaStore title is the fixed "Tone", not the file name, so a test can tell name
        // matching from title matching.
        mediaStore().audios.add(row(file, "Tone", "Tester"));
        return known(file);
    }

    /** A test pattern video, with or without a sound track, listed in MediaStore. */
    public static File video(String name, int seconds, boolean withSound) {
        File file = new File(folder("Movies"), name);
        // A 160x120 test pattern at 10 frames per second, lasting the given number of seconds.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=10:duration=" + seconds));
        if (withSound) {
            // A second lavfi input adds a sine track encoded as AAC; without it, the file has no
            // audio stream.
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "mpeg4", file.getPath()));
        run(cmd.toArray(new String[0]));
        // Video rows use the file name as title, unlike audio rows, and give the resolution that
        // was generated.
        ContentValues row = row(file, name, "Tester");
        row.put("resolution", "160x120");
        mediaStore().videos.add(row);
        return known(file);
    }

    private static ContentValues row(File file, String title, String artist) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("title", title);
        row.put("artist", artist);
        row.put("album", "Album");
        // The duration is stored as a string of milliseconds, for example "3000" for a 3-second
        // file.
        row.put("duration", String.valueOf(durationMs(file)));
        return row;
    }

    /** Tells the media shadows the file's real length, as the device's decoders would. */
    public static File known(File file) {
        long ms = durationMs(file);
        // Both shadows are keyed by the file path, which is what the app passes to the retriever
        // and the player.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        return file;
    }

    public static long durationMs(File file) {
        // ffprobe prints seconds as a decimal, which is rounded to whole milliseconds (for example
        // 2.0235 gives 2024).
        return Math.round(Double.parseDouble(probe(file, "format=duration")) * 1000);
    }

    /** One ffprobe entry of the file, e.g. "format=duration" or "format_tags=title". */
    public static String probe(File file, String entry) {
        // "csv=p=0" prints only the value without the section name; trim removes the newline that
        // run appends.
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", file.getPath()).trim();
    }

    public static String run(String... command) {
        try {
            // stderr is merged into stdout, and the whole output is read before waitFor, so the
            // child cannot block on a full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(line).append('\n');
                }
            }
            // A nonzero exit code fails the test, with the command's output as the message.
            assertEquals(out.toString(), 0, process.waitFor());
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static MediaStoreProvider mediaStore() {
        // The provider registered under "media" is reused, so rows from successive audio and video
        // calls build up in one store; a new store is registered on first use.
        ContentProvider provider = ShadowContentResolver.getProvider(Uri.parse("content://media"));
        if (provider instanceof MediaStoreProvider) {
            return (MediaStoreProvider) provider;
        }
        MediaStoreProvider store = new MediaStoreProvider();
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    /** The device's MediaStore: rows kept in memory, selected by "_data = ?" where given. */
    public static class MediaStoreProvider extends ContentProvider {
        public final List<ContentValues> audios = new ArrayList<>();
        public final List<ContentValues> videos = new ArrayList<>();

        private List<ContentValues> table(Uri uri) {
            // Any URI whose path contains "video" uses the video list; every other URI uses the
            // audio list.
            return uri.getPath().contains("video") ? videos : audios;
        }

        private List<ContentValues> select(Uri uri, String selection, String[] args) {
            List<ContentValues> rows = new ArrayList<>();
            for (ContentValues row : table(uri)) {
                // Any non-null selection is treated as "_data = ?" and compared with args[0]; with
                // no selection, every row matches.
                if (selection == null || args[0].equals(row.getAsString("_data"))) {
                    rows.add(row);
                }
            }
            return rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<ContentValues> rows = select(uri, selection, args);
            // The columns are the union of the keys of the selected rows, in first-seen order, and
            // a row missing a column gives null. The projection is ignored, and no match gives a
            // cursor with no columns.
            Set<String> columns = new LinkedHashSet<>();
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : columns) {
                    builder.add(row.get(column));
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes by the caller don't alter the stored row.
            table(uri).add(new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(table(uri).size()));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<ContentValues> rows = select(uri, selection, args);
            for (ContentValues row : rows) {
                // select returns the stored objects themselves, so putAll updates the table in
                // place.
                row.putAll(values);
            }
            return rows.size();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> rows = select(uri, selection, args);
            table(uri).removeAll(rows);
            return rows.size();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The device's storage documents: an id "volume:path" names that path under external storage. */
    public static class StorageDocuments extends ContentProvider {

        private static File file(String id) {
            // The text after the first colon is a path under external storage, and the volume name
            // is ignored; "primary:Music" gives the Music folder, and "primary:" gives the storage
            // root.
            return new File(Environment.getExternalStorageDirectory(), id.substring(id.indexOf(':') + 1));
        }

        /** A document's own row, or with ".../children" the rows of the folder's files. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = DocumentsContract.getDocumentId(uri);
            // Child queries use the document URI with "/children" appended.
            boolean children = uri.getPath().endsWith("/children");
            File file = file(id);
            // A missing document yields an empty cursor.
            File[] files = !file.exists() ? new File[0] : children ? file.listFiles() : new File[]{file};
            // RowBuilder.add with a column name skips columns the projection lacks, so only
            // requested columns are filled.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File each : files) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                // A child id joins the parent id and the name with "/", except at a volume root
                // ending in ':'. For example "primary:" with a.mp3 gives "primary:a.mp3", and
                // "primary:Music" gives "primary:Music/a.mp3".
                row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, children ? id + (id.endsWith(":") ? "" : "/") + each.getName() : id);
                row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, each.getName());
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract.deleteDocument reaches the provider as this call, with the
            // document URI under "uri" in the extras; every other call is ignored.
            if (method.equals("android:deleteDocument")) {
                file(DocumentsContract.getDocumentId(extras.getParcelable("uri"))).delete();
            }
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
