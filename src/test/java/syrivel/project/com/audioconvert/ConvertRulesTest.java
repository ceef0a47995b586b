/*
 * Checks how the app reads FFmpeg's console output and which FFmpeg command the convert screen
 * hands to ConvertService. The first test probes generated clips through
 * ConvertService.executeConvert, then checks the RegexHelper finders and the MediaUtils stream and
 * progress parsers against that log. The second test opens the convert screen for a song and then
 * a video, changes the range, format and bitrate, and compares the command carried in the started
 * service's Intent. The UI is driven with the helpers from ConvertJobsTest, and convert() swaps
 * the generated output name for OUT so the expected strings stay fixed.
 */
package syrivel.project.com.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syrivel.project.com.audioconvert.ConvertJobsTest.choose;
import static syrivel.project.com.audioconvert.ConvertJobsTest.drag;
import static syrivel.project.com.audioconvert.ConvertJobsTest.opened;
import static syrivel.project.com.audioconvert.ConvertJobsTest.tap;
import static syrivel.project.com.audioconvert.ConvertJobsTest.view;

import android.content.Intent;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syrivel.project.com.audioconvert.custom.RangeSeekBar;
import syrivel.project.com.audioconvert.model.Data;
import syrivel.project.com.audioconvert.service.ConvertService;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.utils.RegexHelper;
import syrivel.project.com.audioconvert.view.activity.MainActivity;
import syrivel.project.com.audioconvert.view.convert.AudioListFragment;
import syrivel.project.com.audioconvert.view.convert.ConvertFragment;
import syrivel.project.com.audioconvert.view.convert.VideoFragment;
import syrivel.project.com.audioconvert.view.video.VideoTimelineView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConvertRulesTest {

    @Test
    public void ffmpegLogParsing() {
        File clip = TestDevice.video("clip.mp4", 3, true);
        String log = probeLog(clip);
        // The probe prints one bit rate per stream. The test takes the first line as the video
        // stream and the second as the audio, and integer-divides by 1000 to match the whole kb/s
        // the log shows.
        String[] kbps = TestDevice.probe(clip, "stream=bit_rate").split("\n");
        String videoKbps = Long.parseLong(kbps[0].trim()) / 1000 + " kb/s";
        String audioKbps = Long.parseLong(kbps[1].trim()) / 1000 + " kb/s";

        // The finders return the whole match, literal text included, not just the group: "Video:
        // mpeg4", not "mpeg4".
        assertEquals("Video: mpeg4", RegexHelper.findFirstMatch(log, "Video: ([\\w]+)"));
        assertEquals(", 160x120", RegexHelper.findFirstMatch(log, ", ([\\d]+)x([\\d]+)"));
        assertEquals("kb/s, 10 fps", RegexHelper.findFirstMatch(log, "kb/s, ([\\d]+) fps"));
        // The second "kb/s" occurrence is expected to be the video stream's rate, so the first
        // must come earlier in the log.
        assertEquals(videoKbps, RegexHelper.findSecondMatch(log, "([\\w]+) kb/s"));
        assertEquals(", " + audioKbps, RegexHelper.findLastMatch(log, ", ([\\w]+) kb/s"));
        assertEquals("Audio: aac", RegexHelper.findAudioCodec(log));
        assertEquals("Hz, mono,", RegexHelper.findFirstMatch(log, "Hz, ([\\w]+),"));
        assertEquals("fps", RegexHelper.findSecondMatch(log, "fps"));
        // When nothing matches, each of the three finders returns an empty string rather than
        // null.
        assertEquals("", RegexHelper.findSecondMatch(log, "h263"));
        assertEquals("", RegexHelper.findFirstMatch(log, "h263"));
        assertEquals("", RegexHelper.findLastMatch(log, "h263"));
        String stream = MediaUtils.findStreamInfo(log);
        // The audio stream description runs from the codec name to the audio bit rate followed by
        // "(default)".
        assertTrue(stream, stream.startsWith("aac (LC)") && stream.endsWith(audioKbps + " (default)"));
        // A clip made without an audio track gives an empty stream description.
        assertEquals("", MediaUtils.findStreamInfo(probeLog(TestDevice.video("silent.mp4", 3, false))));

        String stats = null;
        // Decoding into the null muxer prints progress lines separated by carriage returns, so the
        // split takes both \r and \n, and the loop keeps the last line that holds "time=".
        for (String line : TestDevice.run("ffmpeg", "-i", clip.getPath(), "-f", "null", "-").split("[\r\n]")) {
            stats = line.contains("time=") ? line : stats;
        }
        // With 0 as the second argument, the parsed time stays near the 3-second clip length. With
        // 2, the result is exactly 2.0. A time of N/A gives 0 even when 5 is passed.
        assertEquals(3.0, MediaUtils.parseProgressSeconds(stats, 0), 0.05);
        assertEquals(2.0, MediaUtils.parseProgressSeconds(stats, 2), 0);
        // Worked number: 01:02:03.50 is 3600 + 120 + 3 + 0.5 = 3723.5 seconds.
        assertEquals(3723.5, MediaUtils.parseProgressSeconds("size=1kB time=01:02:03.50 bitrate=1", 0), 0);
        assertEquals(0, MediaUtils.parseProgressSeconds("size=N/A time=N/A", 5), 0);
    }

    @Test
    public void commandsPerSourceAndFormat() {
        File song = TestDevice.audio("song.mp3", 8);
        File clip = TestDevice.video("clip.mp4", 10, true);
        MainActivity main = TestDevice.startApp();
        File music = ConvertJobsTest.chooseMusicFolder(main);
        tap(main, AudioListFragment.class, 0);
        ConvertFragment f = opened(main);
        String in = "-i " + song + " -ss ";
        String tags = " -metadata title=Tone -metadata album=Album -metadata artist=Tester " + music + "/OUT";

        // By default the command starts at 0, keeps the whole 8-second song, and encodes at 128k
        // and 44100 Hz as MP3.
        assertEquals(in + "0 -t 8 -b:a 128k -ar 44100" + tags + ".mp3", convert(f));
        RangeSeekBar bar = view(f, R.id.range_seek_bar);
        // The seek bar works in milliseconds. The expected command shows both ends truncated to
        // whole seconds: 1500 gives 1 and 4999 gives 4, so -t 3.
        bar.setSelectedMinValue(1500);
        bar.setSelectedMaxValue(4999);
        choose(f, R.id.spin_format, "M4A");
        choose(f, R.id.spin_bitrate, "256kbps");
        assertEquals(in + "1 -t 3 -b:a 256k -ar 44100" + tags + ".m4a", convert(f));
        choose(f, R.id.spin_format, "WAV");
        // Switching to WAV puts 128k in the command, even though 256kbps was picked before.
        assertEquals(in + "1 -t 3 -b:a 128k -ar 44100" + tags + ".wav", convert(f));
        choose(f, R.id.spin_format, "AAC");
        choose(f, R.id.spin_bitrate, "160kbps");
        assertEquals(in + "1 -t 3 -b:a 160k -ar 44100" + tags + ".aac", convert(f));
        // A 1000–2999 selection is refused: convert() returns null because no service starts, and
        // the time_fail toast shows.
        bar.setSelectedMinValue(1000);
        bar.setSelectedMaxValue(2999);
        assertNull(convert(f));
        assertEquals(main.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());

        // Back leaves the song's convert screen so the first video can be opened from the video
        // tab.
        main.onBackPressed();
        tap(main, VideoFragment.class, 0);
        f = opened(main);
        in = "-i " + clip + " -ss 0 -t 10 ";
        tags = " -metadata title=clip.mp4 -metadata album=Album -metadata artist=Tester " + music + "/OUT";
        // The default video output copies the audio stream into .aac without re-encoding and drops
        // the metadata. Picking AAC explicitly re-encodes at 128k instead.
        assertEquals(in + "-acodec copy -map_metadata -1" + tags + ".aac", convert(f));
        choose(f, R.id.spin_format, "AAC");
        assertEquals(in + "-b:a 128k" + tags + ".aac", convert(f));
        choose(f, R.id.spin_format, "M4A");
        // M4A and MP3 from a video select only the audio streams with -map 0:a.
        assertEquals(in + "-map 0:a -ar 44100 -b:a 128k" + tags + ".m4a", convert(f));
        choose(f, R.id.spin_format, "MP3");
        choose(f, R.id.spin_bitrate, "192kbps");
        VideoTimelineView timeline = view(f, R.id.video_timeline);
        float left = timeline.getPaddingLeft();
        float width = timeline.getWidth() - left - timeline.getPaddingRight();
        // The left handle is dragged from the padded edge to 30% of the track and the right handle
        // from the far end to 70%. On the 10-second clip that gives -ss 3 -t 4.
        drag(timeline, left, left + 0.3f * width);
        drag(timeline, left + width, left + 0.7f * width);
        assertEquals("-i " + clip + " -ss 3 -t 4 -map 0:a -ar 44100 -b:a 192k" + tags + ".mp3", convert(f));
    }

    /** FFmpeg's "-i" output as the app gets it when probing a tapped file. */
    private static String probeLog(File file) {
        // The one-element array lets the callback lambda store the output. waitFor then polls
        // until the callback has run.
        String[] log = new String[1];
        ConvertService.executeConvert((code, output) -> log[0] = output, new String[]{"-i", file.getPath()});
        TestDevice.waitFor(() -> log[0] != null);
        return log[0];
    }

    /** Taps Convert; the command handed to ConvertService, its output named OUT, or null when none started. */
    private static String convert(ConvertFragment f) {
        // Clears old toasts so a toast from an earlier tap cannot satisfy a later assertion.
        ShadowToast.reset();
        view(f, R.id.convert).performClick();
        TestDevice.idle();
        // Each started service is taken from Robolectric's queue once, so a tap that starts
        // nothing leaves null here.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start == null) {
            return null;
        }
        Data data = start.getParcelableExtra("DATA");
        String out = data.getOutputPath();
        // Output files are named with an AC_ prefix. The path without its extension is replaced by
        // the folder plus /OUT, so the extension stays in the compared command.
        assertTrue(out, new File(out).getName().startsWith("AC_"));
        return String.join(" ", data.getCommand()).replace(out.substring(0, out.lastIndexOf('.')),
                new File(out).getParent() + "/OUT");
    }
}
