/*
 * Gives a view a press effect next to its click listener: alpha drops to 0.6 on touch down and
 * returns to 1 on up or cancel.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.view.MotionEvent;
import android.view.View;

public class ClickUtil {
    public static void setOnClick(View view, View.OnClickListener listener) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha((float) 0.6);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha((float) 1);
                    break;
            }
            // Returning false leaves the touch unconsumed, so the click listener still fires.
            return false;
        });
        view.setOnClickListener(listener);
    }
}
