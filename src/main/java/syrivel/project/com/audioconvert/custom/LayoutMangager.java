package syrivel.project.com.audioconvert.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout of the video and audio lists.
 */
public class LayoutMangager extends LinearLayoutManager {

    public LayoutMangager(Context context) {
        super(context);
    }
}
