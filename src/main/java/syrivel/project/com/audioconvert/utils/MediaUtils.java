/*
 * Static helpers behind the media lists and conversions. They read the device's videos and audios
 * from MediaStore into entity lists, filter lists by file name, read durations and format
 * durations and sizes for display, and parse FFmpeg console text for stream details and progress.
 * Others check file names, hide the keyboard, detect a running service and update MediaStore for a
 * path. The only shared state is the compiled patterns, which are immutable and reused by every
 * call.
 */
package syrivel.project.com.audioconvert.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import syrivel.project.com.audioconvert.model.AudioEntity;
import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.model.VideoEntity;
import syrivel.project.com.audioconvert.service.ConvertService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {

    /**
     * getAudios appends each album id to this base to build AudioEntity's album art uri.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * The lazy ".*?" stops at the first ": Audio:" on the line, and the group runs to the line's
     * end because "." does not match a newline.
     */
    private static final Pattern AUDIO_STREAM = Pattern.compile("Stream #.*?: Audio: (.*)");
    /**
     * Hours and minutes are whole numbers and seconds may carry a fraction: "time=01:02:03.50"
     * gives 01, 02 and 03.50.
     */
    private static final Pattern STAT_TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern INVALID_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");

    public static List<VideoEntity> getVideos(Context context) {
        List<VideoEntity> videos = new ArrayList<>();
        // A null projection asks for every column; getString gives null for any column this
        // provider lacks.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        // The resolver can return null; the caller then gets an empty list rather than an
        // exception.
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            videos.add(new VideoEntity(
                    getString(cursor, MediaStore.MediaColumns.DATA),
                    getString(cursor, MediaStore.MediaColumns.TITLE),
                    getString(cursor, MediaStore.Video.VideoColumns.ARTIST),
                    getString(cursor, MediaStore.Video.VideoColumns.ALBUM),
                    getString(cursor, MediaStore.Video.VideoColumns.DURATION),
                    getString(cursor, MediaStore.Video.VideoColumns.RESOLUTION)));
        }
        cursor.close();
        return videos;
    }

    public static List<AudioEntity> getAudios(Context context) {
        List<AudioEntity> audios = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (cursor == null) {
            return audios;
        }
        while (cursor.moveToNext()) {
            String albumId = getString(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID);
            // A row without an album id gets no art; album id 42 gives ".../albumart/42".
            String albumArt = albumId == null ? null
                    : ContentUris.withAppendedId(ALBUM_ART_URI, Long.parseLong(albumId)).toString();
            audios.add(new AudioEntity(
                    getString(cursor, MediaStore.MediaColumns.DATA),
                    getString(cursor, MediaStore.MediaColumns.TITLE),
                    getString(cursor, MediaStore.Audio.AudioColumns.ARTIST),
                    getString(cursor, MediaStore.Audio.AudioColumns.ALBUM),
                    getString(cursor, MediaStore.Audio.AudioColumns.DURATION),
                    albumArt));
        }
        cursor.close();
        return audios;
    }

    // null when the cursor has no such column
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, which this turns into null instead of a
        // cursor error.
        return index < 0 ? null : cursor.getString(index);
    }

    // The filters match the name the rows show (the file name), ignoring case.
    public static List<VideoEntity> filterVideos(List<VideoEntity> videos, String query) {
        List<VideoEntity> result = new ArrayList<>();
        for (VideoEntity video : videos) {
            // Matches the file name taken from the path, not the MediaStore title.
            if (nameMatches(new File(video.getPath()).getName(), query)) {
                result.add(video);
            }
        }
        return result;
    }

    public static List<AudioEntity> filterAudios(List<AudioEntity> audios, String query) {
        List<AudioEntity> result = new ArrayList<>();
        for (AudioEntity audio : audios) {
            if (nameMatches(new File(audio.getPath()).getName(), query)) {
                result.add(audio);
            }
        }
        return result;
    }

    public static List<AudioSave> filterByName(List<AudioSave> audios, String query) {
        List<AudioSave> result = new ArrayList<>();
        for (AudioSave audio : audios) {
            if (nameMatches(audio.getName(), query)) {
                result.add(audio);
            }
        }
        return result;
    }

    private static boolean nameMatches(String name, String query) {
        // A null name never matches, and an empty query matches every non-null name because
        // contains("") is true; Locale.ROOT keeps case folding the same in every device locale.
        return name != null && name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    // The media's length in milliseconds, 0 when unknown.
    public static long getDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path or unreadable file raises a RuntimeException here, and a non-numeric
            // duration does so in parseLong; both end in 0.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Releasing in finally frees the retriever on every path; its own errors are dropped
            // so they cannot replace the result already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // "mm:ss", or "h:mm:ss" from an hour up.
    public static String formatDuration(long ms) {
        // Example: 3 725 000 ms is 3725 s, giving 1 h, 2 min, 5 s and "1:02:05"; 65 000 ms gives
        // "01:05".
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    public static String formatSize(long bytes) {
        // Delegates to ConvertService so sizes read the same everywhere they are shown.
        return ConvertService.formatSize(bytes);
    }

    // A size saved as a plain number of bytes is formatted; text such as "12.34 Kb" is kept.
    public static String formatSize(String size) {
        try {
            // A numeric string such as "12345" is read as bytes and formatted; any other text is
            // handed back unchanged.
            return formatSize(Long.parseLong(size));
        } catch (NumberFormatException e) {
            return size;
        }
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * The details of the first audio stream in FFmpeg's output: the text after "Audio: " on its
     * "Stream #..." line, e.g. "aac (LC) (mp4a / 0x6134706D), 44100 Hz, stereo, fltp, 128 kb/s".
     * "" when there is no audio stream.
     */
    public static String findStreamInfo(String ffmpegOutput) {
        Matcher matcher = AUDIO_STREAM.matcher(ffmpegOutput);
        // find stops at the first match, so only the first audio stream is reported, trimmed.
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    /**
     * The seconds done, from "time=HH:MM:SS.xx" in an FFmpeg statistics line, at most
     * durationSeconds (the length being converted) when that is known. 0 without a time.
     */
    public static double parseProgressSeconds(String statLine, int durationSeconds) {
        Matcher matcher = STAT_TIME.matcher(statLine);
        if (!matcher.find()) {
            return 0;
        }
        // Example: "time=00:01:05.50" gives 0·3600 + 1·60 + 5.5 = 65.5 seconds.
        double seconds = Long.parseLong(matcher.group(1)) * 3600
                + Long.parseLong(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
        // With durationSeconds 60 that 65.5 becomes 60; a length of zero or less means unknown and
        // leaves the value uncapped.
        return durationSeconds > 0 ? Math.min(seconds, durationSeconds) : seconds;
    }

    // A character a file name cannot hold: \ / : * ? " < > | or a control character.
    public static boolean containsSpecialCharacter(String name) {
        return INVALID_NAME_CHARS.matcher(name).find();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens with no activity or no focused view; otherwise the keyboard is hidden
        // through the focused view's window token.
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for as many running services as the API will give and compares them by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void removeFromMediaStore(Context context, String path) {
        // Deletes only rows of the audio table whose DATA column equals the path exactly.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
    }

    public static void scanFile(Context context, String path) {
        // No mime types and no callback: the scan runs in the background and its end is not
        // reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
