// Stand-in for FFmpeg for Android (not served here): the statistics callback.
package com.arthenica.mobileffmpeg;

public interface g {
    void apply(h statistics);
}
