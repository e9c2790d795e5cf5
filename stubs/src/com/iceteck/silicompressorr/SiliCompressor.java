/*
 * Stand-in for SiliCompressor's video compressor (not served), with the names its callers use. It does not
 * transcode: it copies the video behind the uri to the output path and reports that path. When the video
 * cannot be read it reports a cancel first, so the caller falls back to the original file.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class SiliCompressor {

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** Runs on the caller's thread: start, the copy, then the output path. */
    public void compressVideo(Context context, Uri uri, String outputPath, CompressListener listener) throws URISyntaxException {
        listener.start();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCancel();
        }
        listener.onComplete(outputPath);
    }

    public interface CompressListener {
        void start();

        void onComplete(String path);

        void onCancel();
    }
}
