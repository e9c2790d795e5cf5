/*
 * Stand-in for UMeng share's image (com.umeng.socialize.media.UMImage, not served): a web image
 * or a bitmap, with an optional thumbnail; toString tells what a platform would be handed.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String url;
    private final Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "image(" + (url != null ? url : bitmap.getWidth() + "x" + bitmap.getHeight())
                + (thumb != null ? " thumb " + thumb : "") + ")";
    }
}
