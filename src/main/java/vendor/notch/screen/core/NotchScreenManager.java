/*
 * Reports the top inset of the display cutout through one shared instance, choosing the API by
 * platform level. Below Android 9 it always gives 0.
 */
package vendor.notch.screen.core;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Reads the height of the screen's notch (display cutout).
 */
public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cutout's top inset in pixels, 0 without one.
     */
    public int getNotchHeight(Window window) {
        DisplayCutout cutout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the display reports its own cutout, so no attached view is needed.
            cutout = window.getWindowManager().getDefaultDisplay().getCutout();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            // On Android 9 the insets come from the decor view. These are null before the view is
            // attached, which leaves the height at 0.
            cutout = insets == null ? null : insets.getDisplayCutout();
        }
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
