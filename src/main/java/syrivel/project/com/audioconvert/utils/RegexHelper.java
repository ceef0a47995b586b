/*
 * Extracts text from command output with regular expressions. Each method returns an empty string
 * when nothing matches, never null.
 */
package syrivel.project.com.audioconvert.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {

    public static String findAudioCodec(String output) {
        Matcher matcher = Pattern.compile("Audio: ([\\w]+)").matcher(output);
        if (matcher.find()) {
            // group(0) is the whole match, so the prefix is kept. For "Audio: aac, 44100 Hz" the
            // result is "Audio: aac".
            return String.valueOf(matcher.group(0));
        }
        return "";
    }


    public static String findSampleRate(String output) {
        // The result keeps the leading space and the unit, for example " 44100 Hz".
        Matcher matcher = Pattern.compile(" ([\\d]+) Hz").matcher(output);
        if (matcher.find()) {
            return String.valueOf(matcher.group(0));
        }
        return "";
    }

    /**
     * The pattern is compiled on every call, and an invalid pattern throws PatternSyntaxException.
     */
    public static String findFirstMatch(String output, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(output);
        if (matcher.find()) {
            return String.valueOf(matcher.group(0));
        }
        return "";
    }

    public static String findLastMatch(String output, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(output);
        String lastMatch = "";
        // Each find resumes after the previous match, so overlapping matches are skipped and only
        // the final one is kept.
        while (matcher.find()) {
            lastMatch = matcher.group();
        }
        return lastMatch;
    }

    // Returns the second match, or the only one when there is just one.
    public static String findSecondMatch(String ffmpegOutput, String regex) {
        List<String> matches = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(ffmpegOutput);

        while (matcher.find()) {
            matches.add(matcher.group());
        }
        // For example, with matches "a", "b" and "c" this returns "b".
        if (matches.size() == 0) {
            return "";
        }else if (matches.size() >= 2) {
            return matches.get(1);
        } else {
            return matches.get(0);
        }
    }
}
