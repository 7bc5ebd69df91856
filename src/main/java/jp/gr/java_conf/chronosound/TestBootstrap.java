/*
 * Application subclass that registers the Android Bootstrap default icon sets once, when the
 * process starts, before any activity is created.
 */
package jp.gr.java_conf.chronosound;

import android.app.Application;

import com.beardedhen.androidbootstrap.TypefaceProvider;

public class TestBootstrap extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        TypefaceProvider.registerDefaultIconSets();
    }
}
