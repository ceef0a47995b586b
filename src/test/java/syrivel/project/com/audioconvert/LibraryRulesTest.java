/*
 * Checks, without any UI, three rules: which characters MediaUtils refuses in file names, how
 * StorageUtils turns storage-access tree URIs into folder paths, and which files StorageUtils
 * counts as being on an SD card.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.StorageUtils;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void fileNamesRefuseCharactersAFileSystemCannotHold() {
        // Spaces, dashes, underscores, brackets and accented letters are all allowed.
        assertFalse(MediaUtils.containsSpecialCharacter("My song-1_final (live) é"));
        for (String bad : new String[]{"a\\b", "a/b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b", "a\nb"}) {
            assertTrue(bad, MediaUtils.containsSpecialCharacter(bad));
        }
    }

    @Test
    public void documentTreeUrisMapToFolderPaths() {
        String tree = "content://com.android.externalstorage.documents/tree/";
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The "primary" volume maps to the external storage directory. The encoded %3A separates
        // the volume from the path, and %2F is a nested slash.
        assertEquals(storage + "/Music", StorageUtils.getPathFromUri(Uri.parse(tree + "primary%3AMusic")));
        assertEquals(storage + "/Music/Rock", StorageUtils.getPathFromUri(Uri.parse(tree + "primary%3AMusic%2FRock")));
        // Any other volume id is placed under /storage/<id>.
        assertEquals("/storage/1A2B-3C4D/Audio", StorageUtils.getPathFromUri(Uri.parse(tree + "1A2B-3C4D%3AAudio")));
        // A volume with an empty path maps to "/".
        assertEquals("/", StorageUtils.getPathFromUri(Uri.parse(tree + "1A2B-3C4D%3A")));
        assertNull(StorageUtils.getPathFromUri(null));
    }

    @Test
    public void onlyFilesOutsideThePrimaryStorageAreOnTheSdCard() {
        File storage = Environment.getExternalStorageDirectory();
        assertFalse(StorageUtils.isOnSdCard(new File(storage, "Music/a.mp3")));
        assertFalse(StorageUtils.isOnSdCard(storage));
        assertTrue(StorageUtils.isOnSdCard(new File("/storage/1A2B-3C4D/Music/a.mp3")));
        // A path that only shares the primary storage's prefix, such as that path with "2" added,
        // still counts as the SD card.
        assertTrue(StorageUtils.isOnSdCard(new File(storage.getPath() + "2/a.mp3")));
    }
}
