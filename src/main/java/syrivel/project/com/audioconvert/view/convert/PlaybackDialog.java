/*
 * Shows a dialog that plays one AudioSave from its path. setAudio has to be called before the
 * dialog shows; onCreateView fills in the name and wires the button, onStart creates and starts
 * one MediaPlayer, and the button then pauses and resumes while its icon follows the state. The
 * player is released on dismiss or destroy, and a file that cannot be opened closes the dialog.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import java.io.IOException;

import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.utils.Logger;

/**
 * Plays one saved audio from the library, with a play/pause button. Playback starts when the
 * dialog shows; the player is released when the dialog goes away.
 */
public class PlaybackDialog extends DialogFragment {

    private AudioSave audio;
    private MediaPlayer mediaPlayer;
    private ImageView playPauseButton;

    /**
     * Returns this so it can be chained before showing; the audio lives only in this field, so a
     * dialog the system recreates has none.
     */
    public PlaybackDialog setAudio(AudioSave audio) {
        this.audio = audio;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playback, container, false);
        TextView nameText = view.findViewById(R.id.tv_playback_name);
        playPauseButton = view.findViewById(R.id.btn_playback_play_pause);
        if (audio != null) {
            nameText.setText(audio.getName());
        }
        playPauseButton.setOnClickListener(v -> togglePlayback());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog recreated by the system has lost its audio.
        if (audio == null) {
            dismissAllowingStateLoss();
            return;
        }
        // onStart runs again each time the dialog returns to the foreground; this keeps the
        // existing player instead of starting a second one.
        if (mediaPlayer == null) {
            startPlayback();
        }
    }

    private void startPlayback() {
        mediaPlayer = new MediaPlayer();
        // On completion only the icon resets; the player stays ready, so pressing the button plays
        // the file again from the start.
        mediaPlayer.setOnCompletionListener(mp -> playPauseButton.setImageResource(R.drawable.ic_play_video));
        try {
            mediaPlayer.setDataSource(audio.getPath());
            // prepare is synchronous, so start can follow directly once it returns.
            mediaPlayer.prepare();
        } catch (IOException e) {
            Logger.log("PlaybackDialog: cannot play " + audio.getPath() + ": " + e);
            // The half-set-up player is released before the dialog closes; state loss is allowed
            // because this can run from onStart.
            releasePlayer();
            dismissAllowingStateLoss();
            return;
        }
        mediaPlayer.start();
        playPauseButton.setImageResource(R.drawable.ic_pause_video);
    }

    private void togglePlayback() {
        // The player is null before playback starts and after a failure or release, and the click
        // is then ignored.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play_video);
        } else {
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_pause_video);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops playback as soon as the dialog goes away; releasePlayer checks for null, so the
        // later call from onDestroy does nothing.
        releasePlayer();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
