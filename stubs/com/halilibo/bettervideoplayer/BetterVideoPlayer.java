// Stand-in for a video player view (a renderer, not served here): keeps source, playing state and
// position; draws and decodes nothing.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout {
    private Uri source;
    private a_2 callback;
    private boolean playing;
    private int position;

    public BetterVideoPlayer(Context context) {
        super(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(Uri source) {
        this.source = source;
    }

    public void setCallback(a_2 callback) {
        this.callback = callback;
    }

    // Options of the player's controls and window: there are none here.
    public void setHideControlPlay(boolean hide) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setHideControlsOnPlay(boolean hide) {
    }

    public void u() {
    }

    public void a(Window window) {
    }

    // isPlaying
    public boolean m() {
        return playing;
    }

    // play
    public void t() {
        playing = true;
        if (callback != null) {
            callback.a(true);
        }
    }

    // pause
    public void o() {
        playing = false;
        if (callback != null) {
            callback.a(false);
        }
    }

    // seek, in milliseconds
    public void b(int ms) {
        position = ms;
    }
}
