// Stand-in for FFmpeg for Android (not served here): one progress line of a run.
package com.arthenica.mobileffmpeg;

public class h {
    private final String line;

    h(String line) {
        this.line = line;
    }

    // The progress line, e.g. "size=... time=00:00:05.00 bitrate=...".
    public String b() {
        return line;
    }
}
