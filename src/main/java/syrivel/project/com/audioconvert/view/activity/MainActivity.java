/*
 * Hosts the two-tab main screen (video and audio pages) and follows a conversion run by
 * ConvertService. Broadcasts open or close a progress dialog, and a static Handler feeds progress
 * values into it. onCreate wires everything in a fixed order, and onDestroy releases the static
 * handler and the receiver. Toolbar items stack search, library and settings fragments onto the
 * lnMain container, and back presses pop them before the exit path. It also picks a save folder,
 * through the system tree picker on API 21+ or a directory-chooser fragment before that, and
 * records the choice in PreferenceStore and a SavePath broadcast.
 */
package syrivel.project.com.audioconvert.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bsoft.core.c;
import com.bsoft.core.g;
import com.bsoft.core.p;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.tabs.TabLayout;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.service.ConvertService;
import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.PreferenceStore;
import syrivel.project.com.audioconvert.utils.StorageUtils;
import syrivel.project.com.audioconvert.view.adapter.MainPagerAdapter;
import syrivel.project.com.audioconvert.view.convert.ConvertFragment;
import syrivel.project.com.audioconvert.view.convert.ConvertProgressDialog;
import syrivel.project.com.audioconvert.view.convert.LibraryFragment;
import syrivel.project.com.audioconvert.view.convert.SearchFragment;
import syrivel.project.com.audioconvert.view.convert.SettingFragment;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class MainActivity extends AppCompatActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    private ViewPager viewPager;
    private Toolbar toolbar;
    private MainPagerAdapter pagerAdapter;
    /**
     * Tab positions; setupTabs sets icons at exactly these indexes, and the search fragment
     * receives whichever one is selected.
     */
    private static final int tabVideo = 0, tabAudio = 1;
    /**
     * Only mode that showProgressDialog acts on; any other value shows nothing.
     */
    private static final int modeAudio = 1;
    private static final int maxTabs = 2;
    /**
     * Starts at the video tab and changes only through onTabSelected.
     */
    private int selectedTab = tabVideo;
    private DirectoryChooserFragment directoryChooser;
    /**
     * Counts native ads: incremented for each ad delivered, and set straight to adRequestCount
     * when a load fails.
     */
    private int adsLoaded = 0;
    private static final int adRequestCount = 3;
    /**
     * Message.what value that progressHandler accepts; senders must put an Integer in obj, because
     * handleMessage casts it.
     */
    public static final int progressMessage = 21;
    private ConvertProgressDialog convertDialog = null;
    /**
     * Static so that code outside the activity can post progress without a reference to it. It is
     * replaced on each full onCreate and set to null in onDestroy, so senders must check it for
     * null.
     */
    public static Handler progressHandler;
    /**
     * Set to 1 when the user stops a conversion from the dialog; nothing in this class resets it.
     */
    public static int convertStopped;
    /**
     * True from onStop until the next onResume; onConvertFinished reads it.
     */
    private boolean stopped = false;
    private g exitDialog;

    /**
     * Turns conversion broadcasts into dialog changes: dialog_decode opens the progress dialog,
     * action_finish_encode closes it through onConvertFinished, and FAIL closes it without the
     * follow-up call. Other registered actions match no case and have no effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Needed because a switch on a null String throws NullPointerException.
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                case "dialog_decode":
                    showProgressDialog(modeAudio);
                    break;

                case "action_finish_encode":
                    onConvertFinished();
                    break;

                case "FAIL":
                    Log.d("xxxxxxxx","adfasdfasdfasd");
                    try {
                        if (convertDialog != null) {
                            convertDialog.dismiss();
                            convertDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Dismisses and clears the dialog so that later progress messages fail the handler's null
     * check. A dismiss exception is printed and does not stop the follow-up call.
     */
    private void onConvertFinished() {
        try {
            if (convertDialog != null) {
                convertDialog.dismiss();
                convertDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only show the ad while the activity is in the foreground.
        if (!stopped) {
            showInterstitial(true);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onResume rather than onStart, so the flag stays true while the activity is
        // started but not yet resumed.
        stopped = true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
    }
    /**
     * Runs only when the fragment back stack is empty; c.a() is called only when exitDialog.a()
     * returns true. exitDialog is built at the end of onCreate.
     */
    private void handleBackExit() {
        if (exitDialog.a()) {
            c.a();
        }
    }
    private void showProgressDialog(int mode) {
        if (mode == modeAudio) {
            // A new dialog replaces any earlier reference without dismissing it; its stop callback
            // is stopConvert.
            convertDialog = new ConvertProgressDialog(this, this::stopConvert);
            convertDialog.setProgress(0);
            convertDialog.show();
        }
    }
    private void stopConvert() {
        // Marks the run as stopped, then sends ConvertService an action intent through
        // startService, which delivers it to the running service's onStartCommand.
        convertStopped = 1;
        Intent intent = new Intent(this, ConvertService.class)
                .setAction("action_stop_convert");
        startService(intent);
        convertDialog.dismiss();
    }
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created on the main thread in onCreate, so this no-argument Handler is bound to the main
        // looper, and progress updates run on the UI thread even when posted from another thread.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Progress that arrives while no dialog is showing is dropped and does not reopen
                // one.
                if (msg.what == progressMessage &&
                        convertDialog != null && convertDialog.isShowing()) {
                    convertDialog.setProgress((Integer) msg.obj);
                }
            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A restored instance is not rebuilt: it hands over to SplashScreenActivity and finishes.
        // This also skips registering the receiver, so onDestroy must cope with a receiver that
        // was never registered.
        if (savedInstanceState != null) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }

        // Order matters: the handler must exist before restoreProgressDialog reopens the dialog,
        // and the receiver is registered only after the dialog state is restored.
        initHandler();
        loadAds();
        initToolbar();
        setupTabs();
        createTempFolder();
        restoreProgressDialog();
        initBannerAd();
        registerReceivers();
        c.a(this, getString(R.string.admob_full_id));
        // exitDialog is built last and read by handleBackExit; its callback is this activity's
        // finish.
        exitDialog = new g.a(this,
                getString(R.string.admod_native_id), this::finish)
                .a(false)
                .d(true)
                .b(false)
                .a(R.layout.dialog_exit_app)
                .a();
    }
    /**
     * Requests adRequestCount native ads in one call. Each delivered ad goes to onNativeAdLoaded,
     * and a failure marks the count as full.
     */
    private void loadAds() {
        AdLoader adLoader = new AdLoader.Builder(this,
                getString(R.string.admod_native_id))
                .forUnifiedNativeAd(this::onNativeAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adsLoaded = adRequestCount;
                    }
                })
                .build();

        adLoader.loadAds(new AdRequest.Builder().build(), adRequestCount);
    }
    private void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        p.a().a(unifiedNativeAd);
        adsLoaded++;
    }
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("dialog_decode");
        filter.addAction("update_data");
        filter.addAction("action_finish_encode");
        filter.addAction("FAIL");
        registerReceiver(receiver, filter);
    }
    /**
     * With force, c.a() is called every time; otherwise it is called only when the current
     * millisecond count is even. For example, a call at 1000 ms goes through and one at 1001 ms
     * does not.
     */
    public void showInterstitial(boolean force) {
        Logger.log("xxx 11111111");
        if (force) {
            Logger.log("xxx 2222222");
            c.a();
        } else {
            if (System.currentTimeMillis() % 2 == 0)
                c.a();
        }
    }
    private void restoreProgressDialog() {
        // Reopens the progress dialog when ConvertService is still running as this activity is
        // created, so an ongoing run keeps a visible dialog.
        if (MediaUtils.isServiceRunning(ConvertService.class, this)) {
            showProgressDialog(modeAudio);
        }
    }
    /**
     * mkdirs creates AudioConvert too when it is missing. The result is not checked.
     */
    private void createTempFolder() {
        File tmpFolder = new File(Environment.getExternalStorageDirectory() +
                "/AudioConvert/.temp");
        if (!tmpFolder.exists())
            tmpFolder.mkdirs();
    }
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
    private void initBannerAd() {
        com.bsoft.core.a.a(this, findViewById(R.id.fl_ad_banner))
                .a(getString(R.string.admob_banner_id))
                .a();
    }
    private void setupTabs() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt returns null for an index that does not exist, so the adapter must supply at
        // least two pages here.
        tabLayout.getTabAt(tabVideo).setIcon(R.drawable.ic_video);
        tabLayout.getTabAt(tabAudio).setIcon(R.drawable.ic_music);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions other than the two known tabs leave selectedTab unchanged.
                switch (tab.getPosition()) {
                    case MainActivity.tabVideo:
                        selectedTab = tabVideo;
                        break;

                    case MainActivity.tabAudio:
                        selectedTab = tabAudio;
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu,menu);
        return true;
    }

    /**
     * Time of the last accepted menu click, used by isClickAllowed.
     */
    private long lastClickTime = 0;

    /**
     * Accepts a click only if more than 200 ms have passed since the last accepted one; rejected
     * clicks do not move the mark. Example: after an accepted click at 1000, a click at 1150 is
     * rejected (150), and one at 1201 is accepted (201) and becomes the new mark.
     */
    private boolean isClickAllowed() {
        if (System.currentTimeMillis() - lastClickTime > 200) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_search:
                if (isClickAllowed()) {
                    SearchFragment fragment = new SearchFragment();
                    Bundle bundle = new Bundle();
                    // Passes the tab index (0 video, 1 audio) under the key enity.
                    bundle.putInt("enity", selectedTab);
                    fragment.setArguments(bundle);
                    // Fragments are added over lnMain rather than replacing it, and pushed on the
                    // back stack so onBackPressed can pop them. The library and settings branches
                    // do the same with slide animations and then call showInterstitial(true).
                    getSupportFragmentManager().beginTransaction().add(R.id.lnMain, fragment, MainActivity.class.getName()).addToBackStack(null).commit();
                }
                break;
            case R.id.item_history:
                if (isClickAllowed()) {
                    LibraryFragment libraryFragment = new LibraryFragment();
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_left_to_right,R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right,R.anim.animation_right_to_left)
                            .add(R.id.lnMain, libraryFragment, MainActivity.class.getName()).addToBackStack(null).commit();
                    showInterstitial(true);
                }
                break;
            case R.id.item_setting:
                if (isClickAllowed()) {
                    SettingFragment settingFragment = new SettingFragment();
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_left_to_right,R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right,R.anim.animation_right_to_left)
                            .add(R.id.lnMain, settingFragment, MainActivity.class.getName()).addToBackStack(null).commit();
                    showInterstitial(true);
                }
                break;
        }
        // Returns true for every item, including unknown ones, so none reach the default menu
        // handling.
        return true;
    }
    @Override
    public void onBackPressed() {
        // Back first pops one stacked fragment; the exit path runs only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            handleBackExit();
        }
    }

    /**
     * Both routes end in the callbacks below. API 21+ returns to onActivityResult with request
     * code 12; older versions return to onSelectDirectory or onCancelChooser. directoryChooser is
     * assigned only on the older route, and those callbacks dismiss it.
     */
    public void chooseDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 12);
        } else {
            DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("AudioConvert").allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();
            directoryChooser = DirectoryChooserFragment.newInstance(config);
            directoryChooser.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onSelectDirectory(@NonNull String name) {
        Logger.log("xxx path:    " + name);
        // When taskCount equals defaultMode, any path containing /storage/emulated/ is
        // accepted and nothing is saved. Otherwise the path is broadcast and saved to preferences.
        // A rejected path is replaced by AudioConvert under external storage.
        if (ConvertFragment.taskCount == ConvertFragment.defaultMode) {
            if (name.contains("/storage/emulated/")) {
                sendBroadcast(new Intent("SavePath").putExtra("path", name + "/"));
                directoryChooser.dismiss();
            } else {
                directoryChooser.dismiss();
                Toast.makeText(this, getString(R.string.can_not_choose_this_path) + ": /storage/emulated/0/AudioConvert/", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (name.contains("/storage/emulated/")) {
                sendBroadcast(new Intent("SavePath").putExtra("path", name + "/"));
                directoryChooser.dismiss();
            } else {
                directoryChooser.dismiss();
                name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioConvert";
                Toast.makeText(this, getString(R.string.can_not_choose_this_path) + ": /storage/emulated/0/AudioConvert/", Toast.LENGTH_SHORT).show();
            }
            sendBroadcast(new Intent("SavePath").putExtra("path", name + "/"));
            PreferenceStore.getInstance(this).putString("local_save_file", name + "/");
        }
    }

    @Override
    public void onCancelChooser() {
        // Relies on directoryChooser having been set by the pre-21 branch of chooseDirectory.
        directoryChooser.dismiss();
    }

    private Uri parseTreeUri(Intent data) {
        Uri treeUri = data.getData();
        if (treeUri == null) {

            return null;
        }

        String strTreeUri = treeUri.toString();
        Logger.debug("TEST_FOLDER", "treeUri.toString() before=" + strTreeUri);
        int index = strTreeUri.indexOf("%");
        if (index > -1) {
            int endIndex = index + 3;
            strTreeUri = strTreeUri.substring(0, endIndex);
        }
        PreferenceStore.getInstance(this).putString("copy_utils", strTreeUri);
        treeUri = Uri.parse(strTreeUri);
        Logger.debug("TEST_FOLDER", "treeUri.toString() after=" + strTreeUri);
        return treeUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the tree-picker result from chooseDirectory is handled; cancelled results are
        // ignored.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = data.getData();
                Uri treeUri = parseTreeUri(data);
                String pathFile = StorageUtils.getPathFromUri(uri);
                // Two modes, chosen by ConvertFragment.taskCount. In the non-default mode the
                // folder becomes the local save path and needs a non-null cut URI. In the default
                // mode it is stored as the SD-card path, and each permission call is guarded
                // against null.
                if (ConvertFragment.taskCount != ConvertFragment.defaultMode) {

                    if (treeUri == null) {
                        return;
                    }

                    // A root path falls back to the Download folder.
                    if (pathFile != null && pathFile.equals("/")) {
                        // Avoids a doubled slash: "/storage/emulated/0" gives
                        // "/storage/emulated/0/Download", and a root that ends in '/' gets
                        // "Download" appended directly.
                        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (root.substring(root.length() - 1).equals("/"))
                            pathFile = root + "Download";
                        else
                            pathFile = root + "/Download";
                    }


                    // treeUri stores the full picker URI, while copy_utils receives the cut URI
                    // from parseTreeUri a second time.
                    PreferenceStore.getInstance(this).putString("treeUri", uri.toString());
                    PreferenceStore.getInstance(this).putString("local_save_file", pathFile + "/");
                    PreferenceStore.getInstance(this).putString("copy_utils", treeUri.toString());
                    sendBroadcast(new Intent("SavePath").putExtra("path", pathFile + "/"));

                    // Permission on the full URI is taken with both read and write flags, outside
                    // any try. The cut URI gets only the flags the result intent actually carries,
                    // and a failure there is printed.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    try {
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Stored with a trailing slash; the broadcast uses pathFile, computed from the
                    // same URI earlier.
                    PreferenceStore.getInstance(this).putString("local_save_sd_card", StorageUtils.getPathFromUri(uri) + "/");

                    sendBroadcast(new Intent("SavePath").putExtra("path", pathFile + "/"));

                    if (uri != null) {
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    try {
                        if (treeUri != null) {
                            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate set up: c.b() and p.a().c() run, and the static handler is
        // cleared so later posts cannot reach this activity's dialog. unregisterReceiver is
        // wrapped in try because it throws when the early return in onCreate skipped registration.
        c.b();
        p.a().c();
        progressHandler = null;

        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
