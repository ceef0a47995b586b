// Stand-in for FFmpeg for Android (not served here): the callback of a finished run.
package com.arthenica.mobileffmpeg.a;

public interface e {
    void apply(int returnCode, String output);
}
