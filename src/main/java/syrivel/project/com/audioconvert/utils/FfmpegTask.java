/*
 * Runs a mobile-ffmpeg command on an AsyncTask background thread. When it finishes, the integer
 * return code and the value of Config.m() are passed to the callback on the main thread.
 */
package syrivel.project.com.audioconvert.utils;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

public class FfmpegTask extends AsyncTask {
    private final String[] arguments;
    private final com.arthenica.mobileffmpeg.a.e callback;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs execute to be given a String array. Its contents are passed on but not
        // used.
        return runFfmpeg((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onFinished((Integer) result);
    }

    public FfmpegTask(String[] arguments, com.arthenica.mobileffmpeg.a.e callback) {
        this.arguments = arguments;
        this.callback = callback;
    }

    // Runs the arguments given to the constructor; the parameters are ignored.
    protected Integer runFfmpeg(String... params) {
        return com.arthenica.mobileffmpeg.d.a(this.arguments);
    }

    /**
     * A null callback means the result is dropped silently.
     */
    protected void onFinished(Integer returnCode) {
        if (callback != null) {
            callback.apply(returnCode, Config.m());
        }
    }
}
