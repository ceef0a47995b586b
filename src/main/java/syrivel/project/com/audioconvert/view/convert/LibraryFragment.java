/*
 * Shows the audio entries stored in ConvertDatabase as a list in reverse database order, and lets
 * the user search them, play one, or act on one through a bottom sheet (share, delete, details,
 * rename, open, set as ringtone). The full list lives in allAudios, and the filtered view lives in
 * audioList, which is the list given to the adapter. Every refresh clears and refills these same
 * list instances and then notifies the adapter. A "more" click must set selectedPosition and
 * selectedAudio before any sheet action runs, because those actions read them. A separate
 * multi-select action mode tracks ticked rows in checkedAudios and checkedCount, and deletes them
 * in bulk after a confirmation.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.utils.ConvertDatabase;
import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.PermissionUtils;
import syrivel.project.com.audioconvert.utils.StorageUtils;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.adapter.AudioAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

 public class LibraryFragment extends BaseFragment implements View.OnClickListener, AudioAdapter.AudioItemListener,
     EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
   private static final int RINGTONE_REQUEST_CODE = 45;
   private ConvertDatabase audioLibrary;
   /**
    * Non-null only between onCreateActionMode and onDestroyActionMode. updateCheckedCount and
    * toggleSelectAll call setTitle on it, so they need the action mode to be active.
    */
   private ActionMode actionMode = null;
   /**
    * These are public so that code holding this fragment can read them. onDestroyActionMode resets
    * all three, and deleteSelectedAndFinish also clears the first two.
    */
   public boolean inActionMode = false;
   public boolean allChecked = false;
   public int checkedCount = 0;

   private RecyclerView recyclerView;
   private AudioAdapter adapter;
   /**
    * This instance is passed to the adapter when it is built. Code here changes it only with clear
    * and addAll, never by reassigning it, and then calls notifyDataSetChanged.
    */
   private List<AudioSave> audioList = new ArrayList<>();
   /**
    * Holds the unfiltered entries, last row first. updateEmptyState checks this list instead of
    * audioList, so a search with no matches leaves the empty view hidden.
    */
   private List<AudioSave> allAudios = new ArrayList<>();
   /**
    * Holds the rows ticked in action mode. The contains checks in onItemCheckChanged keep
    * checkedCount equal to its size.
    */
   private List<AudioSave> checkedAudios = new ArrayList<>();

   private LinearLayoutManager layoutManager;

   /**
    * This is an index into audioList as it was when the row was clicked. If a later filter or
    * reload shrinks audioList, the same index may point at a different entry or lie out of range.
    */
   private int selectedPosition;
   private Toolbar toolbar;
   private ProgressBar progressBar;
   private SearchView searchView;
   private TextView emptyView;
   private EditText editText;
   private BottomSheetDialog bottomSheet;
   private AlertDialog dialog;
   private AlertDialog.Builder dialogBuilder;
   private AudioSave selectedAudio;
   private MainActivity mainActivity;

   /**
    * Throws IndexOutOfBoundsException if audioList has shrunk below selectedPosition since the
    * click.
    */
   private AudioSave getSelectedAudio() {
      return audioList.get(selectedPosition);
   }


   /**
    * Returning "" discards the whole inserted chunk as soon as one character is not a letter,
    * digit, underscore, hyphen or space. Returning null keeps the input as typed. For example,
    * pasting "my.song" inserts nothing, while typing "my song-2" is accepted.
    * Character.isLetterOrDigit also accepts non-Latin letters and digits.
    */
   public InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
      for (int i = start; i < end; i++) {
         if (!Character.isLetterOrDigit(source.charAt(i))
             && !Character.toString(source.charAt(i)).equals("_")
             && !Character.toString(source.charAt(i)).equals("-")
             && !Character.toString(source.charAt(i)).equals(" ")) {
            return "";
         }
      }
      return null;
   };

   @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
       @Nullable Bundle savedInstanceState) {
      // Only inflates the layout; the child views are looked up later in initViews through
      // findView.
      return inflater.inflate(R.layout.fragment_history, container, false);
   }

   /**
    * The adapter must exist before loadAudiosAsync runs, because the task's onPostExecute notifies
    * it. setupSearch must come after setupToolbar, because it looks up items in the menu that
    * setupToolbar inflates.
    */
   @Override public void initViews() {
      progressBar = findView(R.id.progress_bar);
      emptyView = findView(R.id.tv_no_audio);
      audioLibrary = ConvertDatabase.getInstance(requireContext());
      layoutManager = new LinearLayoutManager(requireContext());
      recyclerView = findView(R.id.recycle_view);
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(layoutManager);
      adapter = new AudioAdapter(this, audioList, this);
      recyclerView.setAdapter(adapter);
      setupToolbar();
      setupSearch();
      loadAudiosAsync();
   }

   /**
    * Reads the database off the main thread into its own list. The shared lists and views are
    * touched only in onPostExecute, which runs on the main thread.
    */
   private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

      // Read in the background and handed to the adapter's lists on the main thread.
      private final List<AudioSave> loaded = new ArrayList<>();

      @Override protected void onPreExecute() {
         super.onPreExecute();
         if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
         }
      }

      /**
       * Reads from the database and buffers the rows in loaded, so the shared lists are not
       * touched while the adapter may be drawing them.
       */
      @Override protected Void doInBackground(Void... voids) {
         loaded.addAll(audioLibrary.getAudioList());

         // Reverses the database order so the last row returned shows at the top. filterAudios and
         // reloadAudioList reverse the same way, so all three produce the same ordering.
         Collections.reverse(loaded);
         return null;
      }

      @Override protected void onPostExecute(Void aVoid) {
         super.onPostExecute(aVoid);
         if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
         }
         // Both lists are rebuilt from the same loaded rows, so any active search filter is
         // dropped by this reload.
         audioList.clear();
         allAudios.clear();
         allAudios.addAll(loaded);
         audioList.addAll(allAudios);
         adapter.notifyDataSetChanged();
         progressBar.setVisibility(View.GONE);

         // Runs after allAudios has been refilled, so the empty view reflects the freshly loaded
         // data.
         updateEmptyState();
      }
   }

   private void setupToolbar() {
      toolbar = findView(R.id.toolbar);
      toolbar.setTitle(getString(R.string.library));
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
      toolbar.setNavigationOnClickListener(this::onNavigationClick);
      // setupSearch depends on the item ids in this menu (itemDeleteAll, itemSearch) being
      // present.
      toolbar.inflateMenu(R.menu.menu_library);
   }

   private void onNavigationClick(View view) {
      // Pops this fragment's back stack through the fragment manager instead of finishing the
      // activity.
      getFragmentManager().popBackStack();
   }

   private void setupSearch() {
      // The delete-all menu item does not delete anything by itself. It opens the multi-select
      // action mode, where the user ticks rows and confirms.
      toolbar.getMenu().findItem(R.id.itemDeleteAll).setOnMenuItemClickListener(this::onDeleteAllClicked);
      searchView = (SearchView) toolbar.getMenu().findItem(R.id.itemSearch).getActionView();
      // Without the maximum width, the expanded SearchView would stop at its default width instead
      // of filling the toolbar.
      searchView.setMaxWidth(Integer.MAX_VALUE);
      // Both listeners filter, so the list updates on every keystroke and again on submit.
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override public boolean onQueryTextSubmit(String user_input) {
            filterAudios(user_input);
            return true;
         }

         @Override public boolean onQueryTextChange(String user_input) {
            filterAudios(user_input);
            return true;
         }
      });
   }

   /**
    * Does nothing when the list is empty or action mode is already open, so a second tap cannot
    * stack a second action mode. Returns true to mark the click as consumed.
    */
   private boolean onDeleteAllClicked(MenuItem item) {
      if (!(audioList.size() <= 0)) {
         if (!inActionMode) {
            startActionMode();
         }
      }
      return true;
   }

   /**
    * Reloads every row from the database on the calling thread for each query, reverses it like
    * the loader does, and then keeps the name matches. allAudios is refreshed here too, so it
    * stays in step with the database after searches.
    */
   private void filterAudios(String filter) {
      audioList.clear();
      this.allAudios.clear();
      this.allAudios.addAll(audioLibrary.getAudioList());
      Collections.reverse(this.allAudios);

      // Matching is delegated to MediaUtils.filterByName. audioList receives only the matching
      // rows, while allAudios keeps all of them.
      audioList.addAll(MediaUtils.filterByName(this.allAudios, filter));
      adapter.notifyDataSetChanged();
   }

   /**
    * -1 is the value RecyclerView uses for "no position", which an adapter can report while a row
    * is being removed or rebound.
    */
   @Override public void onItemClicked(int pos) {
      if (pos == -1) {
         return;
      }
      if (searchView != null) {
         searchView.clearFocus();
      }
      selectedPosition = pos;
      // The host context is cast to FragmentActivity to reach its fragment manager. onAttach
      // already requires the host to be a MainActivity, which is a FragmentActivity subclass.
      new PlaybackDialog().setAudio(audioList.get(selectedPosition)).show(((FragmentActivity) requireContext()).getSupportFragmentManager().beginTransaction(), "dialog_playback");
   }

   /**
    * Each of the six buttons is routed to this fragment's onClick. The sheet is kept in the
    * bottomSheet field so that onClick and the later dialogs can dismiss it.
    */
   private void showOptionsSheet(int position) {
      @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_option_bottom, null);
      TextView tvTitle = view.findViewById(R.id.btn_title);
      tvTitle.setText(audioList.get(position).getName());

      view.findViewById(R.id.btn_share).setOnClickListener(this);
      view.findViewById(R.id.btn_delete).setOnClickListener(this);
      view.findViewById(R.id.btn_detail).setOnClickListener(this);
      view.findViewById(R.id.btn_rename).setOnClickListener(this);
      view.findViewById(R.id.btn_open_file).setOnClickListener(this);
      view.findViewById(R.id.btn_set_ringtone).setOnClickListener(this);
      // A new sheet is built on every call, and the field is replaced. Only the most recent sheet
      // can be dismissed through bottomSheet.
      bottomSheet = new BottomSheetDialog(requireContext());
      bottomSheet.setContentView(view);
      bottomSheet.show();
   }

   @Override public void onMoreClicked(int pos) {
      if (pos == -1) {
         return;
      }
      if (searchView != null) {
         searchView.clearFocus();
      }
      selectedPosition = pos;
      // Both the index and the entry are stored. setRingtone and showDetail read selectedAudio,
      // while share, open, rename and delete read audioList at selectedPosition.
      selectedAudio = audioList.get(selectedPosition);
      showOptionsSheet(pos);
   }

   /**
    * Splits the whole path on dots and returns the text after the last dot, without the dot. For
    * example, "/music/song.mp3" gives "mp3". "/music/song" gives "" because there is only one
    * piece. "song." also gives "" because split drops the trailing empty piece.
    */
   public static String getFileExtension(String path) {
      String[] dotPieces = path.split("\\.");
      if (dotPieces.length >= 2) {
         return dotPieces[dotPieces.length - 1];
      }
      return "";
   }

   /**
    * EasyPermissions calls this method again once the permission tied to RINGTONE_REQUEST_CODE is
    * granted. onActivityResult also calls it again after the settings screen. It therefore
    * re-reads selectedAudio on each run and returns early when there is none.
    */
   @AfterPermissionGranted(RINGTONE_REQUEST_CODE) private void setRingtone() {
      if (selectedAudio == null) {
         return;
      }
      // Files that StorageUtils reports as on the SD card are refused before any rename or
      // MediaStore change happens.
      File file = new File(selectedAudio.getPath());
      if(StorageUtils.isOnSdCard(file)) {
         Toast.makeText(requireContext(), getString(R.string.can_not_save_ringtone_sd_card), Toast.LENGTH_SHORT).show();
         return;
      }
      // From Android M onward, writing system settings is a special access that the user grants in
      // a settings screen, and Settings.System.canWrite checks it. Before M, the check is a normal
      // permission test on WRITE_SETTINGS.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          ? Settings.System.canWrite(getContext())
          : PermissionUtils.hasPermission(requireContext(), Manifest.permission.WRITE_SETTINGS)) {

         // The new MediaStore row points DATA at the file's real name, even though the file is
         // renamed to a temporary name while the row is inserted.
         File audioFile = new File(selectedAudio.getPath());
         ContentValues values = new ContentValues();
         values.put(MediaStore.MediaColumns.SIZE, audioFile.length());
         values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
         values.put(MediaStore.MediaColumns.TITLE, selectedAudio.getName());
         values.put(MediaStore.MediaColumns.DATE_ADDED, selectedAudio.getDate());
         values.put(MediaStore.MediaColumns.DATE_MODIFIED, selectedAudio.getDate());
         values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
         values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
         values.put(MediaStore.Audio.Media.DURATION, selectedAudio.getDuration());
         values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");

         boolean isSuccess = true;
         // This File points to the same path as audioFile. It is a second handle used for the
         // rename to the temporary name and back.
         File tempCopy = new File(audioFile.getAbsolutePath());
         String pathExtension = getFileExtension(tempCopy.getAbsolutePath());

         // A path without an extension stops the method here, before any file has been renamed.
         if(TextUtils.isEmpty(pathExtension)){
            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
         }

         // The file is renamed to a temporary name while the ringtone entry is inserted, then renamed back
         File tempCopyTemp = new File(
             tempCopy.getAbsolutePath().substring(0, tempCopy.getAbsolutePath().lastIndexOf(File.separator))
                 + File.separator + "temp"
                 + pathExtension);

         // The temporary path keeps the parent folder and appends "temp" plus the extension
         // without a dot, so "/music/song.mp3" becomes "/music/tempmp3". Entries with a document
         // tree are renamed through the Storage Access Framework. Other entries are renamed
         // directly on the file system.
         if(!selectedAudio.getDocumentTree().equals("")){
            DocumentFile root = DocumentFile.fromTreeUri(
                requireContext(),
                Uri.parse(selectedAudio.getDocumentTree()));
            DocumentFile mp3File = root.findFile(
                new File(selectedAudio.getPath()).getName()
            );
            // On the document-tree path, a failed rename only shows a toast and the method
            // continues. The plain-file path below returns instead.
            if (mp3File != null && !mp3File.renameTo(tempCopyTemp.getName())) {
               Toast.makeText(requireContext(), getString(R.string.fail_rename), Toast.LENGTH_SHORT).show();
            }
         } else {
            boolean renamed = tempCopy.renameTo(tempCopyTemp);
            if (!renamed) {
               Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
               return;
            }
         }

         // Removes any existing MediaStore row for the original path before a new row with the
         // same DATA value is inserted.
         MediaUtils.removeFromMediaStore(requireContext(), selectedAudio.getPath());
         // insert returns null when the provider refuses the row. That case is reported and
         // counted as a failure, but the file is still renamed back below.
         Uri newUri = requireContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
         if (newUri != null) {
            try {
               // Setting the default ringtone writes a system setting, which is why the
               // write-settings check above gates this whole branch. Any exception here is caught
               // and only marks the result as a failure.
               RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
            } catch (Exception e) {
               isSuccess = false;
               e.printStackTrace();
            }
         } else {
            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            isSuccess = false;
         }

         // The file is renamed back whether or not the ringtone was set. Through the document
         // tree, the temporary file is found by its name and renamed to the original name.
         if(!selectedAudio.getDocumentTree().equals("")){
            DocumentFile root = DocumentFile.fromTreeUri(
                requireContext(),
                Uri.parse(selectedAudio.getDocumentTree()));
            DocumentFile mp3File = root.findFile(
                tempCopyTemp.getName()
            );
            if (mp3File != null && !mp3File.renameTo(tempCopy.getName())) {
               Toast.makeText(requireContext(), getString(R.string.fail_rename), Toast.LENGTH_SHORT).show();
            }
         } else {
            // The result of renaming back is not checked on this path.
            tempCopyTemp.renameTo(tempCopy);
         }

         // The success toast needs both a non-null inserted row and no exception from
         // RingtoneManager.
         if (isSuccess) {
            Toast.makeText(getContext(), getString(R.string.default_ringtone_success_message), Toast.LENGTH_SHORT).show();
         }
      } else {
         // Without write access, Android M and later open this app's "modify system settings"
         // page, and the outcome comes back through onActivityResult. Older versions request
         // WRITE_SETTINGS through EasyPermissions instead.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            // Uses the same request code as the permission path, so onActivityResult can recognise
            // the return from this screen.
            startActivityForResult(intent, RINGTONE_REQUEST_CODE);
         } else {
            EasyPermissions.requestPermissions(this, getString(R.string.msg_need_permission), RINGTONE_REQUEST_CODE,
                Manifest.permission.WRITE_SETTINGS);
         }
      }

      // Reached on both the success path and the permission-request path. The early returns above
      // leave the sheet open.
      if (bottomSheet != null) {
         bottomSheet.dismiss();
      }
   }

   /**
    * Forwards to super first, then handles only RINGTONE_REQUEST_CODE.
    */
   @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger.log("xxx rerrrrrrrrr     1111111111   " + requestCode + "  " + resultCode + " ");
      if (requestCode == RINGTONE_REQUEST_CODE) {
         // The settings screen can return after this fragment has been detached. In that case
         // requireContext would throw, so the method stops here.
         if (!isAdded()) {
            return;
         }
         Logger.log("xxx rerrrrrrrrr     1111111111");
         // resultCode is not used. Access is checked again directly, and setRingtone is retried
         // only if it has actually been granted.
         boolean isSuccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
             ? Settings.System.canWrite(getContext())
             : PermissionUtils.hasPermission(requireContext(), Manifest.permission.WRITE_SETTINGS);
         if (isSuccess) {
            setRingtone();
         }
      }
   }

   private void openInMarket() {
      String appId = "com.editor.mp3.cutter.ringtone.video.maker.trimmer";
      Uri param = Uri.parse("market://details?id=" + appId);
      Intent target = new Intent(Intent.ACTION_VIEW, param);
      target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
          | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      try {
         startActivity(target);
      } catch (ActivityNotFoundException e) {
         String appName = "com.editor.mp3.cutter.ringtone.video.maker.trimmer";

         param = Uri.parse("http://play.google.com/store/apps/details?id=" + appName);
         target = new Intent(Intent.ACTION_VIEW, param);
         startActivity(target);
      }

      bottomSheet.dismiss();
   }

   /**
    * Handles the bottom sheet buttons and the detail dialog's OK button. Set-ringtone does not
    * dismiss the sheet here because setRingtone dismisses it itself. Share dismisses the sheet
    * before launching the chooser.
    */
   @Override public void onClick(View v) {
      switch (v.getId()) {
         case R.id.btn_delete:
            showDeleteDialog();
            bottomSheet.dismiss();
            break;
         case R.id.btn_share:
            bottomSheet.dismiss();
            shareFile();
            break;
         case R.id.btn_detail:
            showDetail();
            bottomSheet.dismiss();
            break;
         case R.id.btnNo:
            dialog.dismiss();
            break;
         case R.id.btn_yes_detail:
            dialog.dismiss();
            break;
         case R.id.btn_open_file:
            openFile();
            bottomSheet.dismiss();
            break;
         case R.id.btn_rename:
            showRenameDialog();
            bottomSheet.dismiss();
            break;
         // setRingtone reads selectedAudio, which onMoreClicked set when the sheet was opened.
         case R.id.btn_set_ringtone:
            setRingtone();
            break;

      }
   }

   /**
    * Opens the selected file in any app that can view audio.
    */
   private void openFile() {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      Uri uri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         uri = FileProvider.getUriForFile(requireContext(),
             "com.tool.mp3converter.video.mp3.converter.mediaconverter.provider",
             new File(getSelectedAudio().getPath()));
      } else {
         uri = Uri.fromFile(new File(getSelectedAudio().getPath()));
      }
      intent.setDataAndType(uri, "audio/*");
      // Grants the receiving app temporary read access to the content URI.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(intent);
   }

   /**
    * Shares the file at the selected list position through a chooser.
    */
   private void shareFile() {
      Intent fileIntent = new Intent();

      fileIntent.setAction(Intent.ACTION_VIEW);

      Uri uri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         uri = FileProvider.getUriForFile(requireContext(),
             "com.tool.mp3converter.video.mp3.converter.mediaconverter.provider",
             new File(getSelectedAudio().getPath()));
      } else {
         uri = Uri.fromFile(new File(getSelectedAudio().getPath()));
      }
      // Sends the file as an EXTRA_STREAM attachment, and the system chooser lets the user pick
      // the target app.
      Intent share = new Intent();
      share.setAction(Intent.ACTION_SEND);
      share.setType("audio/*");
      share.putExtra(Intent.EXTRA_STREAM, uri);
      startActivity(Intent.createChooser(share, "Share audio to.."));
   }

   /**
    * The detail dialog's text is assembled by string concatenation, and the layout is inflated
    * without a parent; these two suppressions silence the lint warnings for that.
    */
   @SuppressLint({ "SetTextI18n", "InflateParams" })
   private void showDetail() {
      View view = getLayoutInflater().inflate(R.layout.dialog_detail, null);

      // The dialog is shown before its text views are filled. This works because the dialog
      // displays this same view instance, so later setText calls still appear in it.
      showDetailDialog(view);

      TextView tvTitle = view.findViewById(R.id.tvTitle);
      TextView tvFilePath = view.findViewById(R.id.tvFilePath);
      TextView tvDuration = view.findViewById(R.id.tvDuaration);
      TextView tvSize = view.findViewById(R.id.tvSize);
      TextView tvDate = view.findViewById(R.id.tvDateTime);

      view.findViewById(R.id.btn_yes_detail).setOnClickListener(this);

      tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + selectedAudio.getName());
      tvFilePath.setText(getResources().getString(R.string.path) + ": " + selectedAudio.getPath());
      tvDuration.setText(getResources().getString(R.string.duration) + ": " + MediaUtils.formatDuration(selectedAudio.getDuration()));
      tvSize.setText(getResources().getString(R.string.size) + ": " + selectedAudio.getSize());
      // Formats getDate with SimpleDateFormat in the device's default locale and time zone, as
      // 24-hour time followed by day/month/year.
      tvDate.setText(getResources().getString(R.string.date_time) + ": " + new SimpleDateFormat(
          "HH:mm, dd/MM/yyyy").format(selectedAudio.getDate()));
   }

   /**
    * Reloads synchronously on the calling thread, in the same reversed order as the loader. Any
    * search filter is dropped, which is why callers also clear the search query.
    */
   private void reloadAudioList() {
      this.allAudios.clear();
      this.allAudios.addAll(audioLibrary.getAudioList());
      Collections.reverse(this.allAudios);

      audioList.clear();
      audioList.addAll(this.allAudios);
      adapter.notifyDataSetChanged();
   }

   /**
    * Repoints the MediaStore row whose DATA equals the entry's current path to its new path.
    * Callers pass the new base name as oldName and the extension as name. Any exception from
    * update is logged and otherwise ignored.
    */
   private void updateMediaStorePath(String oldName, String name, AudioSave selectedAudio) {
      ContentResolver contentResolver = requireContext().getContentResolver();
      Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      String selection = MediaStore.Audio.Media.DATA + " = ?";
      String[] selectionArgs = new String[] { selectedAudio.getPath() };
      Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

      ContentValues values = new ContentValues();
      // Removes the file name from the current path and appends the two arguments. For example,
      // "/music/song.mp3" with "track" and ".mp3" becomes "/music/track.mp3".
      values.put(MediaStore.Audio.Media.DATA, selectedAudio.getPath().replace(new File(selectedAudio.getPath()).getName(), "") + oldName + name);

      try {
         // Matches on the old path, so this must run before the database path is updated and
         // before anything else reads the entry's new location.
         int rowsUpdated = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
             MediaStore.Audio.Media.DATA + " = ?", new String[] { selectedAudio.getPath() });
         Logger.log("xxx LOADDDDDDDDDDD\u0110 rename file " + rowsUpdated + " " + oldName);
      } catch (Exception e) {
         Logger.log("xxx  LOADDDDDDDDDDD\u0110 erro " + e.getMessage());
      }

      if (cursor != null) {
         cursor.close();
      }
   }

   /**
    * Hien thi dialog rename file
    */
   private void showRenameDialog() {
      // Both checks keep audioList.get from throwing when the list has shrunk since the sheet was
      // opened.
      if (audioList.size() == 0) {
         return;
      }
      if (selectedPosition > audioList.size() - 1) {
         return;
      }
      // A name without a dot splits into one piece, so the rename dialog is not shown at all. For
      // example, "song" returns here, while "song.mp3" continues.
      String oldName = audioList.get(selectedPosition).getName();
      String[] dotPieces = oldName.split("\\.");
      if (dotPieces == null || dotPieces.length < 2) {
         return;
      }

      @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_rename, null);
      editText = view.findViewById(R.id.edtRename);
      // Applies nameFilter so the field only accepts letters, digits, underscore, hyphen and space
      // while the user types.
      editText.setFilters(new InputFilter[] { nameFilter });

      //Cắt bỏ đi phần đuôi mở rộng của file
      oldName = oldName.replace("." + dotPieces[dotPieces.length - 1], "");

      // The dot and last extension have already been stripped from the name shown here, so
      // "song.mp3" appears as "song". renameAudio adds the extension back.
      editText.setText(oldName);
      // Selects the whole name so typing replaces it instead of appending to it.
      editText.selectAll();
      // The entry is read again at confirm time using selectedPosition, and the typed name is
      // trimmed before validation in renameAudio.
      view.findViewById(R.id.btnYes).setOnClickListener(v -> {
         AudioSave audioSave = audioList.get(selectedPosition);
         String newName = editText.getText().toString().trim();
         renameAudio(audioSave, newName);
         if (searchView != null) {
            // Submitting an empty query fires the query listener, which refilters the list with an
            // empty string.
            searchView.setQuery("", true);
            searchView.clearFocus();
         }
         dialog.dismiss();
         bottomSheet.dismiss();
      });
      view.findViewById(R.id.btnNo).setOnClickListener(v -> dialog.dismiss());
      dialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
      dialogBuilder.setView(view);
      dialog = dialogBuilder.create();
      if (dialog.getWindow() != null) {
         // Opens the soft keyboard together with the dialog so the name can be edited straight
         // away.
         dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
      dialog.show();
   }

   /**
    * Cập nhật lại trên database media khi đổi tên file
    */
   private void renameAudio(AudioSave selectedAudios, String newName) {

      // A name that is empty after trimming is rejected with a toast, and no file is touched.
      if(TextUtils.isEmpty(newName)){
         Toast.makeText(requireContext(), getResources().getString(R.string.input_name_record_again), Toast.LENGTH_SHORT).show();
         return;
      }

      // This check by MediaUtils runs in addition to the input filter, because the text could
      // still reach this point in other ways.
      if (MediaUtils.containsSpecialCharacter(newName)) {
         Toast.makeText(requireContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
         return;
      }
      File oldFile = new File(selectedAudios.getPath());
      // By default the extension is the old name's suffix from its last dot, dot included. It is
      // overridden by the first of .mp3, .m4a, .wav or .aac found anywhere in the name. For
      // example, "song.m4a" keeps ".m4a", and "clip.ogg" keeps ".ogg".
      String extension = oldFile.getName().contains(".") ? oldFile.getName().substring(oldFile.getName().lastIndexOf('.')) : "";
      if (oldFile.getName().contains(".mp3")) {
         extension = ".mp3";
      } else if (oldFile.getName().contains(".m4a")) {
         extension = ".m4a";
      } else if (oldFile.getName().contains(".wav")) {
         extension = ".wav";
      } else if (oldFile.getName().contains(".aac")) {
         extension = ".aac";
      }

      List<AudioSave> listCopy = new ArrayList<>();
      listCopy.clear();
      listCopy.addAll(audioLibrary.getAudioList());

      // There are three paths. If the entry has a document tree and the document is found, it is
      // renamed through the Storage Access Framework. If it has a tree but the document is not
      // found, or has no tree, the file is renamed directly. On each path the file is renamed
      // first, then MediaStore, then the database, then the list.
      if (!selectedAudios.getDocumentTree().equals("")) {
         DocumentFile root = DocumentFile.fromTreeUri(
             requireContext(),
             Uri.parse(selectedAudios.getDocumentTree()));
         DocumentFile mp3File = root.findFile(
             new File(selectedAudios.getPath()).getName()
         );
         // The stored name is removed from the path to get the folder. For example,
         // "/music/song.mp3" with name "song.mp3" and new name "track" gives "/music/track.mp3".
         File newFile = new File(selectedAudios.getPath().replace(selectedAudios.getName(), "") + newName + extension);
         if(mp3File != null){
            Logger.log("xxx ! nullllllllll");
            if(!newFile.exists()){
               // The document is renamed by display name only, because it stays in the same tree
               // folder.
               if (!mp3File.renameTo(newName + extension)){
                  Toast.makeText(requireContext(), getString(R.string.fail_rename), Toast.LENGTH_SHORT).show();
                  return;
               }
               // The MediaStore row is updated before the database path, while the entry still
               // holds its old path for the lookup.
               updateMediaStorePath(newName, extension, selectedAudios);
               audioLibrary.updateTitle(newName + extension, selectedAudios.getId());
               audioLibrary.updatePath(newFile.getPath(), selectedAudios.getId());
               reloadAudioList();
               Toast.makeText(requireContext(), getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
               requireContext().sendBroadcast(new Intent("update_data"));
            } else {
               Toast.makeText(requireContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
            }
         } else {
            Logger.log("xxx nullllllllll");
            // This fallback covers entries that have a document tree whose document cannot be
            // found. It renames the file directly instead.
            File oSource = new File(selectedAudios.getPath());
            File oSDestination = new File(selectedAudios.getPath().replace(selectedAudios.getName(), "") + newName + extension);
            if(!oSDestination.exists()){
               if (!moveFile(oSource, oSDestination)) {
                  Toast.makeText(requireContext(), getString(R.string.fail_rename), Toast.LENGTH_SHORT).show();
                  return;
               }
               updateMediaStorePath(newName, extension, selectedAudios);
               audioLibrary.updateTitle(newName + extension, audioList.get(selectedPosition).getId());
               audioLibrary.updatePath(oSDestination.getPath(), audioList.get(selectedPosition).getId());

               // Asks the media scanner to index the file under its new name. Only the plain-file
               // paths send this.
               requireContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + oSDestination.getPath())));
               reloadAudioList();
               Toast.makeText(requireContext(), getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
               requireContext().sendBroadcast(new Intent("update_data"));
            } else {
               Toast.makeText(requireContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
            }
         }
      } else {
         // Entries without a document tree are renamed directly on the file system. Their database
         // ids are taken from audioList at selectedPosition, which is the same entry when called
         // from the rename dialog.
         File oSource = new File(selectedAudios.getPath());
         File oSDestination = new File(selectedAudios.getPath().replace(selectedAudios.getName(), "") + newName + extension);
         if(!oSDestination.exists()){
            if (!moveFile(oSource, oSDestination)) {
               Toast.makeText(requireContext(), getString(R.string.fail_rename), Toast.LENGTH_SHORT).show();
               return;
            }
            updateMediaStorePath(newName, extension, selectedAudios);
            audioLibrary.updateTitle(newName + extension, audioList.get(selectedPosition).getId());
            audioLibrary.updatePath(oSDestination.getPath(), audioList.get(selectedPosition).getId());

            requireContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + oSDestination.getPath())));
            reloadAudioList();
            Toast.makeText(requireContext(), getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
            requireContext().sendBroadcast(new Intent("update_data"));
         } else {
            Toast.makeText(requireContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
         }
      }
   }

   /**
    * Chuyển file sang đường dẫn mới
    *
    * @param oSource       source file
    * @param oSDestination destiantion file
    */
   private boolean moveFile(File oSource, File oSDestination) {
      // Fails when the source or its parent folder is missing. File.renameTo also returns false
      // instead of throwing when the move cannot be done, for example across file systems.
      if (oSource.getParentFile().exists() && oSource.exists()) {
         return oSource.renameTo(oSDestination);
      }
      return false;
   }

   /**
    * Called with the checkbox that changed. The contains checks make a repeated event for the same
    * state a no-op, which keeps checkedCount equal to checkedAudios' size. Because
    * updateCheckedCount sets the action mode title, action mode must be active.
    */
   public void onItemCheckChanged(View view, int pos) {
      CheckBox checkbox = (CheckBox) view;
      if(checkbox.isChecked()) {
         // Lookups compare AudioSave objects with contains and remove, which use their equals
         // method.
         if(!checkedAudios.contains(audioList.get(pos))) {
            checkedAudios.add(audioList.get(pos));
            checkedCount++;
            updateCheckedCount();
         }
      }
      else {
         if(checkedAudios.contains(audioList.get(pos))) {
            checkedAudios.remove(audioList.get(pos));
            checkedCount--;
            updateCheckedCount();
         }
      }
   }

   /** Ẩn hiển thị list giao diện mô tả chưa có db nào   */
   private void updateEmptyState(){
      // allAudios is never null here, because it is initialised at declaration and only cleared
      // and refilled.
      emptyView.setVisibility((allAudios!=null && allAudios.size() > 0) ? View.GONE : View.VISIBLE);
   }

   private void notifyAdapterChanged(){
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      // Attaching to any host other than MainActivity throws ClassCastException. The action mode
      // is started on this stored activity.
      mainActivity = (MainActivity) context;
   }

   /**
    * Opens the activity's support action mode. Every tick, select-all and bulk delete runs through
    * its callback.
    */
   public void startActionMode() {
      // onCreateActionMode starts the mode with no rows ticked and a title of "0".
      // onDestroyActionMode undoes all selection state, whether the mode ends through mode.finish
      // or the close button.
      mainActivity.startSupportActionMode(new ActionMode.Callback() {
         @Override
         public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inActionMode is set before the adapter is notified, so a redraw triggered by the
            // notify already sees the flag.
            inActionMode = true;
            for(AudioSave song : audioList) {
               song.setChecked(false);
            }
            notifyAdapterChanged();
            actionMode = mode;
            actionMode.setTitle("0");
            mainActivity.getMenuInflater().inflate(R.menu.setting_menu, menu);
            return true;
         }

         @Override
         public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on preparation.
            return false;
         }

         @Override
         public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch(item.getItemId()) {
               case R.id.item_check_all:{
                  toggleSelectAll();
                  break;
               }
               case R.id.item_delete:{
                  confirmDeleteSelected(mode);
                  break;
               }
            }
            return true;
         }

         // Resets every selection field, including the AudioSave flags, so the next action mode
         // starts clean.
         @Override
         public void onDestroyActionMode(ActionMode mode) {
            Logger.log("xxx onDestroy action mode");
            inActionMode = false;
            allChecked = false;
            checkedCount = 0;
            if(checkedAudios != null) {
               checkedAudios.clear();
            }
            for(AudioSave song : audioList) {
               song.setChecked(false);
            }
            notifyAdapterChanged();
            actionMode = null;
         }
      });
   }

   /**
    * Counts the AudioSave flags, not checkedAudios. If every row is ticked, all are unticked.
    * Otherwise all are ticked. For example, with 3 rows and 2 ticked, all 3 become ticked and the
    * title shows "3".
    */
   private void toggleSelectAll() {
      if(audioList.size() == 0) {
         return;
      }
      int on = 0;

      for(AudioSave song : audioList) {
         if(song.isChecked()) {
            on++;
         }
      }

      // On an empty list, on would equal the size and this branch would run. The early return
      // above prevents that.
      if(on == audioList.size()) {
         for(AudioSave song : audioList) {
            song.setChecked(false);
         }
         notifyAdapterChanged();
         allChecked = false;
         checkedCount = 0;
         actionMode.setTitle(checkedCount + "");
         checkedAudios.clear();
      }
      else {
         // checkedAudios is replaced with all of audioList, so the later delete covers every
         // visible row and not hidden filtered-out ones.
         for(AudioSave song : audioList) {
            song.setChecked(true);
         }
         notifyAdapterChanged();
         allChecked = true;
         checkedCount = audioList.size();
         actionMode.setTitle(checkedCount + "");
         checkedAudios.clear();
         checkedAudios.addAll(audioList);
      }
   }

   /**
    * Does nothing when nothing is ticked. Otherwise asks for confirmation before any file is
    * deleted.
    */
   private void confirmDeleteSelected(ActionMode mode) {
      if(checkedAudios.size() == 0) {
         return;
      }

      AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
      alert.setTitle(getResources().getString(R.string.sure_delete_audio));
      alert.setNegativeButton(android.R.string.no, LibraryFragment::onDeleteSelectedCancelled);
      // The action mode is passed into the lambda so it can be finished after the delete.
      alert.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteSelectedAndFinish(mode, dialog, which));
      alert.create().show();
   }

   private static void onDeleteSelectedCancelled(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   /**
    * The files are deleted first, and only then is the mode finished. Finishing triggers
    * onDestroyActionMode, which clears checkedAudios, so the order matters.
    */
   private void deleteSelectedAndFinish(ActionMode mode, DialogInterface dialog, int which) {
      deleteCheckedFiles();
      notifyAdapterChanged();
      inActionMode = false;
      allChecked = false;
      // Ends the action mode, and onDestroyActionMode then clears the remaining selection state.
      mode.finish();
   }

   /**
    * For each ticked entry, deletes the file, its MediaStore row and its database row, decreasing
    * checkedCount along the way. The reload started afterwards is asynchronous, so the list shows
    * the removal once the task finishes.
    */
   private void deleteCheckedFiles() {
      if(checkedAudios.size() == 0) {
         return;
      }

      for(AudioSave song : checkedAudios) {
         checkedCount--;
         // TextUtils.isEmpty treats both null and "" as "no tree". In that case, or when the
         // document is not found in the tree, the plain file is deleted instead.
         DocumentFile mp3File = TextUtils.isEmpty(song.getDocumentTree()) ? null
             : DocumentFile.fromTreeUri(requireContext(), Uri.parse(song.getDocumentTree())).findFile(new File(song.getPath()).getName());
         if (mp3File != null) {
            mp3File.delete();
         } else {
            new File(song.getPath()).delete();
         }
         // The MediaStore row is removed by path even if the file delete returned false.
         MediaUtils.removeFromMediaStore(requireContext(), song.getPath());
         audioLibrary.deleteAudio(song.getId());
      }

      // Reloads through the background task and hides the keyboard. The title is updated here
      // while the action mode is still open.
      refreshLibrary();
      updateCheckedCount();
      notifyAdapterChanged();
      requireContext().sendBroadcast(new Intent("update_data"));
   }

   /**
    * Both branches set the title to the count as text, "0" included. Like the other title setters,
    * it needs actionMode to be non-null.
    */
   public void updateCheckedCount() {
      if(checkedCount == 0) {
         actionMode.setTitle("0");
         return;
      }
      actionMode.setTitle(checkedCount + "");
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // This fragment is passed as the receiver, so it is searched for the callbacks and annotated
      // methods.
      EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
   }

   @Override
   public void onRationaleAccepted(int requestCode) {

   }

   @Override
   public void onRationaleDenied(int requestCode) {

   }

   @Override
   public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

   }

   /**
    * Only permanently denied permissions lead to the app settings dialog. A plain denial does
    * nothing.
    */
   @Override
   public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
      if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
         // Request code 12 differs from RINGTONE_REQUEST_CODE, so returning from this dialog does
         // not rerun setRingtone.
         new AppSettingsDialog.Builder(this).setRequestCode(12).build().show();
      }
   }

   /**
    * A new task is created on each call, because an AsyncTask instance can be executed only once.
    */
   private void loadAudiosAsync() {
      new LoadAudioTask().execute();
   }

   /**
    * Used after bulk deletion. Unlike reloadAudioList, it reloads off the main thread.
    */
   private void refreshLibrary() {
      loadAudiosAsync();
      MediaUtils.hideKeyboard(getActivity());
      Logger.log("xxx sendddddddddddd");
   }

   /**
    * Hides the keyboard while the activity is still reachable through getActivity, which is before
    * super.onDetach runs.
    */
   @Override public void onDetach() {
      MediaUtils.hideKeyboard(getActivity());
      super.onDetach();
   }

   /**
    * Xóa db và file
    */
   private void showDeleteDialog() {
      // The entry is read when the user confirms, not when the dialog opens. For each path, the
      // database row is deleted first, then the MediaStore row by path, then the file.
      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
      builder.setTitle(getResources().getString(R.string.sure_delete_audio));
      builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
         // Reads selectedPosition again at confirm time. The options sheet was already dismissed
         // when this dialog opened.
         AudioSave selectedAudios = audioList.get(selectedPosition);
         String value = selectedAudios.getDocumentTree();
         if (!value.equals("")) {
            DocumentFile root = DocumentFile.fromTreeUri(requireContext(), Uri.parse(value));
            DocumentFile mp3File = root.findFile(
                new File(selectedAudios.getPath()).getName()
            );
            if (mp3File != null) {
               // The document is deleted through its tree URI, because the app may not have direct
               // file access to that location.
               audioLibrary.deleteAudio(selectedAudios.getId());
               MediaUtils.removeFromMediaStore(requireContext(), selectedAudios.getPath());
               mp3File.delete();
               Toast.makeText(requireContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            } else {
               audioLibrary.deleteAudio(selectedAudios.getId());
               MediaUtils.removeFromMediaStore(requireContext(), selectedAudios.getPath());
               new File(selectedAudios.getPath()).delete();
            }
         } else {
            audioLibrary.deleteAudio(selectedAudios.getId());
            MediaUtils.removeFromMediaStore(requireContext(), selectedAudios.getPath());
            new File(selectedAudios.getPath()).delete();
            Toast.makeText(requireContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
         }

         // Reloads the full list and clears the search query, which refilters with an empty
         // string. The custom "update_data" action is broadcast after the data change.
         reloadAudioList();
         requireContext().sendBroadcast(new Intent("update_data"));
         if (searchView != null) {
            searchView.setQuery("", true);
            searchView.clearFocus();
         }
         bottomSheet.dismiss();
         dialog.dismiss();
      });

      builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
      builder.create().show();
   }

   private void showDeleteAllDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
      builder.setTitle(getResources().getString(R.string.sure_delete_all));
      builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
         for (AudioSave audio : audioList) {
            String value = audio.getDocumentTree();
            if (!value.equals("")) {
               DocumentFile root = DocumentFile.fromTreeUri(requireContext(), Uri.parse(value));
               DocumentFile mp3File = root.findFile(
                   new File(audio.getPath()).getName()
               );
               if (mp3File != null) {
                  MediaUtils.removeFromMediaStore(requireContext(), audio.getPath());
                  mp3File.delete();
               } else {
                  MediaUtils.removeFromMediaStore(requireContext(), audio.getPath());
                  new File(audio.getPath()).delete();
               }
            } else {
               MediaUtils.removeFromMediaStore(requireContext(), audio.getPath());
               new File(audio.getPath()).delete();
            }
            audioLibrary.deleteAudio(audio.getId());
         }
         Toast.makeText(requireContext(), getString(R.string.delete_all_success), Toast.LENGTH_SHORT).show();
         requireContext().sendBroadcast(new Intent("update_data"));
         reloadAudioList();

         dialog.dismiss();
      });

      builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
      builder.create().show();
   }


   /**
    * Hiển thị dialog thông tin chi tiết của file
    *
    * @param view view dialog
    */
   private void showDetailDialog(View view) {
      // The dialog is stored in the shared dialog field so onClick can dismiss it from
      // btn_yes_detail. The rename dialog uses the same field, so only the most recently created
      // dialog is reachable through it.
      dialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
      dialogBuilder.setView(view);
      dialog = dialogBuilder.create();
      dialog.show();
   }
}
