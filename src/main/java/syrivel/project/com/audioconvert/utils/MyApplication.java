/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach one. attachBaseContext installs MultiDex first. getTreeUri reads the saved "treeUri"
 * preference and falls back to null.
 */
package syrivel.project.com.audioconvert.utils;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {
    private static MyApplication instance;

    /**
     * This returns null if called before onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public static Context getContext() {
        return instance;
    }

    public static String getTreeUri() {
        return PreferenceStore.getInstance(getContext()).get("treeUri", String.class,  null);
    }
}
