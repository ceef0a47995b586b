/*
 * Lists the device's audio files in a RecyclerView and, when an item is tapped, runs the file
 * through ConvertService and opens ConvertFragment with a summary of its stream details.
 * LoadAudioTask reads the list off the main thread, then refills audioList in place and notifies
 * the adapter. The same reload runs whenever a broadcast with action "update_data" or
 * "action_finish_encode" arrives. The receiver is registered in initViews and unregistered in
 * onDestroy.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.custom.LayoutMangager;
import syrivel.project.com.audioconvert.model.AudioEntity;
import syrivel.project.com.audioconvert.service.ConvertService;
import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.RegexHelper;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.adapter.AudioListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AudioListFragment extends BaseFragment implements
    AudioListAdapter.ItemListener {

    /**
     * Stored under the "audio" key of the arguments handed to ConvertFragment.
     */
    private static final int TYPE_AUDIO = 1;
    private AudioListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Passed to the adapter in initViews. LoadAudioTask clears and refills this same list rather
     * than replacing it, so the adapter sees the new rows.
     */
    private List<AudioEntity> audioList = new ArrayList<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // An intent without an action is ignored; both known actions lead to the same reload.
            if (intent == null
                || intent.getAction() == null) {
                return;
            }

            if ("action_finish_encode".equals(intent.getAction())) {
                refresh();

            } else if ("update_data".equals(intent.getAction())) {
                refresh();
            }
        }
    };

    /**
     * Each call starts a new LoadAudioTask, so broadcasts in quick succession can run several
     * loads. Each load clears and refills the list, so the last one to finish decides what is
     * shown.
     */
    private void refresh() {
        loadAudiosAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio, container, false);
    }

    @Override
    public void initViews() {
        progressBar = findView(R.id.progress_bar);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        adapter = new AudioListAdapter(requireContext(), audioList, this, false);
        recyclerView.setAdapter(adapter);

        // One receiver is registered for two filters; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        requireContext().registerReceiver(receiver, new IntentFilter("update_data"));
        requireContext().registerReceiver(receiver, new IntentFilter("action_finish_encode"));

        // This is the first load; later loads come only from the broadcasts.
        loadAudiosAsync();
    }

    private void loadAudiosAsync() {
        new LoadAudioTask().execute();
    }

    @Override
    public void onItemClicked(int position) {
        // Rejects -1, RecyclerView's no-position value, and any index past the end of audioList,
        // where get would throw.
        if (position == -1 || position > audioList.size() - 1)
            return;
        // Skips the work when the fragment is no longer attached to its activity.
        if (isAdded()) {
            AudioEntity audio = audioList.get(position);
            String path = audio.getPath();
            // The command carries only an input file and no output, so the run serves to obtain
            // the file's stream description as text, which handleConvertResult parses.
            String[] cmd = {"-i", path};
            ConvertService.executeConvert((result, output) -> {
                handleConvertResult(audio, result, output);
            }, cmd);
        }
    }

    /**
     * Builds a one-line description from the run's output text and opens ConvertFragment with it
     * and the entity, then calls MainActivity.showInterstitial.
     */
    private void handleConvertResult(AudioEntity audio, int result, String output) {
        Logger.log("xxx execute output: " + output);
        // Continues only when the result code is neither 0 nor 255; for those two codes nothing
        // happens and no screen opens.
        if (result != 0 && result != 255) {
            String wave;
            String stereo = "";
            String codec = RegexHelper.findAudioCodec(output);
            String sampleRate = RegexHelper.findFirstMatch(output, " ([\\d]+) Hz");
            String bitRate = RegexHelper.findFirstMatch(output, ", ([\\w]+) kb/s");
            String duration = RegexHelper.findFirstMatch(output, "");
            wave = RegexHelper.findFirstMatch(output, "Hz, ([\\w]+),");

            Logger.log("xxx codec= " + codec + "  bit=" + bitRate.replace(",", "") + " " + sampleRate + " stereo=" + wave.replace(",", "").replace("Hz", ""));

            // With codec "mp3", sampleRate "44100", wave "stereo" and bitRate "128", the text is
            // "mp3, 44100, stereo, 128". An empty bitRate drops its ", " part, while an empty
            // sampleRate or wave still leaves its separator.
            stereo = codec + ", "
                + (TextUtils.isEmpty(sampleRate) ? "" : sampleRate) + ", "
                + (TextUtils.isEmpty(wave) ? "" : wave.replace(",", "").replace("Hz", ""))
                + (TextUtils.isEmpty(bitRate) ? "" : ", " + bitRate.replace(",", ""));

            // The duration is read from the file by MediaUtils in milliseconds and stored as text;
            // it does not come from the parsed output.
            audio.setDuration(String.valueOf(MediaUtils.getDurationMs(audio.getPath())));
            ConvertFragment frag = new ConvertFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("audio", TYPE_AUDIO);
            bundle.putString("extra_info", stereo);
            bundle.putParcelable("audio_enity", audio);
            frag.setArguments(bundle);
            // Swaps this list out of R.id.lnMain but records the transaction on the back stack, so
            // Back returns here.
            replaceFragment(frag);
            ((MainActivity) getActivity()).showInterstitial(false);
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Wrapped because unregisterReceiver throws when the receiver is not registered, for
            // example if initViews never ran; the exception is only printed.
            requireContext().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onItemLongClicked(int position) {

    }

    @Override
    public void onMoreClicked(int position) {

    }

    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        // Read in the background and handed to the adapter's list on the main thread.
        private List<AudioEntity> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the fragment is detached, loaded stays the empty list and onPostExecute clears
            // the shown list.
            if (isAdded()) {
                loaded = MediaUtils.getAudios(requireContext());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // This runs on the main thread, so the list the adapter reads is only changed there.
            audioList.clear();
            audioList.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }
}
