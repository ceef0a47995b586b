/*
 * Robolectric tests of FileCopyTask, which copies or moves a list of ConvertItems into a
 * destination folder and reports through CopyListener. The run helper builds the task and records
 * each callback as a string, in order. Progress titles go to the separate progress field. It then
 * drives the main looper until "finish" arrives. Each test checks the recorded events, the
 * destination files and whether the sources remain: mode 0 leaves them, and mode 18 deletes them.
 */
package syrivel.project.com.audioconvert.utils.filecopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syrivel.project.com.audioconvert.TestDevice;
import syrivel.project.com.audioconvert.utils.filecopy.FileCopyTask.ReplaceMode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Cleared at the start of each run, so it holds the titles of the latest run only.
     */
    private final List<String> progress = new ArrayList<>();

    @Test
    public void copiesItemsUnderTheirLabelsAndMovesThemInMode18() throws IOException {
        File src = tmp.newFolder("src");
        // The source is named convert.tmp, but its label is song.mp3; the check below proves the
        // label names the destination file.
        File song = file(src, "convert.tmp", "song");
        File album = new File(src, "Album");
        file(album, "t.mp3", "track");
        ConvertItem songItem = new ConvertItem(song.getPath());
        songItem.setLabel("song.mp3");

        File copies = tmp.newFolder("copies");
        assertEquals(List.of("finish", "completed 2"),
                run(copies, 0, ReplaceMode.DO_NOT_REPLACE, songItem, item(album)));
        assertEquals("song", read(new File(copies, "song.mp3")));
        assertEquals("track", read(new File(copies, "Album/t.mp3")));
        assertTrue(song.exists() && new File(album, "t.mp3").exists());
        assertEquals(2, progress.size());
        // Each progress title is a percentage, a newline and the source file name (convert.tmp,
        // not the label); the last title is "100%".
        assertTrue(progress.get(0), progress.get(0).matches("\\d+%\nconvert\\.tmp"));
        assertEquals("100%\nt.mp3", progress.get(1));

        File moved = tmp.newFolder("moved");
        assertEquals(List.of("finish", "completed 2"),
                run(moved, 18, ReplaceMode.DO_NOT_REPLACE, songItem, item(album)));
        assertEquals("song", read(new File(moved, "song.mp3")));
        assertEquals("track", read(new File(moved, "Album/t.mp3")));
        // Moving deletes the moved file and also the source folder once its contents have been
        // moved.
        assertFalse(song.exists());
        assertFalse(album.exists());
    }

    @Test
    public void skipsDuplicatesAndAFolderCopiedIntoItself() throws IOException {
        File top = tmp.newFolder("Top");
        file(top, "x.mp3", "x");
        // dest lies inside Top, so copying Top into dest would copy a folder into itself; the task
        // reports it through onOverlap by label and skips it.
        File dest = new File(top, "sub");
        file(dest, "a.mp3", "old");
        file(dest, "c.mp3", "old");
        File other = tmp.newFolder("other");
        List<String> events = run(dest, 0, ReplaceMode.DO_NOT_REPLACE, item(top),
                item(file(other, "a.mp3", "new")), item(file(other, "b.mp3", "b")), item(file(other, "c.mp3", "new")));
        // onFinish is recorded first, and the summaries follow within the same looper pass. The
        // duplicate message numbers each name and ends with a newline; the trailing 2 is the size
        // of the duplicate list.
        assertEquals(List.of("finish", "duplicates 1. a.mp3\n2. c.mp3\n 2", "overlap Top"), events);
        // DO_NOT_REPLACE keeps old content in duplicates, while the new b.mp3 is still copied.
        assertEquals("old", read(new File(dest, "a.mp3")));
        assertEquals("b", read(new File(dest, "b.mp3")));
        assertFalse(new File(dest, "Top").exists());
        // only b.mp3 is counted
        assertEquals(List.of("100%\nb.mp3"), progress);
    }

    @Test
    public void replacesOldFilesAndKeepsTheSourceOfAFailedMove() throws IOException {
        File src = tmp.newFolder("src");
        File x = file(src, "x.mp3", "new");
        File album = new File(src, "Album");
        File a = file(album, "a.mp3", "a");
        File b = file(album, "b.mp3", "b");
        File dest = tmp.newFolder("dest");
        file(dest, "x.mp3", "old");
        // a folder where b.mp3 should go: its copy fails
        new File(dest, "Album/b.mp3").mkdirs();

        // In this run, a failure gives onFailures with the source's absolute path and no
        // onCompleted.
        assertEquals(List.of("finish", "failures 1. " + b.getAbsolutePath() + "\n"),
                run(dest, 18, ReplaceMode.REPLACE, item(x), item(album)));
        // REPLACE overwrites the old x.mp3 with the new one.
        assertEquals("new", read(new File(dest, "x.mp3")));
        assertEquals("a", read(new File(dest, "Album/a.mp3")));
        assertFalse(x.exists());
        assertFalse(a.exists());
        // The source whose copy failed is kept with its content, while the moved x.mp3 and a.mp3
        // are deleted.
        assertEquals("b", read(b));
    }

    @Test
    public void cancelsWhenTheItemsOutgrowTheFreeSpace() throws IOException {
        File dest = tmp.newFolder("dest");
        File clips = tmp.newFolder("Clips");
        File small = file(tmp.getRoot(), "small.mp3", "s");
        // sparse files, each fitting alone; both are duplicates, so a broken check writes nothing
        long size = dest.getUsableSpace() / 4 * 3;
        File big = sparse(new File(tmp.getRoot(), "big.wav"), size);
        sparse(new File(clips, "clip.wav"), size);
        file(dest, "big.wav", "");
        file(dest, "Clips", "");

        // A cancel with no progress titles shows that the space check runs before any item,
        // small.mp3 included, is written.
        assertEquals(List.of("finish", "cancelled"),
                run(dest, 18, ReplaceMode.DO_NOT_REPLACE, item(big), item(clips), item(small)));
        // dest still holds only its two placeholder files.
        assertEquals(2, dest.list().length);
        assertTrue(small.exists() && big.exists());
        assertTrue(progress.isEmpty());
    }

    private List<String> run(File dest, int mode, ReplaceMode replaceMode, ConvertItem... items) {
        List<String> events = new ArrayList<>();
        progress.clear();
        new FileCopyTask(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(items)),
                dest.getPath(), mode)
                .setReplaceMode(replaceMode)
                .setListener(new FileCopyTask.CopyListener() {
                    @Override
                    public void onFinish() {
                        events.add("finish");
                    }

                    @Override
                    public void onCompleted(int totalCount) {
                        events.add("completed " + totalCount);
                    }

                    @Override
                    public void onOverlap(ConvertItem item) {
                        events.add("overlap " + item.getLabel());
                    }

                    @Override
                    public void onProgress(String title) {
                        progress.add(title);
                    }

                    @Override
                    public void onDuplicates(String dupMessage, ArrayList<ConvertItem> duplicatedItems) {
                        events.add("duplicates " + dupMessage + " " + duplicatedItems.size());
                    }

                    @Override
                    public void onCancelled() {
                        events.add("cancelled");
                    }

                    @Override
                    public void onFailures(String failures) {
                        events.add("failures " + failures);
                    }
                })
                .execute();
        // Callbacks reach the listener only while the main looper runs, which waitFor does until
        // onFinish is recorded.
        TestDevice.waitFor(() -> events.contains("finish"));
        return events;
    }

    private static ConvertItem item(File file) {
        // Size and folder flag are read when the item is built; for the sparse files the size is
        // their full logical length.
        return new ConvertItem(file.getPath(), file.getName(), file.lastModified(), file.length(),
                file.isDirectory(), 0);
    }

    private static File file(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        // Files.write creates or truncates the file; empty text leaves a zero-byte file.
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    private static File sparse(File file, long size) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength extends the file without writing data, so on file systems that support it
            // the file takes little real space.
            raf.setLength(size);
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
