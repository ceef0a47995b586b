package syrivel.project.com.audioconvert.utils.filecopy;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File operations for FileCopyTask. Each returns whether it succeeded.
 */
public class FileUtils {

    public static boolean makeDirs(Context context, File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(Context context, File file) {
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    // Copies src into dst, appending to dst when append is set and replacing it otherwise.
    public static boolean copyFile(Context context, boolean append, File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst, append)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Deletes a file, or a folder once empty: a moved folder's files are deleted one by one
    // before it, and one that failed to copy keeps its folder.
    public static boolean deleteFile(Context context, File file) {
        return file.delete();
    }

    // "1. path\n2. path\n..."
    public static String formatFileList(List<File> files) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            text.append(i + 1).append(". ").append(files.get(i).getAbsolutePath()).append("\n");
        }
        return text.toString();
    }
}
