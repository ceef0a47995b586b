/*
 * Walks each item's path to count files and sum bytes, going into folders at any depth. Both walks
 * use a null listFiles result to tell a folder from anything else, so an empty folder adds
 * nothing.
 */
package syrivel.project.com.audioconvert.utils.filecopy;

import java.io.File;
import java.util.List;

/**
 * Counts and sizes of the items FileCopyTask copies, going through folders.
 */
public class ItemStats {

    public static int countFiles(List<ConvertItem> items) {
        int count = 0;
        for (ConvertItem item : items) {
            count += countFiles(new File(item.getPath()));
        }
        return count;
    }

    private static int countFiles(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // Null means not a listable folder; it counts 1 only for a regular file, so a missing
            // path counts 0.
            return file.isFile() ? 1 : 0;
        }
        int count = 0;
        for (File child : children) {
            count += countFiles(child);
        }
        return count;
    }

    // In bytes.
    public static long getTotalSize(List<ConvertItem> items) {
        long size = 0;
        for (ConvertItem item : items) {
            size += getSize(new File(item.getPath()));
        }
        return size;
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // File.length gives the file's bytes, or 0 for a path that does not exist.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
