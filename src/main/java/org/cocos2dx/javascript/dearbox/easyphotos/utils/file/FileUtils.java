package org.cocos2dx.javascript.dearbox.easyphotos.utils.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;

import org.cocos2dx.javascript.Capp;

public class FileUtils {

    /**
     * Mime type from the file name's extension; unknown extensions are sent as plain bytes.
     */
    public static String getMimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * The file behind a file uri or a MediaStore uri (its data column); null when there is none.
     */
    public static File getFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
        }
    }

    /**
     * A JPEG copy of the image in the cache folder, named with the time and index so uploads of one
     * post get distinct names; null when the file is missing or not an image.
     */
    public static File getTemporaryFile(File file, int index) {
        if (file == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        return saveJpeg(bitmap, new File(Capp.instance.getCacheDir(), "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg"));
    }

    /**
     * The first frame of a local video or of a video URL; null when it cannot be read.
     */
    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path, new HashMap<String, String>());
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG in the cache folder and hands the file on; null for no bitmap or
     * a failed write.
     */
    public static void compressImage(Context context, Bitmap bitmap, GetFileFromBitmapListener listener) {
        listener.getFile(bitmap == null ? null
                : saveJpeg(bitmap, new File(context.getCacheDir(), "COVER_" + System.currentTimeMillis() + ".jpg")));
    }

    private static File saveJpeg(Bitmap bitmap, File out) {
        try (FileOutputStream stream = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream) ? out : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface GetFileFromBitmapListener {
        void getFile(File file);
    }
}
