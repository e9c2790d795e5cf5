package org.cocos2dx.javascript.dearbox.util;

import g.a.a.e_2;
import g.j.a.d.f_2;
import g.j.a.e.o_2;
import g.j.a.e.y;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.dearbox.http.Http;
import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadUtil {

    private static g.j.a.e.c_2 mConfig;
    private static FileUploadUtil instance;

    private FileUploadUtil() {

    }

    public static FileUploadUtil getInstance() {
        if (instance == null) {
            instance = new FileUploadUtil();
            init();
        }
        return instance;
    }

    private void getToken(UploadTokenCallback callback) {
        Http.get76Token(ServerUrl.getInstance().getBaseUrl() + "/api/v2/upload/video", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showNetEro();
                callback.uploadError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    e_2 data = g.a.a.a.c(responseData).s("data");
                    String token = data.x("token");
                    String host = data.x("host");
                    callback.onToken(token, host);
                } else {
                    ToastUtil.showNetEro();
                    callback.uploadError();
                }
            }
        });
    }


    // 上传配置
    private static void init() {
        mConfig = new g.j.a.e.c_2.b()
                .c(90)
                .c(true)
                .b(true)
                .b(3)
                .e(90)
                .a();
    }

    public void upload(File fileToUpload, OnUploadSuccess listener) {
        getToken(new UploadTokenCallback() {
            @Override
            public void onToken(String uploadToken, String host) {
                y uploadManager = new y(mConfig);
                uploadManager.a(fileToUpload, fileToUpload.getName(), uploadToken, new o_2() {
                    @Override
                    public void a(String key, f_2 info, JSONObject res) {
                        if (info.j()) {
                            try {
                                if (res.has("key")) {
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
