/*
 * Thin static wrappers over android.util.Log: log uses one fixed app tag at debug level, debug and
 * trace take a caller's tag.
 */
package syrivel.project.com.audioconvert.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "AudioConvert";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }
}
