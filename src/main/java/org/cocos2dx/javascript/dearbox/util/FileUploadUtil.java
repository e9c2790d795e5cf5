/*
 * Uploads one file with the Qiniu SDK in two asynchronous steps. upload first asks the app server
 * for an upload token and a host through Http.getUploadToken. It then puts the file to storage
 * under its file name and reports host plus the returned key as the file's URL through
 * OnUploadSuccess. The Qiniu Configuration is one static object, which init builds when
 * getInstance first runs and which is adjusted before each upload.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.dearbox.http.Http;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadUtil {

    private static Configuration mConfig;
    private static FileUploadUtil instance;

    private FileUploadUtil() {

    }

    /**
     * Not synchronized; init runs only with the first instance, so mConfig stays null until
     * getInstance has been called.
     */
    public static FileUploadUtil getInstance() {
        if (instance == null) {
            instance = new FileUploadUtil();
            init();
        }
        return instance;
    }

    private void getToken(UploadTokenCallback callback) {
        Http.getUploadToken(ServerUrl.getInstance().getBaseUrl() + "/api/v2/upload/video", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showNetError();
                callback.uploadError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The token and host are read from the data object of the JSON reply, and a
                    // reply without data counts as a failure.
                    String responseData = response.body().string();
                    com.alibaba.fastjson.JSONObject data = JSON.parseObject(responseData).getJSONObject("data");
                    if (data == null) {
                        ToastUtil.showNetError();
                        callback.uploadError();
                        return;
                    }
                    String token = data.getString("token");
                    String host = data.getString("host");
                    callback.onToken(token, host);
                } else {
                    // The body is not read on this path, so the response is closed here.
                    response.close();
                    ToastUtil.showNetError();
                    callback.uploadError();
                }
            }
        });
    }


    // 上传配置
    private static void init() {
        // 90-second connect and response timeouts, with up to three retries, for the storage
        // upload.
        mConfig = new Configuration.Builder()
                .connectTimeout(90)
                .retryMax(3)
                .responseTimeout(90)
                .build();
    }

    public void upload(File fileToUpload, OnUploadSuccess listener) {
        getToken(new UploadTokenCallback() {
            @Override
            public void onToken(String uploadToken, String host) {
                // The upload host is the app server's (ServerUrl), over https only when its address is https.
                Uri server = Uri.parse(ServerUrl.getInstance().getBaseUrl());
                // The authority keeps any port, so a base URL with a host and a port yields that
                // host:port as the single upload host.
                mConfig.zone = new FixedZone(new String[]{server.getAuthority()});
                mConfig.useHttps = "https".equals(server.getScheme());
                UploadManager uploadManager = new UploadManager(mConfig);
                // The file name is the storage key, and the null last argument means no extra
                // upload options.
                uploadManager.put(fileToUpload, fileToUpload.getName(), uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            try {
                                if (res.has("key")) {
                                    // For example, host h and key a.mp4 give h/a.mp4.
                                    String url = host + "/" + res.getString("key");
                                    listener.uploadSuccess(url);
                                } else {
                                    listener.uploadError();
                                    ToastUtil.show("上传失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.uploadError();
                            }
                        } else {
                            // A failed upload status reports an error without a toast.
                            listener.uploadError();
                        }
                    }
                }, null);
            }

            @Override
            public void uploadError() {
                listener.uploadError();
            }
        });
    }


    public interface OnUploadSuccess {
        void uploadSuccess(String url);

        void uploadError();
    }


    private interface UploadTokenCallback {
        void onToken(String token, String host);

        void uploadError();
    }
}
