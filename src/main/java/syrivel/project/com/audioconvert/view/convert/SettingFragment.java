/*
 * Shows the settings screen and runs each settings action: choosing the save folder, sharing the
 * app, showing more apps, sending feedback, rating the app and showing the version. initViews must
 * run first, because it finds the views, sets their click listeners, shows the stored save path
 * and registers a broadcast receiver. onClick then sends each tap to one action method by view id.
 * The save-path text can change later in two ways: the "SavePath" broadcast, which onDetach stops
 * listening for, or the folder chooser on MainActivity.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bsoft.core.BannerDialog;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.utils.PreferenceStore;
import syrivel.project.com.audioconvert.view.activity.MainActivity;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
  private View localSaveView, shareView, moreAppsView, feedbackView, rateView, versionView;
  private Toolbar toolbar;
  private TextView currentVersion, sourceSavePath;
  private AlertDialog dialog;
  private AlertDialog.Builder dialogBuilder;
  private MainActivity mainActivity;
  /**
   * Updates the shown save path whenever a broadcast with action "SavePath" arrives, taking the
   * new text from its "path" extra; other actions fall through the switch and do nothing.
   */
  private BroadcastReceiver saveReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {
        case "SavePath":
          sourceSavePath.setText(intent.getStringExtra("path"));
          break;
      }
    }
  };

  public SettingFragment() {
    // Required empty public constructor
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_setting, container, false);
  }

  /**
   * bindViews must run before setClickListeners and loadSavePath, since both use the view fields
   * that bindViews fills in.
   */
  @Override public void initViews() {
    setupToolbar();
    bindViews();
    setClickListeners();
    loadSavePath();

    // Registered here and unregistered in onDetach, so the path label keeps updating only while
    // the fragment is attached.
    getContext().registerReceiver(saveReceiver, new IntentFilter("SavePath"));
  }

  private void setClickListeners() {
    localSaveView.setOnClickListener(this);
    shareView.setOnClickListener(this);
    moreAppsView.setOnClickListener(this);
    feedbackView.setOnClickListener(this);
    rateView.setOnClickListener(this);
    versionView.setOnClickListener(this);
  }

  private void setupToolbar() {
    toolbar = findView(R.id.toolbar);
    toolbar.setTitle(getString(R.string.setting));
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
  }

  private void onNavigationClick(View v) {
    // Going back means popping this fragment off the back stack, which returns to whatever screen
    // added it.
    getFragmentManager().popBackStack();
  }

  private void bindViews() {
    // The cast means this fragment can only be hosted by MainActivity; openLocalSaveFolder relies
    // on this reference.
    mainActivity = (MainActivity) getActivity();
    sourceSavePath = findView(R.id.source_save_file);
    currentVersion = findView(R.id.current_version);
    localSaveView = findView(R.id.local_save_file);
    shareView = findView(R.id.other);
    moreAppsView = findView(R.id.more_app);
    feedbackView = findView(R.id.feedback);
    rateView = findView(R.id.rate_app);
    versionView = findView(R.id.version);

    // Builds the label as the "convert" string, " :" and the installed versionName; if the package
    // lookup fails, the label keeps its layout text.
    try {
      currentVersion.setText(getString(R.string.convert)
          + " :"
          + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0)
          .versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void loadSavePath() {
    String savePath =
        PreferenceStore.getInstance(requireContext()).get("local_save_file",
            String.class, null);
    // Without a stored "local_save_file" preference, the fixed default folder is shown instead.
    if (savePath == null) {
      sourceSavePath.setText("/storage/emulated/0/AudioConvert");
    } else sourceSavePath.setText(savePath);
  }

  /**
   * Each id matches one of the six views given this listener in setClickListeners; taps from any
   * other view are ignored.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.feedback:
        sendFeedback();
        break;
      case R.id.local_save_file:
        openLocalSaveFolder();
        break;
      case R.id.more_app:
        showMoreApps();
        break;
      case R.id.other:
        shareApp(getContext(), getString(R.string.app_name));
        break;
      case R.id.rate_app:
        rateApp();
        break;
      case R.id.version:
        showVersionDialog();
        break;
    }
  }

  /**
   * Sends plain text made of the app name and a store link built from this package name, through a
   * chooser so the user picks the target app.
   */
  public void shareApp(Context context, String name) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT,
        name + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());

    shareIntent.setType("text/plain");
    context.startActivity(
        Intent.createChooser(shareIntent, getString(R.string.menu_tell_a_friend)));
  }

  private void showMoreApps() {
    BannerDialog.show(getFragmentManager());
  }

  private void sendFeedback() {
    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, with the
    // subject made of the app name and the feedback string.
    Intent emailIntent =
        new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
        getString(R.string.app_name) + ": " + getString(R.string.feed_back));
    startActivity(Intent.createChooser(emailIntent, getString(R.string.feed_back)));
  }

  private void rateApp() {
    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // NO_HISTORY keeps the store screen out of the back history, and MULTIPLE_TASK with
    // NEW_DOCUMENT opens it as its own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    try {
      getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      getContext().startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id="
              + getContext().getPackageName())));
    }
  }

  private void showVersionDialog() {
    // The version dialog's title is the "audio" string, its message is "version: " plus
    // versionName, and it has one button that dismisses it; any failure while building it is only
    // logged.
    try {
      String myVersionName = getString(R.string.version)
          + ": "
          + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0)
          .versionName;
      dialogBuilder =
          new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
      dialogBuilder.setTitle(getResources().getString(R.string.audio));
      dialogBuilder.setMessage(myVersionName);
      dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> dismissDialog(dialog, which));

      dialog = dialogBuilder.create();
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private void openLocalSaveFolder() {
    mainActivity.chooseDirectory();
  }

  @Override public void onDetach() {
    // Wrapped because unregistering a receiver that is not registered throws, and super.onDetach
    // must still run.
    try {
      getContext().unregisterReceiver(saveReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDetach();
  }
}
