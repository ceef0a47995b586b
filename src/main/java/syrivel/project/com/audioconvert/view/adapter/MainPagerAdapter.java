/*
 * Supplies two pages to a ViewPager, video then audio, through FragmentPagerAdapter. getItem
 * returns fragment instances created once with the adapter and reused on every call. The page
 * count comes from the title array, so it stays at two.
 */
package syrivel.project.com.audioconvert.view.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import syrivel.project.com.audioconvert.model.AudioEntity;
import syrivel.project.com.audioconvert.model.VideoEntity;
import syrivel.project.com.audioconvert.view.convert.AudioListFragment;
import syrivel.project.com.audioconvert.view.convert.VideoFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * The array's length sets the page count, and its order must match PAGE_VIDEO and PAGE_AUDIO.
     */
    private String[] tabTitles = {TAB_VIDEO, TAB_AUDIO};
    private static final String TAB_VIDEO = "Video";
    private static final String TAB_AUDIO = "Audio";
    private static final int PAGE_VIDEO = 0;
    private static final int PAGE_AUDIO = 1;
    private List<AudioEntity> audioEntities;
    private List<VideoEntity> videoEntities;
    /**
     * Both fragments are created when the adapter is built, whether or not their page is ever
     * shown.
     */
    private AudioListFragment audioFragment = new AudioListFragment();
    private VideoFragment videoFragment = new VideoFragment();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("MainPager", "xxxxxxxxxxxxxx" + position);
        // Positions other than 0 and 1 return null; getCount keeps the pager within those two.
        switch (position) {
            case PAGE_VIDEO:
                return videoFragment;
            case PAGE_AUDIO:
                return audioFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
