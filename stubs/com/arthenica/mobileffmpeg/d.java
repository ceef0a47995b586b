// Stand-in for FFmpeg for Android (not served here): runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class d {
    private static Process running;
    private static Process cancelled;

    // Runs ffmpeg with these arguments in the calling thread. Returns its exit code, or 255 when
    // cancelled. The output goes to Config.m(); each progress line also goes to Config's callback.
    public static int a(String[] args) {
        String[] command = new String[args.length + 1];
        command[0] = "ffmpeg";
        System.arraycopy(args, 0, command, 1, args.length);
        StringBuilder log = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectErrorStream(true)
                    .start();
            synchronized (d.class) {
                running = process;
            }
            // ffmpeg ends its progress lines with '\r', the others with '\n'.
            Reader reader = new InputStreamReader(process.getInputStream());
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    addLine(log, line.toString());
                    line.setLength(0);
                }
            }
            if (line.length() > 0) {
                addLine(log, line.toString());
            }
            int code = process.waitFor();
            synchronized (d.class) {
                if (running == process) {
                    running = null;
                }
                return cancelled == process ? 255 : code;
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            Config.log = log.toString();
        }
    }

    private static void addLine(StringBuilder log, String line) {
        log.append(line).append('\n');
        g callback = Config.callback;
        if (callback != null && line.contains("time=")) {
            callback.apply(new h(line));
        }
    }

    // Cancels the running command; its a(String[]) then returns 255.
    public static synchronized void a() {
        if (running != null) {
            cancelled = running;
            // Through the handle, so the output stays open and is read to its end.
            running.toHandle().destroy();
        }
    }
}
