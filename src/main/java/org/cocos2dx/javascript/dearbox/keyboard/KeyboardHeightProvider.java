/*
 * Registers itself as a global layout listener on the decor view. On each layout pass it measures
 * how far the visible frame's bottom sits above the root view's bottom. It reports only changes,
 * along with the current orientation.
 */
package org.cocos2dx.javascript.dearbox.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window between start() and close() and tells the observer the soft
 * keyboard's height (the part of the window it covers) whenever that changes.
 */
public class KeyboardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View decorView;
    private final Activity activity;
    private KeyboardHeightObserver observer;
    private int lastHeight = -1;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
        this.decorView = activity.getWindow().getDecorView();
    }

    public void start() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void close() {
        observer = null;
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        // For example, a 2000px root with a visible bottom of 1200 gives 800; the result is
        // clamped at 0 if the frame reaches past the root.
        int height = Math.max(0, decorView.getRootView().getHeight() - visible.bottom);
        // lastHeight starts at -1, so the first measurement is always reported. While no observer
        // is set it stays unchanged, so a pending change still reaches an observer set later.
        if (height != lastHeight && observer != null) {
            lastHeight = height;
            observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}
