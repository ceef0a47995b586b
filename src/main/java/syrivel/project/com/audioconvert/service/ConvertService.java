/*
 * Runs one audio conversion as an Android started service. A start intent carries a Data object
 * whose command array is run by FfmpegTask on the shared thread pool, and a foreground
 * notification is posted. Statistics callbacks registered in onCreate feed updateProgress, which
 * rewrites that notification and passes the percentage to MainActivity's static handler. When the
 * task reports back, onConvertFinished either saves the output (optionally copying it to an
 * SD-card folder), records it in the history database and MediaStore and broadcasts completion, or
 * deletes the partial output and broadcasts a failure. The fields filled by the start intent are
 * shared by all these steps, so a later start intent replaces them for every callback that arrives
 * afterwards.
 */
package syrivel.project.com.audioconvert.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.a.e;
import com.arthenica.mobileffmpeg.d;
import com.arthenica.mobileffmpeg.h;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.model.Data;
import syrivel.project.com.audioconvert.utils.ConvertDatabase;
import syrivel.project.com.audioconvert.utils.FfmpegTask;
import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.MyApplication;
import syrivel.project.com.audioconvert.utils.PreferenceStore;
import syrivel.project.com.audioconvert.utils.StorageUtils;
import syrivel.project.com.audioconvert.utils.filecopy.ConvertItem;
import syrivel.project.com.audioconvert.utils.filecopy.FileCopyTask;
import syrivel.project.com.audioconvert.view.activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConvertService extends Service {

    private static final String FORMAT_KEY = "Format";
    private static final String APP_TAG = "AudioConvert";

    private static final int STATE_RUNNING = 1;
    private static final int STATE_DONE = 2;

    /**
     * The same id is used by startForeground and by every notify call in updateProgress, so
     * progress text replaces the foreground notification instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 2222;
    /**
     * The channel name and description are passed as literal strings, not string resources, so
     * they are not localised.
     */
    private static final String CHANNEL_NAME = "convert";
    private static final String CHANNEL_DESCRIPTION= "convert_description";

    private ConvertDatabase historyManager;

    private String channelId = "chanel_id_convert";

    private int convertType;
    /**
     * Total length of the input in whole seconds, used as the divisor for the percentage; a value
     * of zero makes the division throw, and the catch in updateProgress then skips the update.
     */
    private int durationSeconds;
    /**
     * Holds the full argument array for the converter, not only the input paths.
     */
    private String[] inputFiles;
    /**
     * Null until the first start intent; stopConvert and the failure branch check for null, while
     * updateProgress and the success branch assume it is set.
     */
    private String outputPath = null;
    private String title = null;
    private String artist;
    private String album;
    private Data currentData;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * Last percentage computed by updateProgress; onLogStatistics reads it right after the call,
     * so it holds the previous value when an update was skipped.
     */
    private int progress = 0;

    private NotificationManager systemNotificationManager;
    private Notification notification;
    /**
     * Assigned in startForegroundNotification and used by updateProgress, so progress can only be
     * shown after the foreground notification has been created.
     */
    private NotificationManager notificationManager;
    private boolean hasFailed = false;
    private boolean isCancelled = false;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        historyManager = new ConvertDatabase(getApplicationContext());
        handler = new Handler();

        // Cached copy of the chosen document tree; openOutputFile reads the preference again, and
        // the success branch stores it in history only after a copy succeeds.
        treeUri = PreferenceStore.getInstance(this).get("treeUri", String.class, null);

        // Registered once for each service instance and cleared again in onDestroy.
        setupFfmpegLogging();


    }

    /**
     * có 2 action
     * action_start_convert: thực hiện convert
     * action_stop_convert: thực hiện hủy convert
     */
    @Override
    public int onStartCommand(Intent intent, int inputFlags, int startId) {

        // A null intent or one without an action is ignored, and the service keeps running with
        // whatever state it already has.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "action_start_convert":
                    // The extra is assumed to be present; if it is missing, data is null and the
                    // next line throws.
                    Data data = intent.getParcelableExtra("DATA");

                    inputFiles = data.getCommand();

                    outputPath = data.getOutputPath();
                    convertType = data.getConvertType();
                    title = data.getTitle();
                    artist = data.getArtist();
                    album = data.getAlbum();

                    durationSeconds = data.getDuration();

                    // The task runs asynchronously, so the notification is built right after it
                    // starts; a statistics callback that arrives before the builder exists throws
                    // inside the try in updateProgress and is dropped.
                    startConvert(inputFiles);

                    startForegroundNotification();
                    Toast.makeText(getApplicationContext(), getString(R.string.start_convert), Toast.LENGTH_SHORT).show();

                    break;

                case "action_stop_convert":
                    stopConvert();

                    break;

                default:
                    break;
            }
        }



        // If the process is killed, the service is not recreated, so an interrupted conversion is
        // never resumed on its own.
        return START_NOT_STICKY;
    }


    /**
     * Calls d.a(), deletes the partial output file, then removes the notification and stops the
     * service; MainActivity.convertStopped is not changed here.
     */
    private void stopConvert() {
        // dừng ffmpeg
        d.a();

        if (outputPath != null) {
            // xóa file khỏi lưu trữ
            new File(outputPath).delete();
        }

        // Passing true also removes the foreground notification.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Tạo và gán noti luc chay ngầm khi mở app
     */
    private void startForegroundNotification() {

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


        // On Android O and later a notification needs an existing channel; low importance with
        // vibration off keeps the frequent progress updates silent, and creating the same channel
        // id again does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {

            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // Tapping the notification brings MainActivity forward; CLEAR_TOP reuses an existing
        // instance, and FLAG_UPDATE_CURRENT refreshes the extras of a pending intent that already
        // exists.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_music);
        notificationBuilder.setContentTitle(getString(R.string.convert));
        notificationBuilder.setContentText(getString(R.string.convert_is_running));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentIntent(pendingIntent);

        startForeground(NOTIFICATION_ID, notificationBuilder.build());

    }


    /**
     * Both branches act only when the output file already exists on disk; every exception,
     * including division by zero and a builder or manager that is still null, is caught and
     * printed so a bad statistics line cannot stop the conversion.
     */
    public void updateProgress(boolean isFinished, String stat) {
        if (isFinished) {
                if (new File(outputPath).exists()) {
                try {
                    progress = (int) MediaUtils.parseProgressSeconds(stat, durationSeconds) / durationSeconds;
                    // The finished text always shows the full duration on both sides and a fixed
                    // 100%, whatever the last parsed position was.
                    notificationBuilder.setContentText(MediaUtils.formatDuration(durationSeconds * 1000) + " / " +
                            MediaUtils.formatDuration(durationSeconds * 1000) + " (100%) ");
                    notification = notificationBuilder.build();
                    notificationManager.notify(NOTIFICATION_ID, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
                if (new File(outputPath).exists()) {
                try {
                    // Example: with durationSeconds 200 and a stat that parses to 50 seconds,
                    // progress is 100 * 50 / 200 = 25 and the text is built from 50000 ms and
                    // 200000 ms with (25%); multiplying before dividing matters, because 50 / 200
                    // in integers is 0.
                    int advancedDuration = (int) MediaUtils.parseProgressSeconds(stat, durationSeconds);
                    progress = 100 * advancedDuration / durationSeconds;
                    // Percentages of 0 or above 100, for example a parsed position past the stated
                    // duration, leave the notification as it was.
                    if (progress > 0 && progress <= 100) {
                        notificationBuilder.setContentText(MediaUtils.formatDuration(advancedDuration * 1000) + " / " +
                                MediaUtils.formatDuration(durationSeconds * 1000) + " (" + progress + "%) ");
                        notification = notificationBuilder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of queueing
     * behind them on the default serial executor.
     */
    public static void executeConvert(e callback, String[] command) {
        new FfmpegTask(command, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    private void startConvert(String[] command) {
        // onConvertFinished is passed as the completion callback by method reference, so it runs
        // with this service's fields as they are when the task finishes.
        executeConvert(this::onConvertFinished, command);
    }

    /**
     * onConvertFinished(final int returnCode, final String log)
     * returnCode: mã trả về kết quả thực hiện convert (0: thành công, 255: hủy, khác: thất bại)
     * log: thông tin convert
     */
    private void onConvertFinished(final int returnCode, final String log) {
        Logger.log("xxx execute output: " + log);

        if (returnCode == 0) {//Thành công

            hasFailed = false;

            // A nonzero MainActivity.convertStopped means the user stopped the run from the
            // activity; that branch resets the flag, calls d.a(), deletes the output and shows a
            // toast, but does not call stopSelf.
            if (MainActivity.convertStopped == 0) {


                // Below Lollipop, and when no local_save_file folder is set, the output stays
                // where it was written and is recorded by its original path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String localUri = PreferenceStore.getInstance(getApplicationContext())
                            .get("local_save_file", String.class, null);

                    if (localUri != null) {
                        File localFile = new File(outputPath);

                        // The folder string and the file name are joined with no separator, so the
                        // stored folder must end with a path separator or the name is fused into
                        // the last folder name.
                        File sdCardFile = new File(localUri + new File(outputPath).getName());

                        if (StorageUtils.isOnSdCard(new File(localUri))) {
                            String fileNameOutput = localUri + new File(outputPath).getName();
                            // The copy goes through openOutputFile, which may write into the
                            // chosen document tree instead of this plain path; when it succeeds,
                            // the local file is deleted and its old path is scanned so the stale
                            // media entry goes away.
                            boolean check = copyFile(outputPath, sdCardFile.getAbsolutePath());
                            Logger.log("xxx: " + outputPath + "___" + sdCardFile.getAbsolutePath());
                            if (!check) {
                                Toast.makeText(getApplicationContext(), getString(R.string.cannot_save_file_to_sd_card) + ": /storage/emulated/0/AudioConvert/", Toast.LENGTH_SHORT).show();
                            } else {
                                localFile.delete();
                                MediaUtils.scanFile(getApplicationContext(), localFile.getAbsolutePath());
                            }

                            //để lưu file vào history, thêm file vào mediastore để nhạc chuông thấy
                            insertMediaStore(getApplicationContext(), check ? sdCardFile.getAbsolutePath() : outputPath);
                            // In this branch the size comes from formatSize (for example "2.00
                            // MB"), while the other branches use getFileSizeText ("2.00 Mb"); the
                            // tree URI is stored only when the copy succeeded and a tree is set,
                            // otherwise an empty string.
                            historyManager.insertAudio((check ? sdCardFile : new File(outputPath)).getName(), check ? fileNameOutput : outputPath,
                                    Long.valueOf(MediaUtils.getDurationMs(check ? sdCardFile.getAbsolutePath() : outputPath)), formatSize((check ? sdCardFile : localFile).length()), check && treeUri != null ? treeUri : ""
                            );

                            //gửi intent thành công
                            sendBroadcast(new Intent("action_finish_encode"));
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + (check ? sdCardFile.getAbsolutePath() : outputPath))));
                            Toast.makeText(getApplicationContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();
                        } else {
                            // The chosen folder is not on the SD card, so the output is kept at
                            // its original path and no copy is made.
                            historyManager.insertAudio(new File(outputPath).getName(), outputPath, Long.valueOf(MediaUtils.getDurationMs(outputPath)), getFileSizeText(outputPath), "");

                            //để lưu file vào history, thêm file vào mediastore để nhạc chuông thấy
                            insertMediaStore(getApplicationContext(), outputPath);

                            //gửi intent thành công
                            sendBroadcast(new Intent("action_finish_encode"));
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputPath)));
                            Toast.makeText(getApplicationContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        historyManager.insertAudio(new File(outputPath).getName(), outputPath, Long.valueOf(MediaUtils.getDurationMs(outputPath)), getFileSizeText(outputPath), "");

                        //để lưu file vào history, thêm file vào mediastore để nhạc chuông thấy
                        insertMediaStore(getApplicationContext(), outputPath);

                        //gửi intent thành công
                        sendBroadcast(new Intent("action_finish_encode"));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputPath)));
                        Toast.makeText(getApplicationContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    historyManager.insertAudio(new File(outputPath).getName(), outputPath, Long.valueOf(MediaUtils.getDurationMs(outputPath)), getFileSizeText(outputPath), "");

                    //để lưu file vào history, thêm file vào mediastore để nhạc chuông thấy
                    insertMediaStore(getApplicationContext(), outputPath);

                    //gửi intent thành công
                    sendBroadcast(new Intent("action_finish_encode"));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputPath)));

                    Toast.makeText(getApplicationContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();
                }


                // Pending handler callbacks are cleared and the 100% text is written before
                // stopSelf, so the last notify happens while the service is still running.
                handler.removeCallbacksAndMessages(null);
                updateProgress(true, "");
                stopSelf();

            } else {
                MainActivity.convertStopped = 0;
                handler.removeCallbacksAndMessages(null);
                d.a();
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.cancel_convert), Toast.LENGTH_SHORT).show();
            }

        } else if (returnCode == 255) { // hủy convert hủy ffmpeg
        } else { //thất bại
            Logger.log("xxx convert failed: " + log);
            hasFailed = true;


            // The null check covers a failure reported before any start intent set the output
            // path.
            if (outputPath != null) {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            }


            // The "FAIL" broadcast has no extras; receivers learn only that the current run
            // failed.
            sendBroadcast(new Intent("FAIL"));
            // The toast is built from the application context, so it still shows after stopSelf.
            stopSelf();

            Toast.makeText(getApplicationContext(), getString(R.string.cannot_convert_this_file), Toast.LENGTH_SHORT).show();

        }
    }


    public void setupFfmpegLogging() {
        // onDestroy passes null to the same call, so statistics reach this service only between
        // onCreate and onDestroy.
        Config.a(this::onLogStatistics);
    }


    /**
     * Forwards the string from log.b() to updateProgress, then sends progress to MainActivity's
     * handler as the message object with what set to MainActivity.progressMessage, but only while
     * that static handler is not null.
     */
    private void onLogStatistics(final h log) {
        if (log != null && log.b() != null) {
            updateProgress(false, log.b());

            if (MainActivity.progressHandler != null) {
                MainActivity.progressHandler.sendMessage(MainActivity.progressHandler.obtainMessage(MainActivity.progressMessage, progress));
            }
        }
    }

    /**
     * Example: 2,097,152 bytes gives len 2048 and the result "2.00 Mb"; 512,000 bytes gives
     * "500.00 Kb". The switch happens at 1000 KB, not 1024, so a 1010 KB file shows as "0.99 Mb".
     */
    private String getFileSizeText(String url) {
        double len = MediaUtils.getFileSize(new File("" + Uri.parse(url))) / 1024.0;
        return (len >= 1000)
                ? (new BigDecimal(len / 1024.0).setScale(2, BigDecimal.ROUND_HALF_EVEN) + " Mb")
                : (new BigDecimal(len).setScale(2, BigDecimal.ROUND_HALF_EVEN) + " Kb");
    }


    /**
     * Returns false only when the file does not exist; it returns true even if the insert throws.
     * Title, artist and album come from the last start intent.
     */
    private boolean insertMediaStore(Context ctx, String filePath) {
        Logger.log("xxx contentprovider title=" + title + "    artist=" + artist + "   album=" + album + "  " + filePath);
        if (new File(filePath).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
            values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            values.put(MediaStore.MediaColumns.DATA, filePath);
            values.put(MediaStore.Audio.AudioColumns.DURATION, MediaUtils.getDurationMs(filePath));
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());

            ContentResolver contentResolver = ctx.getContentResolver();
            // The query by file path decides between updating an existing row and inserting a new
            // one, so converting to the same path twice does not add a duplicate entry.
            Cursor cursor = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Audio.Media.DATA + " = ?",
                    new String[]{filePath},
                    null
            );

            if (cursor != null
                    && cursor.getCount() > 0) {
                // The cursor is closed only after the update, and the no-rows branch closes it
                // before inserting, so it is closed on both paths.
                contentResolver.update(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values,
                        MediaStore.Audio.Media.DATA + " = ?",
                        new String[]{filePath}
                );
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                try {
                    //insert file audio vào db MediaStore nội trong ứng dụng
                    Uri result = contentResolver.insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values
                    );
                    //Yêu cầu thêm file audio vào db thiết bị
                    ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            return false;
        }

        return true;
    }


    /**
     * Wraps one source path, labelled with the target file name, into a single-item list and
     * copies it to savedFolder on the thread pool; of all the listener callbacks, only onFailures
     * does anything, and it shows a toast.
     */
    private void startTask(String path, String savedFolder, String savedFile) {
        ArrayList<ConvertItem> files = new ArrayList<>();
        ConvertItem data = new ConvertItem(path);
        data.setLabel(savedFile);
        data.selected = false;
        files.add(data);
        new FileCopyTask(getApplicationContext(),
                files, savedFolder, 18)
                .setListener(new FileCopyTask.CopyListener() {
                    @Override
                    public void onDuplicates(String folderDuplicates, ArrayList<ConvertItem> duplicates) {
                    }

                    @Override
                    public void onProgress(String path) {
                    }

                    @Override
                    public void onCompleted(int results) {

                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailures(String paths) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.cannot_convert_this_file),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onOverlap(ConvertItem file) {
                    }
                })
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    /**
     * Set in onCreate and overwritten each time openOutputFile reads the preference, so a folder
     * chosen while the service runs is used by the next copy.
     */
    private String treeUri;


    /**
     * With a document tree set (Lollipop and later), a new file with the same name is created in
     * that tree and opened through the content resolver. Any failure there, including a stream
     * that is not a FileOutputStream, falls back to a plain file after its parent folders are
     * created. Without a tree, the plain file is opened with no folder creation, so a missing
     * parent throws FileNotFoundException.
     */
    private FileOutputStream openOutputFile(final String outputFileName) throws FileNotFoundException {
        treeUri = PreferenceStore.getInstance(getApplicationContext()).get("treeUri", String.class, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (treeUri != null){
                try {
                    // createFile returns null when the document cannot be made; it is turned into
                    // an exception so the same fallback runs.
                    DocumentFile mediaFile = DocumentFile.fromTreeUri(this, Uri.parse(treeUri)).createFile("audio/*", (new File(outputFileName).getName()));

                    if (mediaFile == null) {
                        throw new Exception("mediaFile null: Create new file");
                    }

                    FileOutputStream outputStream = (FileOutputStream) MyApplication.getContext()
                            .getContentResolver()
                            .openOutputStream(mediaFile.getUri());

                    if (outputStream == null) {
                        throw new Exception("outputStream null: Create new file");
                    } else {
                        return outputStream;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    File stDir = new File(outputFileName).getParentFile();

                    if (!stDir.exists()) {
                        stDir.mkdirs();
                    }


                    return new FileOutputStream(new File(outputFileName).getAbsolutePath());
                }
            }
        }

        return new FileOutputStream(new File(outputFileName));


    }

    /**
     * Returns true only when every byte was read and written without an exception; any failure is
     * logged and reported as false, and both streams are closed by try-with-resources.
     */
    private boolean copyFile(String inputFile, String outputFile) {

        boolean check = false;

        try (InputStream fis = new FileInputStream(inputFile);
             OutputStream output = openOutputFile(outputFile)) {

            byte[] buffer = new byte[1024];
            int length;
            // Only length bytes are written each time, because the last read usually fills just
            // part of the 1024-byte buffer.
            while ((length = fis.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }

            fis.close();
            output.flush();
            output.close();
            check = true;

        } catch (FileNotFoundException e) {
            check = false;
            Log.e("xxx tag", e.getMessage());
        } catch (Exception e) {

            check = false;
            Log.e("xxx tag", e.getMessage());

        }

        return check;
    }

    /**
     * Each unit is used only when the value is strictly greater than 1 of it, so exactly 1024
     * bytes gives "1024.00 Bytes" while 1536 bytes gives "1.50 KB". DecimalFormat follows the
     * default locale, so the decimal separator can be a comma.
     */
    public static String formatSize(long v) {

        double len = v;
        double kb = len / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;

        DecimalFormat format = new DecimalFormat("0.00");

        if (tb > 1) {

            return format.format(tb).concat(" TB");

        } else if (gb > 1) {

            return format.format(gb).concat(" GB");

        } else if (mb > 1) {

            return format.format(mb).concat(" MB");

        } else if (kb > 1) {

            return format.format(kb).concat(" KB");

        } else {

            return format.format(len).concat(" Bytes");

        }
    }

    @Override
    public void onDestroy() {
        Config.a(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started with intents; returning null means clients cannot bind to it.
        return null;
    }
}
