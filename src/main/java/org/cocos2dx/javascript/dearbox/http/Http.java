/*
 * Static helpers that send requests with OkHttp and hand each result to a Callback asynchronously.
 * The POST helpers and getUploadToken add a request_at header with the current time and a sign
 * header holding MD5Util's hash of that same string. getRequestBody builds a multipart body from
 * file paths for the POST helpers, and file2Base64 turns a file into a one-line Base64 string.
 */
package org.cocos2dx.javascript.dearbox.http;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.dearbox.easyphotos.utils.file.FileUtils;
import org.cocos2dx.javascript.dearbox.util.MD5Util;
import org.cocos2dx.javascript.dearbox.util.TimeUtil;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class Http {
    /**
     * Each call builds a fresh client; enqueue returns at once, and OkHttp runs the callback on
     * one of its own threads, not the caller's.
     */
    public static void sendOkHttpGetRequest(String address, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(address).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Adds one part per path, all under the form name image, each with the MIME type FileUtils
     * reports. No type is set, so OkHttp sends multipart/mixed, and an empty list makes build()
     * throw because a multipart body needs at least one part.
     */
    public static RequestBody getRequestBody(ArrayList<String> pathList) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        String contentType;
        for (int i = 0; i < pathList.size(); i++) {
            File file = new File(pathList.get(i));
            contentType = FileUtils.getMimeType(file);
            builder.addFormDataPart("image", file.getName(),
                    RequestBody.create(MediaType.parse(contentType), file));
        }
        return builder.build();
    }

    public static void sendOkHttpPostRequest(String address, RequestBody requestBody, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // Read once so that request_at and sign come from the same string; two separate clock
        // reads could land in different seconds.
        String requestAt = TimeUtil.getYearMonthDayHour(TimeUtil.YEAR_MONTH_DAY_HOUR);
        Request request = new Request.Builder()
                .url(address)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("request_at", requestAt)
                .addHeader("sign", MD5Util.getMd5CodeByString(requestAt))
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void sendOkHttpPostVideoRequest(String address, RequestBody requestBody, Callback callback) {
        // Hour-long connect, read and write timeouts leave room for large video uploads.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.HOURS)
                .readTimeout(1, TimeUnit.HOURS)
                .writeTimeout(1, TimeUnit.HOURS)
                .build();

        String requestAt = TimeUtil.getYearMonthDayHour(TimeUtil.YEAR_MONTH_DAY_HOUR);
        Request request = new Request.Builder()
                .url(address)
                .post(requestBody)
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("request_at", requestAt)
                .addHeader("sign", MD5Util.getMd5CodeByString(requestAt))
                .build();
        client.newCall(request).enqueue(callback);
    }


    public static void getUploadToken(String address, Callback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        String requestAt = TimeUtil.getYearMonthDayHour(TimeUtil.YEAR_MONTH_DAY_HOUR);
        Request request = new Request.Builder()
                .url(address)
                .post(Util.EMPTY_REQUEST)
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("request_at", requestAt)
                .addHeader("sign", MD5Util.getMd5CodeByString(requestAt))
                .build();
        client.newCall(request).enqueue(callback);
    }


    public static String file2Base64(File imgFile) {
        if (imgFile == null) {
            return null;
        }
        String imgData = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgFile);
            // Reads the file in one call into a buffer sized by available(), and NO_WRAP keeps the
            // Base64 output on one line. An I/O error is printed and null is returned.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            imgData = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgData;
    }
}
