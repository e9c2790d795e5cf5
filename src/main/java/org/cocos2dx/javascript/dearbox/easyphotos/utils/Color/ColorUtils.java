/*
 * Classifies a packed RGB colour as near-white (grey above 200) or near-black (grey below 50).
 */
package org.cocos2dx.javascript.dearbox.easyphotos.utils.Color;

public class ColorUtils {
    public static boolean isWhiteColor(int color) {
        return toGrey(color) > 200;
    }
    public static boolean isBlackColor(int color) {
        return toGrey(color) < 50;
    }
    // Weighted grey level of an RGB colour, in the range 0..255
    public static int toGrey(int rgb) {
        int blue = rgb & 0xFF;
        int green = (rgb & 0xFF00) >> 8;
        int red = (rgb & 0xFF0000) >> 16;
        // Weights sum to 128, so the shift divides by 128; 0xFFFFFF gives 255.
        return (red * 38 + green * 75 + blue * 15) >> 7;
    }
}
