/*
 * Copies or moves a list of items into one destination directory on a background thread and
 * reports the outcome through a listener. doInBackground stops early if the destination's usable
 * space is below the items' total size. Otherwise it finds a source folder that contains the
 * destination and, unless replacing, the items whose label already exists there; both kinds of
 * index are skipped by the counting pass and the copying pass. Each successful file or empty
 * folder advances processedCount and publishes progress, while failures are collected in
 * failedFiles. onPostExecute then reports finish, failures, duplicates and overlap, and reports
 * completion only when none of those occurred.
 */
package syrivel.project.com.audioconvert.utils.filecopy;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import syrivel.project.com.audioconvert.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Takes no input, publishes the File just copied as progress and returns nothing; all results live
 * in fields that onPostExecute reads afterwards.
 */
public class FileCopyTask extends AsyncTask<Void, File, Void> {

    private static final String TAG = "FileCopyTask";
    private WeakReference<Context> contextRef;
    private ArrayList<ConvertItem> sourceItems;
    private ArrayList<Integer> duplicateIndexes;
    /**
     * Stays -1 when no source folder contains the destination; only the first such index is kept.
     */
    private int overlapIndex = -1;
    private File destDir;
    /**
     * Compared only against 18 in deleteSource; any other value leaves the sources in place.
     */
    private int mode;
    private ArrayList<File> failedFiles;

    /**
     * Set in the background and read in onPostExecute, where it suppresses every report except
     * onFinish and onCancelled.
     */
    private boolean noSpace = false;
    private CopyListener listener = null;
    private ReplaceMode replaceMode = ReplaceMode.DO_NOT_REPLACE;

    /**
     * totalCount is the file count of the non-skipped items, and processedCount counts successful
     * units; together they give the progress percentage.
     */
    private int totalCount = 0;
    private int processedCount = 0;

    public enum ReplaceMode {
        DO_NOT_REPLACE,
        REPLACE,
    }

    public FileCopyTask(Context context, ArrayList<ConvertItem> sourceItems, String dstDir, int mode) {
        contextRef = new WeakReference<Context>(context);
        // initLists runs first so the duplicate and failure lists exist; the empty source list it
        // creates is replaced on the next line.
        initLists();
        this.sourceItems = sourceItems;
        destDir = new File(dstDir);
        this.mode = mode;
    }

    /**
     * Recreates the source under targetPath with the source's own name, e.g. /a/music into /b
     * gives /b/music, and its child /a/music/x.mp3 recurses with target /b/music to become
     * /b/music/x.mp3.
     */
    private void copyRecursive(Context context, String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File targetFolder = new File(targetPath, source.getName());
        try {
            if (source.isDirectory()) {
                String[] list = source.list();
                int len = list.length;
                for (int i = 0; i < len; i++) {
                    File src = new File(source, list[i]);
                    copyRecursive(context, src.getPath(), targetFolder.getPath());
                }
                // Only an empty folder counts as a unit of its own; a non-empty folder is counted
                // through the files inside it.
                if (len <= 0) {
                    boolean result = FileUtils.makeDirs(context, targetFolder);
                    recordResult(result, source);
                }
                afterCopy(context, true, source, targetFolder);
            } else {
                boolean copied = copyFileWithDirs(context, source, targetFolder);
                recordResult(copied, source);
                afterCopy(context, copied, source, targetFolder);
            }
        } catch (Exception e) {
            // Any exception, including one from a folder whose listing fails, marks this source as
            // failed instead of ending the whole task.
            e.printStackTrace();
            recordResult(false, source);
        }
    }

    /**
     * Creates missing parent folders and an empty target file, then copies; the non-short-circuit
     * & means the copy is attempted even when an earlier step returned false, and the result is
     * true only if every step succeeded.
     */
    private boolean copyFileWithDirs(Context context, @NonNull File source, @NonNull File dest) throws IOException {
        boolean result = true;
        if (!dest.getParentFile().exists()) {
            result = FileUtils.makeDirs(context, dest.getParentFile());
        }
        Logger.debug(TAG, "mkdirs=" + result);
        if (!dest.exists()) {
            result = result & FileUtils.createFile(context, dest);
        }
        Logger.debug(TAG, "mkfiles=" + result);
        result = FileUtils.copyFile(context, false, source, dest) & result;
        return result;
    }

    private void initLists() {
        sourceItems = new ArrayList<>();
        duplicateIndexes = new ArrayList<>();
        failedFiles = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // If the context has been collected, nothing is copied and the empty lists lead
        // onPostExecute to report completion with a count of 0.
        Context context = contextRef.get();
        if (context == null)
            return null;
        Logger.debug(TAG, "dstDir=" + destDir.getAbsolutePath());
        // check sufficient space
        noSpace = this.hasInsufficientSpace();
        // Overlap is found before duplicates because collectDuplicates leaves the overlap index
        // out, and counting runs after both so it skips exactly the indexes that copyItems skips.
        if (noSpace)
            return null;
        // collect overlaps
        overlapIndex = findOverlapIndex();
        // collect duplicates
        if (this.replaceMode == ReplaceMode.DO_NOT_REPLACE)
            collectDuplicates();
        else
            duplicateIndexes.clear();
        // calculate total files count for progress percentage
        countTotal();
        // copy items in the list
        copyItems(context);
        return null;
    }

    private void countTotal() {
        ArrayList<ConvertItem> list = new ArrayList<>();
        // bo ra nhung phan tu khong phai copy
        for (int i = 0; i < sourceItems.size(); i++) {
            ConvertItem item = sourceItems.get(i);
            boolean skipped = this.isSkipped(i);
            if (!skipped)
                list.add(item);
        }
        Logger.debug(TAG, "countTotalFiles 1=" + list.size());
        // This file count becomes the denominator of the progress percentage.
        totalCount = ItemStats.countFiles(list);
        Logger.debug(TAG, "countTotalFiles 2=" + totalCount);
    }

    @Override
    protected void onProgressUpdate(File... values) {
        if (values == null || values.length <= 0)
            return;
        File file = values[0];
        Logger.debug(TAG, "onProgressUpdate: file" + file.getName() + "_cnt=" + processedCount + "_tot=" + totalCount);
        // The clamp runs before the zero guard, e.g. processed 2 with total 0 becomes 0 of 1 and
        // shows 0%, while 3 of 4 shows 75%.
        if (this.processedCount > this.totalCount)
            this.processedCount = this.totalCount;
        if (this.totalCount <= 0)
            this.totalCount = 1;
        int percentage = 100 * this.processedCount / this.totalCount;
        String sPercentage = String.valueOf(percentage) + "%";
        // The listener receives the percentage and the file name on two lines, e.g.
        // "75%\nsong.mp3".
        String text = sPercentage + "\n" + file.getName();
        if (this.listener != null)
            this.listener.onProgress(text);
    }

    @Override
    protected void onPostExecute(Void result) {
        // onFinish fires first in every case, including the no-space case, which follows it with
        // onCancelled.
        if (this.listener != null)
            this.listener.onFinish();
        // insufficient storage space -> finish
        if (this.noSpace) {
            if (this.listener != null)
                this.listener.onCancelled();
            return;
        }
        // failures
        this.reportFailures();
        // duplicates
        this.reportDuplicates();
        // overlap
        this.reportOverlap();
        // completed
        this.reportCompletion();
    }

    private void reportFailures() {
        // failures
        if (failedFiles.size() <= 0)
            return;
        // The failed sources are formatted into one text block by FileUtils.
        String text = FileUtils.formatFileList(failedFiles);
        if (this.listener != null)
            this.listener.onFailures(text);
    }

    private void reportCompletion() {
        boolean ok = this.hasNoIssues();
        if (ok && this.listener != null)
            this.listener.onCompleted(totalCount);
    }

    /**
     * Lists duplicates in source order with running numbers, e.g. indexes 1 and 4 give "1. <label
     * of 1>\n2. <label of 4>\n" together with those two items.
     */
    private void reportDuplicates() {
        if (duplicateIndexes.size() <= 0)
            return;
        StringBuilder text = new StringBuilder();
        int count = 0;
        ArrayList<ConvertItem> duplicatedItems = new ArrayList<>();
        for (int i = 0; i < sourceItems.size(); i++) {
            boolean ok = duplicateIndexes.contains(i);
            if (!ok)
                continue;
            ConvertItem item = sourceItems.get(i);
            Logger.debug(TAG, "duplicated " + i + "_" + item.getPath());
            count++;
            text.append(count).append(". ").append(item.getLabel()).append("\n");
            duplicatedItems.add(item);
        }
        String dupMessage = text.toString();
        if (this.listener != null)
            this.listener.onDuplicates(dupMessage, duplicatedItems);
    }

    private void reportOverlap() {
        // Only the single overlapping item found earlier is reported.
        if (overlapIndex <= -1)
            return;
        ConvertItem item = sourceItems.get(overlapIndex);
        Logger.debug(TAG, "folder overlap " + overlapIndex + "_" + item.getPath());
        if (this.listener != null)
            this.listener.onOverlap(item);
    }

    /**
     * Any overlap, duplicate or failed file blocks onCompleted.
     */
    private boolean hasNoIssues() {
        // co loi thi khong dc cho pass
        return overlapIndex == -1 && duplicateIndexes.size() <= 0 && failedFiles.size() <= 0;
    }

    private void copyItems(Context context) {
        // bat dau them tep => file loi
        failedFiles.clear();
        // bat dau dem progress
        processedCount = 0;
        // Each item is copied from its path to destDir plus the item's label unless its index is
        // skipped.
        for (int i = 0; i < sourceItems.size(); i++) {
            boolean skipped = this.isSkipped(i);
            if (skipped)
                continue;
            ConvertItem item = sourceItems.get(i);
            // src
            File src = new File(item.getPath());
            // dst
            File dst = new File(destDir.getAbsolutePath() + File.separator + item.getLabel());
            Logger.trace(TAG, "copying.. " + i + "src_" + src.getAbsolutePath() + "_srcDir=" + src.isDirectory());
            Logger.trace(TAG, "copying.. " + i + "dst_" + dst.getAbsolutePath() + "_dstDir=" + dst.isDirectory());
            // A folder is recreated under destDir with the source folder's own name, whereas a
            // file is written under the item's label.
            if (src.isDirectory()) {
                copyRecursive(context, src.getAbsolutePath(),
                        dst.getParentFile().getAbsolutePath());
            } else {
                // This branch calls FileUtils.copyFile directly, without the folder and file
                // creation done in copyFileWithDirs.
                boolean ret = FileUtils.copyFile(context, false, src, dst);
                recordResult(ret, src);
                afterCopy(context, ret, src, dst);
            }
        }
    }

    private void afterCopy(Context context, boolean result, File src, File dst) {
        // When source and target are the same path, the source is never deleted, even after a
        // successful copy.
        if (src.equals(dst))
            return;
        if (result) // ok
            deleteSource(context, src);
    }

    /**
     * Only successes advance the counter and publish progress, so failed files never move the
     * percentage.
     */
    private void recordResult(boolean pass, File src) {
        if (pass) {// ok
            processedCount++;
            publishProgress(src);
        } else {// failed to copy
            failedFiles.add(src);
        }
    }

    /**
     * Deletes the source only when mode equals 18; the delete result is not checked.
     */
    private void deleteSource(Context context, File src) {
        // chi xoa khi la mode=cut
        if (this.mode == 18)
            FileUtils.deleteFile(context, src);
    }

    private boolean isSkipped(int i) {
        if (i == this.overlapIndex)   // co overlapped -> skip
            return true;
        if (this.duplicateIndexes.contains(i))
            return true;
        return false;
    }

    /**
     * Matches each label exactly against the names of entries directly inside destDir, stopping at
     * the first match; the overlap index is left out so that one item is not reported both ways.
     */
    private void collectDuplicates() {
        duplicateIndexes.clear();
        File[] destArray = destDir.listFiles();
        String filename;
        for (int i = 0; i < sourceItems.size(); i++) {
            //compare filenames
            filename = sourceItems.get(i).getLabel();
            // check dest dir for name match
            for (File file : destArray) {
                if (file.getName().equals(filename)) {
                    if (i != overlapIndex)
                        duplicateIndexes.add(i);
                    break;
                }
            }
        }
    }

    // kiem tra co chep vao chinh thu muc con cua no?
    private int findOverlapIndex() {
        // check each source record and test whether
        // it is subpath of destDir
        String absDest = destDir.getAbsolutePath();
        // Separators are appended before comparing, so a source folder /sd/music overlaps the
        // destination /sd/music or /sd/music/out but not /sd/musicbox; only directories are
        // tested, and the first hit is returned.
        for (int i = 0; i < sourceItems.size(); i++) {
            ConvertItem item = sourceItems.get(i);
            String srcFolder = item.getPath();    // phai la thu muc
            boolean dir = item.isDirectory();
            // test for over laps
            if (dir && (absDest + File.separator).startsWith(srcFolder + File.separator))
                return i;
        }
        return -1;
    }

    // ktra co du dung luong khong
    private boolean hasInsufficientSpace() {
        // destDir phai dc tao truoc khi usable
        long required = ItemStats.getTotalSize(sourceItems);
        // The comparison is strict, so usable space exactly equal to the required size is enough.
        return destDir.getUsableSpace() < required;
    }

    /**
     * Must be set before execution, because doInBackground reads it when choosing whether to
     * collect duplicates.
     */
    public FileCopyTask setReplaceMode(ReplaceMode flag) {
        this.replaceMode = flag;
        return this;
    }

    /**
     * Called on the main thread from onProgressUpdate and onPostExecute; a null listener silently
     * drops every report.
     */
    public FileCopyTask setListener(CopyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Every callback arrives on the main thread, through AsyncTask's progress and completion
     * hooks.
     */
    public interface CopyListener {
        void onFinish();

        void onCompleted(int totalCount);

        void onOverlap(ConvertItem item);

        void onProgress(String title);

        void onDuplicates(String dupMessage, ArrayList<ConvertItem> duplicatedItems);

        void onCancelled();

        void onFailures(String failures);
    }
}
