/*
 * Lets the user search either the device's videos or its audio files, and opens ConvertFragment
 * for the picked item. The "enity" argument fixes the mode once, in onCreateView. The mode decides
 * which adapter is attached, which list LoadSearchTask fills and which filter runs on each query
 * change or submit. Filtering always starts from the full loaded list, and clicks look up
 * positions in the filtered list when it is non-empty. The chosen screen is added on top with
 * addFragment.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.model.AudioEntity;
import syrivel.project.com.audioconvert.model.VideoEntity;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.view.adapter.AudioListAdapter;
import syrivel.project.com.audioconvert.view.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements
    AudioListAdapter.ItemListener, VideoAdapter.VideoActionListener {

    private static final int TYPE_AUDIO_LIST = 1;
    private static final int TYPE_VIDEO_LIST = 2;
    private static int defaultSearchType = 1;
    /**
     * Nothing here assigns it, so it keeps Java's default 0; a searchType of 0 therefore means
     * video mode.
     */
    private static int searchTypeVideo;
    private AudioListAdapter audioAdapter;
    private VideoAdapter videoAdapter;
    private SearchView searchView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private List<AudioEntity> audioList = new ArrayList<>();
    private List<AudioEntity> filteredAudios = new ArrayList<>();

    private List<VideoEntity> videoList = new ArrayList<>();
    private List<VideoEntity> filteredVideos = new ArrayList<>();
    /**
     * Overwritten in onCreateView before any other use.
     */
    private int searchType = searchTypeVideo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here; a missing "enity" key gives 0, which selects video
        // mode.
        searchType = getArguments().getInt("enity", 0);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void initViews() {
        progressBar = findView(R.id.progress_bar);
        recyclerView = findView(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Clearing focus on scroll takes focus away from the search field, so the keyboard can
        // close while the user browses results.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null) searchView.clearFocus();
            }
        });
        toolbar = findView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search));

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.inflateMenu(R.menu.menu_search);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        if (searchType == searchTypeVideo) {
            // Only the adapter for the current mode is created; each later use of an adapter sits
            // behind the same searchType check.
            videoAdapter = new VideoAdapter(getContext(), videoList, this, 2);
            recyclerView.setAdapter(videoAdapter);
        } else {
            audioAdapter = new AudioListAdapter(getContext(), audioList, this, false);
            recyclerView.setAdapter(audioAdapter);
        }

        // Loading starts before searchView is assigned below; the scroll listener checks
        // searchView for null for that reason.
        loadData();

        searchView = (SearchView) toolbar.getMenu().findItem(R.id.itemSearch).getActionView();
        // Expands the search field at once, so the user can type without tapping the icon.
        searchView.onActionViewExpanded();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_text));

        ImageView searchClose = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        searchClose.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.text_hint));

        setupSearchListener();
    }

    private void onNavigationClick(View v) {
        // Pops the transaction that added this fragment, returning to the previous screen.
        getFragmentManager().popBackStack();
    }

    private void loadData() {
        new LoadSearchTask().execute();
    }

    private void setupSearchListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submit and change do the same work. Each filters the full list, not the previous
                // results, so deleting characters widens the results again.
                if (searchType == searchTypeVideo) {
                    filteredVideos = MediaUtils.filterVideos(videoList, query);
                    videoAdapter.updateVideos(filteredVideos);
                } else {
                    filteredAudios = MediaUtils.filterAudios(audioList, query);
                    audioAdapter.updateData(filteredAudios, null);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (searchType == searchTypeVideo) {
                    filteredVideos = MediaUtils.filterVideos(videoList, newText);
                    videoAdapter.updateVideos(filteredVideos);
                } else {
                    filteredAudios = MediaUtils.filterAudios(audioList, newText);
                    audioAdapter.updateData(filteredAudios, null);
                }
                return true;
            }
        });

    }

    /**
     * Handles a click on an audio row. Unlike AudioListFragment, it passes no "extra_info" and
     * adds the new screen on top instead of replacing this one.
     */
    @Override
    public void onItemClicked(int position) {
        if (position == -1) return;
        if (searchView != null) searchView.clearFocus();
        ConvertFragment frag = new ConvertFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("audio", TYPE_AUDIO_LIST);
        bundle.putParcelable("audio_enity", getAudioItem(position));
        frag.setArguments(bundle);
        addFragment(frag);
    }

    private AudioEntity getAudioItem(int position) {
        // Looks up positions in the filtered list when it holds items and in the full list
        // otherwise, which covers the state before any query has been typed.
        if (filteredAudios != null && filteredAudios.size() != 0) {
            return filteredAudios.get(position);
        } else {
            return audioList.get(position);
        }
    }

    private VideoEntity getVideoItem(int position) {
        if (filteredVideos != null && filteredVideos.size() != 0) {
            return filteredVideos.get(position);
        } else {
            return videoList.get(position);
        }
    }

    /**
     * Video counterpart of onItemClicked: it passes 2 under "audio" and the entity under
     * "video_enity".
     */
    @Override
    public void onItemClick(int position) {
        if (position == -1) return;
        if (searchView != null) searchView.clearFocus();
        ConvertFragment frag = new ConvertFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("audio", TYPE_VIDEO_LIST);
        bundle.putParcelable("video_enity", getVideoItem(position));
        frag.setArguments(bundle);
        addFragment(frag);
    }

    @Override
    public void onDetach() {
        // Hides the soft keyboard that the expanded search field may have opened, before the
        // fragment leaves its activity.
        MediaUtils.hideKeyboard(getActivity());
        super.onDetach();
    }

    @Override
    public void onItemLongClicked(int position) {

    }

    @Override
    public void onMoreClicked(int position) {

    }

    @Override
    public void onItemAction(int position) {

    }

    private class LoadSearchTask extends AsyncTask<Void, Void, Void> {

        // Read in the background and handed to the adapters' lists on the main thread.
        private List<VideoEntity> loadedVideos = new ArrayList<>();
        private List<AudioEntity> loadedAudios = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the list for the current mode is read; the other stays empty.
            if (searchType == searchTypeVideo) {
                loadedVideos = MediaUtils.getVideos(requireContext());
            } else {
                loadedAudios = MediaUtils.getAudios(requireContext());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // Refills the list held by the adapter in place; the filtered list is left unchanged
            // until the next query event.
            if (searchType == searchTypeVideo) {
                videoList.clear();
                videoList.addAll(loadedVideos);
                videoAdapter.notifyDataSetChanged();
            } else {
                audioList.clear();
                audioList.addAll(loadedAudios);
                audioAdapter.notifyDataSetChanged();
            }

        }
    }
}
