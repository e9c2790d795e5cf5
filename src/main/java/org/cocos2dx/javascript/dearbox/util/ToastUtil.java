/*
 * Shows short toasts by posting each request to the main looper, so `show` can be called from any
 * thread; `showNetError` is `show` with one fixed message.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.cocos2dx.javascript.Capp;

/**
 * Short toasts, shown on the main looper whatever thread asks.
 */
public class ToastUtil {

    public static void show(final String text) {
        // A new Handler is made on each call, so `show` returns before the toast appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Capp.instance, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showNetError() {
        show("网络错误，请稍后重试");
    }
}
