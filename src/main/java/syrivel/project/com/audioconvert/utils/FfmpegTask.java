package syrivel.project.com.audioconvert.utils;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

public class FfmpegTask extends AsyncTask {
    private final String[] arguments;
    private final com.arthenica.mobileffmpeg.a.e callback;

    @Override
    protected Object doInBackground(Object[] objArr) {
        return runFfmpeg((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onFinished((Integer) obj);
    }

    public FfmpegTask(String[] strArr, com.arthenica.mobileffmpeg.a.e eVar) {
        this.arguments = strArr;
        this.callback = eVar;
    }

    // Runs the arguments given to the constructor; the parameters are ignored.
    protected Integer runFfmpeg(String... strArr) {
        return com.arthenica.mobileffmpeg.d.a(this.arguments);
    }

    protected void onFinished(Integer num) {
        com.arthenica.mobileffmpeg.a.e eVar = this.callback;
        if (eVar != null) {
            eVar.apply(num, Config.m());
        }
    }
}
