package org.cocos2dx.javascript;

import android.app.Application;

import site.cytelin.coco2d.extensions.push.PushWrapper;

/**
 * The application: the process-wide context for the caches.
 */
public class Capp extends Application {
    public static Capp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PushWrapper.init(this);
    }
}
