/*
 * Stand-in for GSYVideoPlayer's GSYVideoType (the media renderer is not served): it keeps the decoder
 * choice; the stand-in player decodes nothing either way.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static boolean sMediaCodec;

    public static void enableMediaCodec() {
        sMediaCodec = true;
    }

    public static boolean isMediaCodec() {
        return sMediaCodec;
    }
}
