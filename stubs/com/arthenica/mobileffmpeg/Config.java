// Stand-in for FFmpeg for Android (not served here): the log and callback of the runs in d.
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile String log = "";
    static volatile g callback;

    // The whole output of the last run.
    public static String m() {
        return log;
    }

    // Sets the callback given each progress line of the runs.
    public static void a(g statisticsCallback) {
        callback = statisticsCallback;
    }
}
