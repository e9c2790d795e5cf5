/*
 * Small UI helpers: dp to pixel conversion, screen size from the application's display metrics,
 * showing and hiding the soft keyboard, a keyboard-open check from the visible window frame, and
 * re-applying immersive full-screen flags to the game activity. No method keeps state.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.cocos2dx.javascript.Capp;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Sizes, the soft keyboard and the game screen's system bars.
 */
public class Utils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28, where plain truncation gives 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        return Capp.instance.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Capp.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static void openSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeSoftInput(Context context) {
        // Only an Activity has a window whose decor view gives the token to hide for; any other
        // context returns without hiding anything.
        if (!(context instanceof Activity)) {
            return;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
    }

    /**
     * True when the keyboard covers more than a quarter of the activity's window.
     */
    public static boolean isSoftKeyboardOpen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getRootView().getHeight();
        // The gap between the root view's bottom and the visible frame's bottom counts as
        // keyboard. With a 2000 px root, a visible bottom of 1200 leaves 800 > 500, so true. A 100
        // px gap gives false.
        return height - visible.bottom > height / 4;
    }

    /**
     * Hides the navigation bar of the game screen again, as the game runs full screen.
     */
    public static void hideVirtualButton() {
        Context context = Cocos2dxActivity.getContext();
        // getContext may hand back a non-Activity context, which has no window to flag.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
