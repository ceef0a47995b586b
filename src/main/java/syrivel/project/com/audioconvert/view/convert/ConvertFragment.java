/*
 * Builds the screen where the user trims one audio or video file, picks an output format, bitrate,
 * file name and tags, and then hands an ffmpeg argument list to ConvertService. initViews reads
 * the fragment arguments and sets up one of two previews: a MediaPlayer driven by a RangeSeekBar
 * for audio, or a BetterVideoPlayer driven by a VideoTimelineView for video. Popup menus and
 * dialogs write shared fields (outputExtension, isM4a, isAacCopy, audioBitrate, m4aBitrate, title,
 * artist, album, customFileName, savePath). startConversion reads them to build the output path
 * and the command. A receiver registered in initViews and unregistered in onDestroy keeps savePath
 * in step with "SavePath" broadcasts while the screen exists.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.a_2;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.custom.RangeSeekBar;
import syrivel.project.com.audioconvert.model.AudioEntity;
import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.model.Data;
import syrivel.project.com.audioconvert.model.VideoEntity;
import syrivel.project.com.audioconvert.service.ConvertService;
import syrivel.project.com.audioconvert.utils.ConvertDatabase;
import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.PreferenceStore;
import syrivel.project.com.audioconvert.utils.StorageUtils;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.video.VideoTimelineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick dispatches taps for the fragment's own views and for the buttons inside the save and
 * info dialogs, because those dialogs register this fragment as their click listener.
 */
public class ConvertFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared across instances; startConvertService sets it back to 0 each time a job is handed to
     * the service.
     */
    public static int taskCount;
    public static int defaultMode = 2;
    /**
     * sourceMode holds one of these. MODE_AUDIO and MODE_VIDEO are also reused as the convertType
     * value that is passed to the service inside Data.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_AUDIO = 1;
    private static final int MODE_VIDEO = 2;
    /**
     * Set by startConversion to folder + file name + extension, then passed to the service as the
     * destination.
     */
    public String outputPath = null;
    public String artist;
    public String album;
    public String title;
    /**
     * Holds the last command built by startConversion, in ffmpeg's argument order with the output
     * path last.
     */
    public String[] ffmpegArgs;
    private ConvertDatabase audioRepository;
    /**
     * Read once in bindViews and used only by saveLocalFile to reject a name that matches an
     * earlier saved conversion.
     */
    private List<AudioSave> savedAudios;
    /**
     * Whole seconds between the trim handles, computed in startConversion and sent to the service
     * in Data.
     */
    public int duration = 0;
    /**
     * Set by setAudioFormat and showBitrateMenu, and cleared by setBitrate and the AAC copy
     * choice. When true, startConversion forces ".m4a" and uses m4aBitrate instead of
     * audioBitrate.
     */
    boolean isM4a = false;
    /**
     * Set first thing in onDestroy so that onPreviewError stops touching the fragment once it is
     * going away.
     */
    boolean destroyed = false;
    /**
     * File name without folder or extension. It is filled by the save dialog or generated, and
     * cleared after a job is started so the next conversion gets a fresh name.
     */
    String customFileName = null;
    /**
     * Audio preview player. It is created lazily by togglePreview and released and set to null by
     * stopPreview, the convert button and onDestroy, so null means "create on next play".
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Mirrors whether the play overlay was last faded in (true) or out (false). view_control
     * clicks read it to decide between showing and rescheduling.
     */
    private boolean controlsVisible = true;
    private Toolbar toolbar;
    private TextView pathText;
    private View saveButton;
    private View formatSpinner;
    private ImageView thumbnail;
    private View bitrateSpinner;
    private View infoButton;
    private View convertButton;
    private ImageView divider;
    private ProgressDialog progressDialog;
    private FrameLayout audioContainer;
    private MainActivity activity;
    /**
     * Destination folder, ending in a separator. Null means fall back to the "local_save_file"
     * preference and then to the default folder.
     */
    private String savePath;
    private EditText titleEdit;
    private TextView infoText;
    private EditText artistEdit;
    private EditText albumEdit;
    private VideoTimelineView timeline;
    private EditText fileNameEdit;
    private ImageView playPauseButton;
    private TextView formatText;
    private TextView bitrateText;
    private View footer;
    private View controlView;
    private BetterVideoPlayer videoPlayer;
    private ImageView bitrateIcon;
    private ImageView playButton;
    private ImageView previewImage;
    private ImageView videoThumb;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private ImageView overlayImage;
    private RangeSeekBar rangeSeekBar;
    /**
     * Created on first use by scheduleHideControls and used only for the delayed overlay hide.
     */
    private Handler handler;
    /**
     * Fixed in onCreateView from the arguments and never changed afterwards; every audio/video
     * branch in the class keys on it.
     */
    private int sourceMode = MODE_NONE;
    private AudioEntity audioEntity = null;
    /**
     * Extension with its leading dot, taken from audioExtensions. It stays null until a format is
     * picked, and startConversion then defaults it to ".mp3".
     */
    private String outputExtension = null;
    /**
     * Value handed to "-b:a" for non-M4A output; null means startConversion uses "128k".
     */
    private String audioBitrate = null;
    private String pendingExtension = null;
    private VideoEntity videoEntity = null;
    /**
     * Compared by hasMp4Extension against the exact, case-sensitive suffix of the video path.
     */
    private String mp4Extension = ".mp4";
    /**
     * audioExtensions and formatLabels are parallel. Index 2, for example, gives ".m4a" and "M4A",
     * and setAudioFormat relies on the same index for both.
     */
    private String[] audioExtensions = {".mp3", ".wav", ".m4a", ".aac", ".ogv"};
    private String[] formatLabels = {"MP3", "WAV", "M4A", "AAC", "OGG"};
    /**
     * bitrateValues and bitrateLabels are parallel, so setBitrate(3) stores "256k" and shows
     * "256kbps".
     */
    private String[] bitrateLabels = {"128kbps", "160kbps", "192kbps", "256kbps", "320kbps"};
    private String[] bitrateValues = {"128k", "160k", "192k", "256k", "320k"};
    /**
     * Smaller parallel pair for M4A. Menu item 192 maps to index 1 here but to index 2 in
     * bitrateValues.
     */
    private String[] m4aBitrateValues = {"128k", "192k", "256k"};
    private String[] m4aBitrateLabels = {"128kbps", "192kbps", "256kbps"};
    private String m4aBitrate = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Set by startConvertService from whether audioEntity is present, just before it builds Data.
     */
    private int convertType = 0;
    private boolean loadFailed = false;
    /**
     * Set to true only right before resumePreview starts playback, so true means the audio preview
     * is currently playing and the next togglePreview call pauses it.
     */
    private boolean previewPaused = false;
    /**
     * Set when the range handles move. resumePreview consumes it by seeking to the new start
     * before playing, so playback never resumes from a stale position.
     */
    private boolean seekPending = false;
    /**
     * Updates the destination folder chosen elsewhere in the app. It is registered for "SavePath"
     * and "update_data", but only "SavePath" changes anything here.
     */
    private BroadcastReceiver savePathReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, so a bare Intent cannot clear savePath.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("SavePath")) {

                    String path = intent.getStringExtra("path");
                    // The field is updated even when there is no label to refresh, so the next
                    // conversion still uses the new folder.
                    savePath = path;

                    if (pathText != null) {
                        pathText.setText(path);
                    }

                }

            }
        }
    };
    /**
     * Keeps the "too short" toast from repeating on every drag event. It is set when the warning
     * shows and cleared once the gap grows past 1000 again.
     */
    private boolean timeWarned = false;
    /**
     * These three flags come from the arguments in the video branch of initViews. Of them, only
     * isMp4 changes behaviour here: it starts the screen in AAC copy mode.
     */
    private boolean is3gp = false;
    private boolean isMp4 = false;
    private boolean isVp9 = false;
    /**
     * Optional text appended to the path in the toolbar details dialog; null shows nothing extra.
     */
    private String extraInfo = null;
    /**
     * When true, startConversion writes ".aac" using "-acodec copy", the bitrate spinner ignores
     * taps and the info button refuses tag editing.
     */
    private boolean isAacCopy = false;

    /**
     * Needs videoEntity and the player to be set, so initViews calls it right after
     * setupVideoPlayer. reset() runs before the new path so that old state is not mixed with the
     * new video.
     */
    private void setupVideoTimeline() {
        timeline.reset();
        timeline.setVideoPath(videoEntity.getPath());
        timeline.setOnProgressChangeListener((isStartChange, deltaMs, leftProgress) -> {
            Logger.log("xxx current: " + deltaMs + "___" + leftProgress);

            // Traced: deltaMs 4000 and leftProgress 4800 differ by 800, which is at most 1000, so
            // one toast appears. A later gap of 2000 clears timeWarned, so the warning can show
            // again.
            if (leftProgress - deltaMs <= 1000 && !timeWarned) {
                Logger.log("xxx 2323232323 ");
                timeWarned = true;
                Toast.makeText(activity, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            } else if (leftProgress - deltaMs > 1000) {
                timeWarned = false;
            }

            // While the handles are dragged, m() is checked and o() is called with the overlay
            // shown. The player is then sent to the left handle's position, computed as fraction
            // times length: 0.25 of a 20000 ms video gives 5000.
            if (videoPlayer != null) {
                if (videoPlayer.m()) {
                    videoPlayer.o();
                    showControls();
                }
                int positionMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
                videoPlayer.b(positionMs);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "audio" argument selects audio mode (1). Any other value, including a missing one,
        // takes the video branch in initViews.
        sourceMode = getArguments().getInt("audio", MODE_NONE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_convert, container, false);
    }

    /**
     * Schedules the overlay fade-out after 2000 ms. Clearing the queue first keeps at most one
     * hide pending, so repeated taps push the hide back rather than stacking hides.
     */
    private void scheduleHideControls() {
        if (handler == null) {
            handler = new Handler();
        }

        // Passing null removes every queued runnable and message on this handler, including an
        // earlier pending hide.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> hideControls(), 2000);
    }

    /**
     * Fades the play button from fully opaque to transparent and sets it GONE only once the fade
     * ends. The null check guards against the view being released before the animation finishes.
     */
    private void hideControls() {
        Logger.log("xxx hideeeeeeeeeeeeeeeeeeeeee");
        controlsVisible = false;

        // Cancelling any running fade and forcing alpha to 1 makes the fade always start from
        // visible, even if a show animation was cut short.
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);

        playButton.animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    /**
     * Cancels any pending delayed hide before fading the button in from alpha 0, so a hide queued
     * earlier cannot undo this show.
     */
    private void showControls() {
        Logger.log("xxx showwwwwwwwwwwwwwww");

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        controlsVisible = true;

        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);

        playButton.animate()
                .alpha(1f)
                .setListener(null) // nhớ reset listener tránh hide
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }


    private boolean areControlsVisible() {
        return controlsVisible;
    }

    /**
     * Configures the player for the chosen file: no autoplay, controls hidden while playing, and
     * callbacks that keep the play button icon and overlay in step and loop playback inside the
     * trimmed range.
     */
    private void setupVideoPlayer() {
        Logger.log("xxx 1133333333333");

        Uri uri = Uri.fromFile(new File(videoEntity.getPath()));
        videoPlayer.setHideControlPlay(true);
        videoPlayer.u();
        videoPlayer.setAutoPlay(false);
        videoPlayer.setSource(uri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.a(getActivity().getWindow());
        videoPlayer.setCallback(new a_2() {
            @Override
            public void a(BetterVideoPlayer player) {

            }

            @Override
            public void a(boolean playing) {
                // The boolean picks the icon: true shows the pause image and false shows the play
                // image.
                playButton.setImageResource(playing ? R.drawable.ic_pause_video : R.drawable.ic_play_video);

                // When the argument is true, the overlay fades out after the delay; when false, it
                // is shown at once and any pending hide is cancelled.
                if (playing) {
                    Logger.log("xxx updaeeeeee hide control playing");
                    scheduleHideControls();                } else {
                    Logger.log("xxx updaeeeeee show control playing");
                    showControls();
                }
            }

            @Override
            public void b(BetterVideoPlayer player) {

            }

            @Override
            public void c(BetterVideoPlayer player) {

            }

            @Override
            public void a(BetterVideoPlayer player, boolean toolbarsVisible) {

            }

            @Override
            public void d(BetterVideoPlayer player) {

            }

            @Override
            public void e(BetterVideoPlayer player) {

            }

            @Override
            public void f(BetterVideoPlayer player) {
            }

            // On a player error the screen leaves by popping the back stack first and then shows
            // the "not supported" toast.
            @Override
            public void a(BetterVideoPlayer player, Exception exception) {
                getFragmentManager().popBackStack();
                Toast.makeText(getContext(), getString(R.string.not_support), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void a(int progressMs) {
            }

            // Keeps playback inside the selection. Traced: for a 60000 ms video with the right
            // handle at 0.5, the limit is 30000 ms, and reaching it rewinds to the left handle,
            // restores the play icon and shows the overlay.
            @Override
            public void a(int progressMs, BetterVideoPlayer betterVideoPlayer) {
                Logger.log("xxxx    pooooooo     " + progressMs);
                int rightMs = Math.round(timeline.getRightProgress() * timeline.getVideoLength());
                if (progressMs >= rightMs) {
                    int leftMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
                    playButton.setImageResource(R.drawable.ic_play_video);
                    if (videoPlayer.m()) {
                        videoPlayer.o();
                    }

                    videoPlayer.b(leftMs);
                    showControls();
                }
            }
        });
    }

    /**
     * Must run before any method touches these views; initViews calls it right after setupToolbar.
     */
    private void bindViews() {
        videoPlayer = findView(R.id.bvp);
        playButton = findView(R.id.iv_play);
        playButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(null);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        audioRepository = ConvertDatabase.getInstance(getContext());
        savedAudios = new ArrayList<>();
        // The repository's list replaces the empty list created just above, so saveLocalFile
        // checks names against stored conversions.
        savedAudios = audioRepository.getAudioList();
        rangeSeekBar = findView(R.id.range_seek_bar);
        playPauseButton = findView(R.id.iv_play_pause);
        thumbnail = findView(R.id.image_thumbnail);
        divider = findView(R.id.img_divider);
        formatText = findView(R.id.tv_format);
        bitrateText = findView(R.id.tv_bitrate);
        videoThumb = findView(R.id.iv_thumb_video);
        bitrateText = findView(R.id.tv_bitrate);
        bitrateIcon = findView(R.id.img_bitrate);
        previewImage = findView(R.id.iv_preview);
        timeline = findView(R.id.video_timeline);
        controlView = findView(R.id.view_control);
        controlView.setOnClickListener(this);
        convertButton = findView(R.id.convert);
        formatSpinner = findView(R.id.spin_format);
        bitrateSpinner = findView(R.id.spin_bitrate);
        infoButton = findView(R.id.btn_info);
        saveButton = findView(R.id.btn_save);
        footer = findView(R.id.footer);
        audioContainer = findView(R.id.viewAudio);
        playPauseButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        formatSpinner.setOnClickListener(this);
        bitrateSpinner.setOnClickListener(this);
    }

    /**
     * Order matters: the receiver is registered first, then the toolbar and views are bound, and
     * only then do the branches use toolbar, timeline and the other views.
     */
    @Override
    public void initViews() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SavePath");
        intentFilter.addAction("update_data");
        // Registered as not exported, so only broadcasts from inside the app reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(getContext(), savePathReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        setupToolbar();
        bindViews();
        extraInfo = getArguments().getString("extra_info");

        // Audio branch: hides every video widget, shows the audio container, loads the cover and
        // prepares the preview.
        if (sourceMode == MODE_AUDIO) {
            playPauseButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
            timeline.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            controlView.setVisibility(View.GONE);
            audioContainer.setVisibility(View.VISIBLE);
            // The key must match the one the caller used when building the arguments.
            audioEntity = getArguments().getParcelable("audio_enity");
            if (audioEntity != null) {
                videoThumb.setVisibility(View.INVISIBLE);
                String fileName = new File(audioEntity.getPath()).getName();
                toolbar.setTitle(fileName);

                artist = audioEntity.getArtist();
                title = audioEntity.getTitle();
                album = audioEntity.getAlbum();

                // Both loads target thumbnail; only the second carries the listener that switches
                // between thumbnail and previewImage.
                Glide.with(getContext()).load(audioEntity.getAlbumArt()).into(thumbnail);

                Glide.with(getContext()).load(audioEntity.getAlbumArt()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Nếu không thành công -> hiển thị previewImage, ẩn thumbnail
                        thumbnail.setVisibility(View.INVISIBLE);
                        previewImage.setVisibility(View.VISIBLE);
                        // Returning false leaves Glide's normal failure handling in place after
                        // the views are switched.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Nếu thành công -> hiển thị thumbnail
                        previewImage.setVisibility(View.INVISIBLE);
                        thumbnail.setVisibility(View.VISIBLE);
                        return false; // Glide sẽ tự hiển thị ảnh
                    }
                }).into(thumbnail);
            } else {
                // A missing entity ends setup here; the return keeps the code below from reading
                // audioEntity.
                Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
                return;
            }


            // getDuration is parsed as an int, and the range is in the same units that seekTo
            // later receives, i.e. milliseconds; "185000" gives 0..185000. A non-numeric value
            // throws here, outside the try below.
            rangeSeekBar.setRangeValues(0, Integer.parseInt(audioEntity.getDuration()));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(audioEntity.getDuration()));
            // Any handle move marks a pending seek and rewinds a playing preview. The warning
            // compares whole seconds: 12300 and 12900 both become 12, so the length is 0 and the
            // toast shows.
            rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
                seekPending = true;
                pausePreviewAtStart();
                int startTime = Integer.parseInt((rangeSeekBar.getSelectedMinValue() + "")) / 1000;
                int endTime = Integer.parseInt((rangeSeekBar.getSelectedMaxValue() + "")) / 1000;
                int duration = endTime - startTime;
                if (duration == 0) {
                    Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                }
            });
            // On entry mediaPlayer is null and previewPaused is false, so togglePreview only
            // creates and prepares the player, leaving it at the range start without playing.
            try {
                if (audioEntity.getPath() != null) {
                    togglePreview();
                } else {
                    Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
            } catch (Exception e) {
                Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            }
        } else {
            // Video branch: reads the entity and format flags, shows the timeline and footer, and
            // hides the audio widgets.
            videoEntity = getArguments().getParcelable("video_enity");
            is3gp = getArguments().getBoolean("extra_3gp_video");
            isMp4 = getArguments().getBoolean("extra_mp4_video");
            isVp9 = getArguments().getBoolean("extra_vp9_stream");
            divider.setVisibility(View.GONE);
            audioContainer.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
            videoThumb.setVisibility(View.VISIBLE);
            timeline.setVisibility(View.VISIBLE);
            // A null entity goes back without starting the player; nothing after this if/else
            // needs the entity.
            if (videoEntity == null) {
                Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            } else {
                // The player is set up before the timeline because the timeline listener drives
                // the player.
                setupVideoPlayer();
                setupVideoTimeline();
                String videoFileName = new File(videoEntity.getPath()).getName();

                toolbar.setTitle(videoFileName);

                title = videoEntity.getTitle();
                artist = videoEntity.getArtist();
                album = videoEntity.getAlbum();

                // A source flagged as MP4 starts in AAC copy mode, with the bitrate label greyed
                // because a copy has no bitrate.
                if (isMp4) {
                    isAacCopy=true;
                    formatText.setText("AAC (Copy)");
                    updateBitrateColor(true);
                }
            }
        }
    }

    /**
     * The comparison is exact and case-sensitive: "/v/clip.mp4" gives true, "/v/clip.MP4" gives
     * false.
     */
    private boolean hasMp4Extension(String path) {
        return stripExtension(path).equals(mp4Extension);
    }

    /**
     * Returns the extension with its dot. For example, "/a/b.mp4" gives ".mp4". Every occurrence
     * of the prefix is removed, and a path with no dot gives "".
     */
    private String stripExtension(String path) {
        int dotIndex = path.lastIndexOf(".");
        return dotIndex < 0 ? "" : path.replace(path.substring(0, dotIndex), "");
    }

    /**
     * Grey marks the bitrate as not applicable in AAC copy mode; any other format gets the accent
     * colour back.
     */
    private void updateBitrateColor(boolean isAac) {
        if (isAac) {
            bitrateText.setTextColor(0xFF888888);
        } else {
            bitrateText.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * The menu click and back-arrow handlers are routed to onToolbarItemClick and
     * onNavigationClick.
     */
    private void setupToolbar() {
        toolbar = findView(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_info);
        toolbar.setOnMenuItemClickListener(item -> onToolbarItemClick(item));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    /**
     * Shows a details dialog with the source path and extraInfo. It returns false in every case,
     * including for other menu items.
     */
    private boolean onToolbarItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // The path comes from audioEntity in audio mode and from videoEntity otherwise, so the
            // matching entity must be non-null when this runs.
            builder.setTitle(R.string.detail).setMessage(getString(R.string.path) + ":" + (sourceMode == MODE_AUDIO ? audioEntity.getPath() : videoEntity.getPath()) + "\n\n" + (extraInfo == null ? "" : extraInfo)).setPositiveButton(android.R.string.ok, null);
            builder.show();
        }

        return false;
    }

    /**
     * Leaves the screen by popping the fragment back stack rather than finishing the activity.
     */
    private void onNavigationClick(View view) {
        getFragmentManager().popBackStack();
    }

    /**
     * Null-safe wrapper so view_control clicks work even before a player exists.
     */
    private boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.m();
    }

    /**
     * Handle fractions times video length give milliseconds. Traced: a 10000 ms video with handles
     * at 0.3 and 0.38 gives 3000 and 3800, a gap of 800, so it counts as too short.
     */
    private boolean isSelectionTooShort() {
        int start = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
        int end = Math.round(timeline.getRightProgress() * timeline.getVideoLength());
        return (end - start) < 1000;
    }

    @Override
    @RequiresApi(api = 9)
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel in the info dialog throws away the edits by reloading tags from the entity,
            // then closes the dialog.
            case R.id.btn_cancel:
                restoreMetadata();
                break;
            case R.id.btn_info: {
                pauseAll();
                // Tag editing opens only when not in AAC copy and the chosen extension is not
                // ".wav". With ".wav" the toast reads "WAV" and the method returns without a
                // dialog.
                if (!isAacCopy && (TextUtils.isEmpty(outputExtension) || !outputExtension.endsWith(".wav"))) {
                    showInfoDialog();
                    break;
                }
                String details = isAacCopy ? "AAC" : "WAV";
                Toast.makeText(activity, details + " " + getString(R.string.msg_cannot_add_meta_data), Toast.LENGTH_SHORT).show();
                return;
            }
            // Clearing savePath makes the next save dialog or conversion read the folder from the
            // preference again.
            case R.id.btn_local_cancel:
                dialog.dismiss();
                savePath = null;
                break;
            case R.id.btn_local_ok: {
                // The special-character check runs here so the dialog stays open on a bad name;
                // saveLocalFile repeats the same test.
                String name = fileNameEdit.getText().toString().trim();
                if (MediaUtils.containsSpecialCharacter(name)) {
                    Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
                    return;
                }
                saveLocalFile();
                break;
            }
            case R.id.btn_ok:
                saveMetadata();
                break;
            case R.id.btn_save:
                pauseAll();
                showSaveDialog();
                break;
            // Stops the audio preview by releasing it and nulling the field, so the next play tap
            // builds a new player, and pauses the video. startConversion runs even if that cleanup
            // throws.
            case R.id.convert:
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        playPauseButton.setImageResource(R.drawable.ic_play_video);
                    }
                    if (videoPlayer != null && videoPlayer.m()) {
                        videoPlayer.o();
                        showControls();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startConversion();
                break;
            // Playing a video is refused while the handles are less than 1000 ms apart, matching
            // isSelectionTooShort.
            case R.id.iv_play:
                if (isSelectionTooShort()) {
                    Toast.makeText(activity, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (null != videoPlayer) {
                    videoPlayer.t();
                }

                break;
            // Toggles the audio preview unless loadFailed is set, in which case only the
            // file-error toast appears.
            case R.id.iv_play_pause:
                if (loadFailed) {
                    Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                togglePreview();
                break;
            // In AAC copy mode the tap does nothing. Otherwise showBitrateMenu(true, ...) shows
            // the popup without changing the current bitrate.
            case R.id.spin_bitrate:
                if (isAacCopy) {
                    return;
                }
                showBitrateMenu(true, false);
                break;
            case R.id.spin_format:
                showFormatMenu();
                break;
            // While video plays, a tap on visible controls restarts the hide timer and a tap on
            // hidden controls shows them and schedules a new hide. While paused, hidden controls
            // are shown and stay shown.
            case R.id.view_control:
                if (isVideoPlaying()) {
                    if (areControlsVisible()) {
                        Logger.log("xxx 11111");
                        scheduleHideControls();
                    } else {
                        Logger.log("xxx 22222");
                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    Logger.log("xxx 33333");
                    if (areControlsVisible()) {
                        return;
                    }
                    showControls();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // Pauses both previews before the superclass stops the fragment, so audio does not keep
        // playing off screen.
        pauseAll();
        super.onStop();
    }

    /**
     * Three-way toggle. With no player, it creates, prepares and seeks to the range start without
     * playing. With a player and previewPaused false, it starts playback. With previewPaused true,
     * it pauses. The last two refuse a selection under one whole second.
     */
    private void togglePreview() {
        // Whole seconds by integer division, so 12800 and 13400 both become 12 or 13 depending on
        // which handle they sit on.
        int startTime = Integer.parseInt((rangeSeekBar.getSelectedMinValue() + "")) / 1000;
        int endTime = Integer.parseInt((rangeSeekBar.getSelectedMaxValue() + "")) / 1000;
        int duration = endTime - startTime;
        if (!previewPaused) {
            if (mediaPlayer == null) {
                seekPending = false;
                try {
                    playPauseButton.setImageResource(R.drawable.ic_play_video);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audioEntity.getPath());
                    // prepare() is synchronous, so the player is ready for seekTo by the time the
                    // next calls run.
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(player -> startAndPausePlayer(player));
                    mediaPlayer.setOnErrorListener((player, what, extra) -> onPreviewError(player, what, extra));
                    // The selected minimum is in milliseconds and goes straight to seekTo.
                    mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
                } catch (Exception e) {
                    Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                    requireActivity().getSupportFragmentManager().popBackStack();
                    return;
                }
                try {
                    // If the start position lands exactly on the absolute maximum, nothing is left
                    // to play. The player is then released so the next tap builds a new one.
                    if (mediaPlayer != null && mediaPlayer.getCurrentPosition() == rangeSeekBar.getAbsoluteMaxValue().intValue()) {
                        Logger.log("xxx 111111111111111");
                        try {
                            previewPaused = false;
                            playPauseButton.setImageResource(R.drawable.ic_play_video);
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (duration == 0) {
                            Toast.makeText(activity, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When playback reaches the end, stopPreview releases the player so the next tap
                // recreates it from the range start.
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(mp -> onPreviewCompletion(mp));
                }
            } else {
                // With a player ready but a selection under one second, the icon stays on play and
                // nothing starts.
                if (duration == 0) {
                    playPauseButton.setImageResource(R.drawable.ic_play_video);
                    Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is set before resumePreview so that the next toggle takes the pause
                    // branch.
                    previewPaused = true;
                    resumePreview();
                }
            }
        } else {
            if (duration == 0) {
                playPauseButton.setImageResource(R.drawable.ic_play_video);
                Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            } else {
                // The flag is cleared so the next toggle starts playback again; pauseAll also
                // pauses any video.
                previewPaused = false;
                playPauseButton.clearAnimation();
                pauseAll();
            }
        }
    }

    /**
     * Starting and at once pausing is wrapped so an IllegalStateException from a player in the
     * wrong state is only logged.
     */
    private static void startAndPausePlayer(MediaPlayer player) {
        try {
            player.start();
            player.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * After onDestroy it returns true, marking the error handled so no completion callback
     * follows. Otherwise it leaves the screen and returns false, which lets the completion
     * listener run stopPreview.
     */
    private boolean onPreviewError(MediaPlayer player, int errorCode, int extra) {
        Logger.log("xxx onError");
        if (destroyed) {
            return true;
        }
        Toast.makeText(activity, getString(R.string.cannot_play_this_file), Toast.LENGTH_SHORT).show();
        requireActivity().getSupportFragmentManager().popBackStack();
        return false;
    }

    private void onPreviewCompletion(MediaPlayer player) {
        stopPreview();
    }

    /**
     * Acts only while audio is playing: it clears the flag, restores the play icon, moves to the
     * new range start and pauses. When nothing is playing, seekPending alone carries the new start
     * to resumePreview.
     */
    private void pausePreviewAtStart() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            previewPaused = false;
            playPauseButton.setImageResource(R.drawable.ic_play_video);
            mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
            mediaPlayer.pause();
        }
    }

    /**
     * Releases and nulls the player so the next togglePreview call takes the create branch; a
     * player in an invalid state only logs.
     */
    private void stopPreview() {
        try {
            previewPaused = false;
            playPauseButton.setImageResource(R.drawable.ic_play_video);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pause icon and starts from the current position, or from the new range start when
     * the handles moved since the last pause.
     */
    private void resumePreview() {
        try {
            playPauseButton.setImageResource(R.drawable.ic_pause_video);
            if (mediaPlayer != null) {
                if (seekPending) {
                    seekPending = false;
                    mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
                }
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared pause used by the info and save buttons, onStop and togglePreview. It clears
     * previewPaused, restores the play icon and pauses both previews, then shows the video overlay
     * if the video was paused here.
     */
    private void pauseAll() {
        try {
            Logger.log("xxx pause  111111");
            previewPaused = false;
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ic_play_video);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoPlayer != null && videoPlayer.m()) {
            videoPlayer.o();
            showControls();
        }
    }

    /**
     * With no audio entity it reloads tags from videoEntity, so in video mode videoEntity must be
     * set.
     */
    private void restoreMetadata() {
        if (audioEntity == null) {
            title = videoEntity.getTitle();
            album = videoEntity.getAlbum();
            artist = videoEntity.getArtist();
        } else {
            title = audioEntity.getTitle();
            album = audioEntity.getAlbum();
            artist = audioEntity.getArtist();
        }
        dialog.dismiss();
    }

    /**
     * All three fields must be non-empty before trimming. A field of only spaces passes the check
     * and is then stored as an empty string.
     */
    @RequiresApi(api = 9)
    private void saveMetadata() {
        if (titleEdit.getText().toString().isEmpty() || artistEdit.getText().toString().isEmpty() || albumEdit.getText().toString().isEmpty()) {
            Toast.makeText(activity, getString(R.string.cannot_empty_name), Toast.LENGTH_SHORT).show();
            return;
        }
        title = titleEdit.getText().toString().trim();
        artist = artistEdit.getText().toString().trim();
        album = albumEdit.getText().toString().trim();

        dialog.dismiss();
    }

    /**
     * Checks the typed name against saved conversions using the current extension, or ".mp3" if
     * none is chosen. On success it keeps the name for startConversion and closes the dialog; it
     * never touches savePath.
     */
    private void saveLocalFile() {
        String extension = outputExtension;
        if (extension == null) {
            extension = audioExtensions[0];   //defaults to mp3
        }
        String name = fileNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, getString(R.string.path_not_empty), Toast.LENGTH_SHORT).show();
        } else if (MediaUtils.containsSpecialCharacter(name)) {
            Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
        } else {
            boolean isFileExist = false;
            for (AudioSave audio : savedAudios) {
                String saveLowerCase = new File(audio.getPath()).getName().toLowerCase();
                String nameLowercase = fileNameEdit.getText().toString().trim().toLowerCase();

                // The match is a case-insensitive substring test on file names: "Song" with ".mp3"
                // matches "my_song.mp3" as well as "song.mp3".
                if (saveLowerCase.contains(nameLowercase + extension)) {
                    isFileExist = true;
                }
            }
            if (isFileExist) {
                Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            } else {
                customFileName = fileNameEdit.getText().toString().trim();
                dialog.dismiss();
            }

        }
    }

    /**
     * Inflates the M4A menu when the extension is ".m4a" and the full menu otherwise. When isAac
     * is true it only shows the popup. Otherwise no popup appears, and the bitrate is reset to
     * index 0 ("128k") for M4A or for other formats.
     */
    private void showBitrateMenu(boolean isAac, boolean isM4aMode) {
        PopupMenu menu = new PopupMenu(getContext(), bitrateSpinner);
        if (outputExtension != null) {
            if (outputExtension.equals(audioExtensions[2])) {
                menu.inflate(R.menu.menu_bitrate_m4a);
                isM4a = true;
            } else {
                menu.inflate(R.menu.menu_bitrate);
                isM4a = false;
            }
        } else {
            menu.inflate(R.menu.menu_bitrate);
            isM4a = false;
        }
        if (isAac) {
            menu.show();
        } else if (isM4aMode) {
            setM4aBitrate(0, menu);
        } else {
            setBitrate(0, menu);
        }
        // The item listener is attached in every case, but it only fires once the popup has been
        // shown.
        menu.setOnMenuItemClickListener(item -> onBitrateMenuItem(menu, item));
    }

    /**
     * Maps items to array indexes according to isM4a: 192 goes to m4a index 1 or bitrate index 2,
     * 256 to index 2 or 3. The 160 and 320 items always use the non-M4A array.
     */
    private boolean onBitrateMenuItem(PopupMenu menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_128:
                if (isM4a) {
                    setM4aBitrate(0, menu);
                } else {
                    setBitrate(0, menu);
                }
                break;
            case R.id.item_160:
                setBitrate(1, menu);
                break;
            case R.id.item_192:
                if (isM4a) {
                    setM4aBitrate(1, menu);
                } else {
                    setBitrate(2, menu);
                }
                break;
            case R.id.item_256:
                if (isM4a) {
                    setM4aBitrate(2, menu);
                } else {
                    setBitrate(3, menu);
                }
                break;
            case R.id.item_320:
                setBitrate(4, menu);
                break;
            default:
                break;
        }
        menu.dismiss();
        return false;
    }

    /**
     * Stores the M4A value and label for the same index and closes the popup.
     */
    private void setM4aBitrate(int index, PopupMenu menu) {
        m4aBitrate = m4aBitrateValues[index];
        bitrateText.setText(m4aBitrateLabels[index]);
        menu.dismiss();
    }

    /**
     * Audio sources and videos not ending in ".mp4" get the plain format menu. Videos ending in
     * ".mp4" get the menu handled by onVideoFormatMenuItem, which also offers AAC copy.
     */
    private void showFormatMenu() {
        if (sourceMode == MODE_AUDIO || (sourceMode == MODE_VIDEO && !hasMp4Extension(videoEntity.getPath()))) {
            PopupMenu menu = new PopupMenu(getContext(), formatSpinner);
            menu.inflate(R.menu.menu_format);
            menu.show();
            menu.setOnMenuItemClickListener(item -> onFormatMenuItem(menu, item));
        } else {
            PopupMenu menu = new PopupMenu(getContext(), formatSpinner);
            menu.inflate(R.menu.menu_video_convert);
            menu.show();
            menu.setOnMenuItemClickListener(item -> onVideoFormatMenuItem(menu, item));
        }
    }

    /**
     * Each format item sets the extension and label, then resets the bitrate to 128k for that
     * format. Picking M4A, for example, gives ".m4a", isM4a true and m4aBitrate "128k".
     */
    private boolean onFormatMenuItem(PopupMenu menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_aac:
                setAudioFormat(3, menu);
                showBitrateMenu(false, false);
                break;
            case R.id.item_m4a:
                setAudioFormat(2, menu);
                showBitrateMenu(false, true);
                break;
            case R.id.item_mp3:
                setAudioFormat(0, menu);
                showBitrateMenu(false, false);
                break;
            case R.id.item_wav:
                setAudioFormat(1, menu);
                showBitrateMenu(false, false);
                break;
            default:
                break;
        }
        menu.dismiss();
        return false;
    }

    /**
     * Same as onFormatMenuItem, but every re-encoding choice also turns the bitrate label back
     * from grey.
     */
    private boolean onVideoFormatMenuItem(PopupMenu menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_aac:
                setAudioFormat(3, menu);
                showBitrateMenu(false, false);
                updateBitrateColor(false);
                break;
            case R.id.item_aac_copy:
                // The copy choice leaves outputExtension as it was and leaves M4A mode;
                // startConversion forces ".aac" when isAacCopy is set.
                isAacCopy = true;
                isM4a = false;
                formatText.setText("AAC (Copy)");
                updateBitrateColor(true);
                break;
            case R.id.item_m4a:
                setAudioFormat(2, menu);
                showBitrateMenu(false, true);
                updateBitrateColor(false);
                break;
            case R.id.item_mp3:
                setAudioFormat(0, menu);
                showBitrateMenu(false, false);
                updateBitrateColor(false);
                break;
            case R.id.item_wav:
                setAudioFormat(1, menu);
                showBitrateMenu(false, false);
                updateBitrateColor(false);
                break;
            default:
                break;
        }
        menu.dismiss();
        return false;
    }

    /**
     * Builds a fresh save dialog each time and fills the file name field. An existing
     * customFileName is kept so reopening the dialog shows the last accepted name.
     */
    @SuppressLint("SetTextI18n")
    private void showSaveDialog() {
        View save = getLayoutInflater().inflate(R.layout.dialog_save_file, null);
        showDialog(save);
        save.findViewById(R.id.btn_local_ok).setOnClickListener(this);
        save.findViewById(R.id.btn_local_cancel).setOnClickListener(this);
        fileNameEdit = save.findViewById(R.id.edt_name_file);
        if (savePath == null) {
            // Folder lookup order: savePath, then the "local_save_file" preference, then the fixed
            // default folder.
            String savedPath = PreferenceStore.getInstance(requireContext()).get("local_save_file", String.class, null);
            savePath = savedPath == null ? "/storage/emulated/0/AudioConvert/" : savedPath;
        }
        if (customFileName == null) {
            // This default name puts the time before the date, while startConversion's generated
            // names put the date first.
            customFileName = "AC_" + new SimpleDateFormat("HHmmss_yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
            fileNameEdit.setText(customFileName);
        } else {
            fileNameEdit.setText(customFileName);
        }
        // Places the cursor after the prefilled name so typing appends to it.
        fileNameEdit.setSelection(fileNameEdit.getText().length());
    }

    private boolean hasAudioEntity() {
        return audioEntity != null;
    }

    /**
     * Delegates to StorageUtils; startConversion uses it on API 21 and up to swap a restricted
     * folder for the default one.
     */
    private boolean isRestrictedPath(String path) {
        return StorageUtils.isRestricted(new File(path));
    }

    /**
     * Resolves folder, name and extension, refuses an existing file, then builds a command for the
     * trimmed range and sends it to the service. Audio needs more than one whole second; video
     * needs a non-zero rounded length.
     */
    private void startConversion() {
        // Resets a static on MainActivity before every attempt, even one that is later refused.
        MainActivity.convertStopped = 0;
        String savedPath = PreferenceStore.getInstance(requireContext()).get("local_save_file", String.class, null);
        String actualPath;
        // savePath wins over the preference. On API 21 and up, either is replaced by the default
        // folder when isRestrictedPath reports it as restricted.
        if (savePath == null) {
            if (savedPath == null) {
                actualPath = "/storage/emulated/0/AudioConvert/";
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    actualPath = isRestrictedPath(savedPath) ? "/storage/emulated/0/AudioConvert/" : savedPath;
                } else {
                    actualPath = savedPath;
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                actualPath = isRestrictedPath(savePath) ? "/storage/emulated/0/AudioConvert/" : savePath;
            } else {
                actualPath = savePath;
            }
        }
        if (sourceMode == MODE_AUDIO) {
            if (customFileName == null) {
                customFileName = "AC_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
                // Folder and name are joined by plain concatenation, so the folder must end in
                // "/". The default does, giving
                // "/storage/emulated/0/AudioConvert/AC_<date>_<time>".
                outputPath = actualPath + customFileName;
            } else {
                outputPath = actualPath + customFileName;
            }
        } else {
            if (customFileName == null) {
                customFileName = "AC_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
                outputPath = actualPath + customFileName;
            } else {
                outputPath = actualPath + customFileName;
            }
        }
        // isM4a is checked before isAacCopy, and both take priority over outputExtension. Missing
        // bitrates default to "128k" for the chosen branch.
        if (isM4a) {
            outputExtension = ".m4a";
            if (m4aBitrate == null) {
                m4aBitrate = "128k";
            }
        } else if (isAacCopy) {
            outputExtension = ".aac";
        } else {
            if (outputExtension == null) {
                outputExtension = ".mp3";
            }
            if (audioBitrate == null) {
                audioBitrate = "128k";
            }
        }
        // With name "song" and ".mp3", outputPath becomes
        // "/storage/emulated/0/AudioConvert/song.mp3".
        outputPath += outputExtension;
        // An existing file only shows a toast; no command is built and customFileName is kept.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
        } else {
            String bitrate;
            // In AAC copy mode the value chosen here is not used, because the copy command has no
            // "-b:a".
            if (isM4a) {
                bitrate = m4aBitrate;
            } else {
                bitrate = audioBitrate;
            }
            if (sourceMode == MODE_AUDIO) {

                // Handle values in milliseconds become whole seconds: 12800 to 73400 gives 12 and
                // 73, a duration of 61.
                int startTime = Integer.parseInt((rangeSeekBar.getSelectedMinValue() + "")) / 1000;
                int endTime = Integer.parseInt((rangeSeekBar.getSelectedMaxValue() + "")) / 1000;
                duration = endTime - startTime;
                // Audio requires at least two whole seconds; a duration of 1 falls through to the
                // "time" toast.
                if (duration > 1) {

                    //extract convert from flac
                    if (audioEntity.getPath().endsWith(".flac")) {
                        // "-map 0:a" keeps only the audio streams of the input, and "-ar 44100"
                        // resamples; "-ss" and "-t" trim to the chosen seconds.
                        ffmpegArgs = new String[]{
                                "-i", audioEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-map", "0:a",
                                "-b:a", bitrate,
                                "-ar", "44100",
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath
                        };
                    } else if (audioEntity.getPath().contains(".m4a")) {
                        // M4A sources use the same trim and encode options as the default branch,
                        // without an explicit stream map.
                        ffmpegArgs = new String[]{
                                "-i", audioEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-b:a", bitrate,
                                "-ar", "44100",
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath
                        };
                    } else {
                        //normally
                        ffmpegArgs = new String[]{
                                "-i", audioEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-b:a", bitrate,
                                "-ar", "44100",
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath};
                    }


                    startConvertService(ffmpegArgs);

                } else {
                    Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Fractions times length in milliseconds, divided by 1000 and rounded: 0.1 of a
                // 65000 ms video is 6.5 seconds, which rounds to 7.
                int startTime = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000f);
                int endTime = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000f);

                duration = endTime - startTime;
                Logger.log("xxx startTime=" + startTime + "        endTime=" + endTime + "        durationAudio=" + duration);
                // Only a zero rounded length is refused in video mode, so a one-second selection
                // is accepted here.
                if (duration == 0) {

                    Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                } else {
                    //do convert
                    if (isAacCopy) {
                        Logger.log("aaaa 455555555555555555555");
                        // "-acodec copy" keeps the audio stream as it is. "-map_metadata -1" drops
                        // the input's tags so only the three given ones are written.
                        ffmpegArgs = new String[]{
                                "-i", videoEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-acodec", "copy",
                                "-map_metadata", "-1",
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath
                        };
                    } else if (videoEntity.getPath().contains(".mp4") && outputPath.contains(".aac") || videoEntity.getPath().contains(".flv") && outputPath.contains(".aac")) {
                        Logger.log("aaaa 4444444444444");
                        ffmpegArgs = new String[]{
                                "-i", videoEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-b:a", bitrate,
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath
                        };
                    } else if (videoEntity.getPath().contains(".avi") && outputPath.contains(".m4a") || outputPath.contains(".m4a") && videoEntity.getPath().contains(".flv")) {
                        Logger.log("aaaa 3333333333333");
                        ffmpegArgs = new String[]{
                                "-i", videoEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-ar", "44100",
                                "-b:a", bitrate,
                                "-map", "0:a",
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath
                        };
                    } else if (videoEntity.getPath().contains(".flv") || outputPath.contains(".m4a") || videoEntity.getPath().contains(".avi")) {
                        Logger.log("aaaa 2222222222222");
                        ffmpegArgs = new String[]{
                                "-i", videoEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-map", "0:a",
                                "-ar", "44100",
                                "-b:a", bitrate,
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath
                        };
                    } else {
                        Logger.log("aaaa 11111111111");
                        ffmpegArgs = new String[]{
                                "-i", videoEntity.getPath(),
                                "-ss", "" + startTime,
                                "-t", String.valueOf(duration),
                                "-map", "0:a",
                                "-ar", "44100",
                                "-b:a", bitrate,
                                "-metadata", "title=" + title,
                                "-metadata", "album=" + album,
                                "-metadata", "artist=" + artist,
                                outputPath
                        };
                    }

                    startConvertService(ffmpegArgs);

                }
            }
        }
    }

    /**
     * An empty command only shows the "task running" toast. Otherwise it starts ConvertService
     * with the entity and a Data bundle, clears the name and folder for the next job, and
     * broadcasts "dialog_decode".
     */
    private void startConvertService(String[] command) {
        Logger.log("xxx command: " + command.toString());
        if (command.length != 0) {
            // The entity extra and convertType follow audioEntity, so in video mode audioEntity
            // must be null.
            if (audioEntity != null) {
                convertType = MODE_AUDIO;
                requireContext().startService(new Intent(getContext(), ConvertService.class).setAction("action_start_convert").putExtra("enity", audioEntity).putExtra("DATA", new Data(command, title, outputPath, convertType, duration, artist, album)));
            } else {
                convertType = MODE_VIDEO;
                requireContext().startService(new Intent(getContext(), ConvertService.class).setAction("action_start_convert").putExtra("enity", videoEntity).putExtra("DATA", new Data(command, title, outputPath, convertType, duration, artist, album)));
            }
            // Clearing these makes the next conversion generate a new name and resolve the folder
            // again.
            customFileName = null;
            savePath = null;
            ConvertFragment.taskCount = 0;
            requireContext().sendBroadcast(new Intent("dialog_decode"));
        } else {
            Toast.makeText(getContext(), getString(R.string.task_is_running), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call replaces the dialog field, so later dismiss calls in onClick act on the most
     * recently shown dialog.
     */
    private void showDialog(View view) {
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Prefills the tag fields from the current title, artist and album, so earlier edits show up
     * again. OK and cancel go through onClick to saveMetadata and restoreMetadata.
     */
    private void showInfoDialog() {
        View metaDataDialog = getLayoutInflater().inflate(R.layout.dialog_info, null);
        showDialog(metaDataDialog);
        metaDataDialog.findViewById(R.id.btn_ok).setOnClickListener(this);
        metaDataDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        titleEdit = metaDataDialog.findViewById(R.id.edt_title);
        artistEdit = metaDataDialog.findViewById(R.id.edt_artist);
        albumEdit = metaDataDialog.findViewById(R.id.edt_album);
        dialog.setTitle(getString(R.string.info));
        if (hasAudioEntity()) {
            titleEdit.setText(title);
            titleEdit.setSelection(titleEdit.getText().length());
            artistEdit.setText(artist);
            albumEdit.setText(album);
        } else {
            titleEdit.setText(title);
            titleEdit.setSelection(titleEdit.getText().length());
            artistEdit.setText(artist);
            albumEdit.setText(album);
        }
    }

    /**
     * index picks the extension and label from the parallel arrays. Only index 2 (M4A) sets isM4a,
     * and any format choice ends AAC copy mode.
     */
    private void setAudioFormat(int index, PopupMenu menu) {
        if (index == 2) {
            isM4a = true;
        } else {
            isM4a = false;
        }
        outputExtension = audioExtensions[index];
        isAacCopy = false;
        formatText.setText(formatLabels[index]);
        menu.dismiss();
    }

    /**
     * Clears isM4a, so startConversion then uses outputExtension and audioBitrate instead of
     * forcing ".m4a".
     */
    private void setBitrate(int index, PopupMenu menu) {
        isM4a = false;
        audioBitrate = bitrateValues[index];
        bitrateText.setText(bitrateLabels[index]);
        menu.dismiss();
    }

    @Override
    public void onDestroy() {
        // Set first so that any player error raised during teardown returns early in
        // onPreviewError.
        destroyed = true;
        Logger.log("xxx onDestroy");
        // unregisterReceiver throws if the receiver was never registered, for example when
        // initViews did not run, so the failure is only logged.
        try {
            requireContext().unregisterReceiver(savePathReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player is stopped only if playing, then reset and released, with an invalid-state
        // exception caught so super.onDestroy still runs.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
