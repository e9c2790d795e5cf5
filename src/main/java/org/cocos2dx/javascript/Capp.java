package org.cocos2dx.javascript;

import android.app.Application;

/**
 * The application: the process-wide context for the caches.
 */
public class Capp extends Application {
    public static Capp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
