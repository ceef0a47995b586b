/*
 * Lists the device's videos and, when one is tapped, probes it for stream details before opening
 * the conversion screen for it. An AsyncTask loads the list off the main thread and refills the
 * list the adapter shows. A tap runs ConvertService with only the video as input. The callback
 * parses codec, resolution, bit rate, fps, sampling rate and channel text out of the returned
 * output. It then passes the video, a summary string and codec flags as arguments to a new
 * ConvertFragment. Silent videos and files with no video codec found are refused with a toast.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.d;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.custom.LayoutMangager;
import syrivel.project.com.audioconvert.model.VideoEntity;
import syrivel.project.com.audioconvert.service.ConvertService;
import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.RegexHelper;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFragment extends BaseFragment implements VideoAdapter.VideoActionListener {
  /**
   * Passed to ConvertFragment under the "audio" key and to runConvert.
   */
  private static final int CONVERT_AUDIO_TYPE = 2;
  private RecyclerView videoList;
  private VideoAdapter adapter;
  /**
   * This same list object is given to the adapter and is refilled in place by VideoLoadTask.
   */
  private List<VideoEntity> videos = new ArrayList<>();
  private ProgressBar progressBar;
  private d ffmpegTask;

  public VideoFragment() {
    // Required empty public constructor
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_video, container, false);
  }

  @Override public void initViews() {
    progressBar = findView(R.id.progress_bar);
    videoList = findView(R.id.recycle_view);
    videoList.setHasFixedSize(true);
    videoList.setLayoutManager(new LayoutMangager(getContext()));
    // The adapter reports taps back through this fragment's onItemClick and onItemAction.
    adapter = new VideoAdapter(requireContext(), videos, this, 1);
    videoList.setAdapter(adapter);
    loadVideos();
  }

  private void loadVideos() {
    new VideoLoadTask().execute();
  }

  @Override public void onItemAction(int position) {

  }

  @Override public void onItemClick(int position) {
    // A position of -1 means the tapped row is no longer in the adapter; isAdded guards against a
    // tap arriving after the fragment has left its activity.
    if (position != -1 && isAdded()) {
      VideoEntity videoEntity = videos.get(position);
      Logger.log("xxx      " + videoEntity.getPath());

      // Stores the duration in milliseconds as text, so ConvertFragment receives it with the
      // entity.
      videoEntity.setDuration(String.valueOf(MediaUtils.getDurationMs(videoEntity.getPath())));
      // The command gives an input and no output file, so the run serves to read the file's stream
      // details, which arrive in onConvertFinished.
      runConvert(new String[] { "-i", videos.get(position).getPath() }, CONVERT_AUDIO_TYPE,
          videoEntity);
    }
  }

  /**
   * Returns the whole match, prefix included, not just the codec: for "Audio: aac (LC), 44100 Hz"
   * it returns "Audio: aac ", which the caller then checks for "aac".
   */
  public static String findAudioCodec(String text) {
    Pattern pattern = Pattern.compile("Audio: ([\\w]+) ");
    Matcher data = pattern.matcher(text);
    if (data.find()) return String.valueOf(data.group(0));
    return "";
  }

  public static String findVideoCodec(String text) {
    // Matches only when the first stream, numbered 0:0, is the video stream and its codec name is
    // followed directly by a comma.
    Pattern pattern = Pattern.compile("Stream #0:0: Video: ([\\w]+),");
    Matcher data = pattern.matcher(text);
    if (data.find()) return String.valueOf(data.group(0));
    return "";
  }

  public static String findH263Stream(String text) {
    Pattern pattern = Pattern.compile(": Video: h263 ");
    Matcher data = pattern.matcher(text);
    if (data.find()) return String.valueOf(data.group(0));
    return "";
  }

  private void runConvert(String[] cmd, int type, VideoEntity videoEntity) {
    ConvertService.executeConvert((returnCode, output) -> onConvertFinished(videoEntity, returnCode, output), cmd);
  }

  private void onConvertFinished(VideoEntity videoEntity,
      int resultCode, String mediaInfo) {
    // Details are only read for a return code other than 0 and 255, and only while the fragment is
    // still added.
    if (resultCode != 0 && resultCode != 255 && isAdded()) {

      // An empty stream result from MediaUtils counts as a silent video, which is refused before
      // any parsing.
      boolean isSilentVideo = MediaUtils.findStreamInfo(mediaInfo).isEmpty();
      boolean support_mp4_from_video =
          findAudioCodec(mediaInfo).toLowerCase().contains("aac");
      boolean not_support_vp9_stream = findVideoCodec(mediaInfo).contains("vp9");
      boolean support_3gp_from_video = findH263Stream(mediaInfo).contains("h263");

      Logger.log("xxx issilent video: " + isSilentVideo + "___" + mediaInfo);
      if (isSilentVideo) {
        Toast.makeText(requireContext(), getString(R.string.not_support), Toast.LENGTH_SHORT)
            .show();
        return;
      }

      // Each value is the first, second or last regex match in the output; whichever is empty is
      // simply left out of the summary below.
      String video = RegexHelper.findFirstMatch(mediaInfo, "Video: ([\\w]+)");
      String videoResolution = RegexHelper.findFirstMatch(mediaInfo, ", ([\\d]+)x([\\d]+)");
      String videoBitRate = RegexHelper.findSecondMatch(mediaInfo, "([\\w]+) kb/s");
      String videoFps = RegexHelper.findFirstMatch(mediaInfo, "kb/s, ([\\d]+) fps");

      String codecAudio = RegexHelper.findFirstMatch(mediaInfo, "Audio: ([\\w]+)");
      String audioSamplingRate = RegexHelper.findFirstMatch(mediaInfo, " ([\\d]+) Hz");
      String audioBitRate = RegexHelper.findLastMatch(mediaInfo, ", ([\\w]+) kb/s");
      String isStreo = RegexHelper.findFirstMatch(mediaInfo, "Hz, ([\\w]+),");

      Logger.log("xxx codecVideo= "
          + video
          + "  bit="
          + videoBitRate
          + " resolution="
          + videoResolution.replace(", ", "")
          + " fps="
          + videoFps.replace("kb/s,", ""));

      Logger.log("xxx codecAudio= "
          + codecAudio
          + "  bit="
          + audioBitRate.replace(",", "")
          + " "
          + audioSamplingRate
          + " stereo="
          + isStreo.replace(",", "").replace("Hz", ""));

      // With no video codec found, no summary is built and nothing is opened; otherwise the
      // summary is the codec alone when no resolution was found, or video details on a first line
      // and audio details on a second, each part after a comma only if present.
      if (TextUtils.isEmpty(video)) {
        Toast.makeText(requireContext(), getString(R.string.cannot_convert_this_file),
            Toast.LENGTH_SHORT).show();
        return;
      }
      // Stream details are only appended when a resolution was found
      String mediaInfoStr = video
          + (TextUtils.isEmpty(videoResolution)
          ? ""
          : ", " + videoResolution.replace(", ", "")
              + (TextUtils.isEmpty(videoBitRate) ? "" : ", " + videoBitRate)
              + (TextUtils.isEmpty(videoFps) ? "" : ", " + videoFps.replace("kb/s,", ""))
              + "\n"
              + codecAudio
              + (TextUtils.isEmpty(audioSamplingRate) ? "" : ", " + audioSamplingRate)
              + (TextUtils.isEmpty(isStreo)
              ? ""
              : ", " + isStreo.replace(",", "").replace("Hz", ""))
              + (TextUtils.isEmpty(audioBitRate) ? "" : ", " + audioBitRate.replace(",", "")));

      ConvertFragment convertFragment = new ConvertFragment();
      Bundle arguments = new Bundle();
      // ConvertFragment reads these keys, including the boolean codec flags and the "video_enity"
      // parcel, to set up the conversion.
      arguments.putInt("audio", CONVERT_AUDIO_TYPE);
      arguments.putString("extra_info", mediaInfoStr);

      arguments.putBoolean("extra_mp4_video", support_mp4_from_video);
      arguments.putBoolean("extra_3gp_video", support_3gp_from_video);
      arguments.putBoolean("extra_vp9_stream", not_support_vp9_stream);

      arguments.putParcelable("video_enity", videoEntity);
      convertFragment.setArguments(arguments);
      // The interstitial request on the next line casts the context, so it likewise needs
      // MainActivity as host.
      addFragment(convertFragment);
      ((MainActivity) requireContext()).showInterstitial(false);
    }
  }

  /**
   * loaded is written in doInBackground and read in onPostExecute, and AsyncTask runs these in
   * that order.
   */
  private class VideoLoadTask extends AsyncTask<Void, Void, Void> {

    // Read in the background and handed to the adapter's list on the main thread.
    private List<VideoEntity> loaded = new ArrayList<>();

    @Override protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override protected Void doInBackground(Void... voids) {
      return loadInBackground(voids);
    }

    @Override protected void onPostExecute(Void aVoid) {
      onLoadFinished(aVoid);
    }

    protected Void loadInBackground(Void... voids) {
      // requireContext throws if the fragment has been detached by the time the background work
      // runs.
      loaded = MediaUtils.getVideos(requireContext());
      return null;
    }

    protected void onLoadFinished(Void result) {
      super.onPostExecute(result);
      progressBar.setVisibility(View.GONE);
      // The shared list is cleared and refilled rather than replaced, and notifyDataSetChanged
      // then redraws all rows.
      videos.clear();
      videos.addAll(loaded);
      adapter.notifyDataSetChanged();
    }
  }
}
