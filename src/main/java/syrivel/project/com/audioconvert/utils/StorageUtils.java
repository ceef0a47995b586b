package syrivel.project.com.audioconvert.utils;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

public class StorageUtils {

    /**
     * The folder path of a document-tree uri from ACTION_OPEN_DOCUMENT_TREE, e.g.
     * ".../tree/primary%3AMusic" gives "<external storage>/Music" and ".../tree/1A2B-3C4D%3AMusic"
     * gives "/storage/1A2B-3C4D/Music". A volume root gives "/", a null uri null.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] parts = DocumentsContract.getTreeDocumentId(uri).split(":", 2);
        if (parts.length < 2 || parts[1].isEmpty()) {
            return "/";
        }
        String volume = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + parts[0];
        return volume + "/" + parts[1];
    }

    // Not on the primary external storage.
    public static boolean isOnSdCard(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        return !(path.equals(root) || path.startsWith(root + "/"));
    }

    // A folder the app cannot write to.
    public static boolean isRestricted(File folder) {
        return !(folder.isDirectory() && folder.canWrite());
    }
}
