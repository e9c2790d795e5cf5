/*
 * Throttles clicks app-wide: isClickAllowed returns true only when more than 3000 ms have passed
 * since the previous call, and every call, allowed or not, resets that time.
 */
package org.cocos2dx.javascript.dearbox.util;

/**
 * 防抖
 */

public class NoFastClickUtils {
    private static long lastClickTime;
    private static long spaceTime = 3000L;

    /**
     * 距上次点击超过间隔时间时返回 true
     */
    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        boolean allowed = currentTime - lastClickTime > spaceTime;
        lastClickTime = currentTime;
        return allowed;
    }
}
