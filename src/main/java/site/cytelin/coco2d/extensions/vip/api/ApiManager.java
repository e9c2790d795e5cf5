/*
 * Fetches VIP data and creates orders over HTTP, using endpoint URLs built by IceBoxApi and the
 * shared client from HttpClientProvider. getVipInfo runs three blocking GETs on a fresh thread,
 * checks each JSON envelope for status 200 and a data field, and merges the results into one
 * VipProductModel. createOrder posts a JSON body asynchronously through OkHttp's queue. Both
 * methods report results on the main thread through the Activity they hold.
 */
package site.cytelin.coco2d.extensions.vip.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import lib.json.core.CommandParams;
import lib.json.core.JsonConverter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.solnevik.util.DeviceIds;
import site.cytelin.coco2d.common.HttpClientProvider;
import site.cytelin.coco2d.extensions.vip.api.model.VipProductModel;

/**
 * 接口请求
 */
public class ApiManager {

    /**
     * This Activity is used to post callbacks to its main thread and to read the device id for
     * orders.
     */
    private Activity activity;
    private static ApiManager instance;

    public ApiManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first caller's Activity is kept for the life of the instance, and later arguments are
     * ignored. The constructor is public, so separately built instances with their own Activity
     * are also possible.
     */
    public static synchronized ApiManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ApiManager(activity);
        }
        return instance;
    }

    /**
     * 接口回调
     * @param <T>
     */
    public interface ApiCallback<T> {
        /**
         * 成功
         */
        void onSuccess(T data);

        /**
         * 失败
         * @param code
         * @param message
         */
        void onError(int code, String message);
    }

    /**
     * 使用Activity的runOnUiThread回调到主线程
     * @param callback
     * @param <T>
     */
    private <T> void callbackErrorToMainThread(ApiCallback callback, int code, String message) {
        // Sends errors to the main thread so callbacks can touch views directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    /**
     * 获取会员产品信息
     * @param callback
     */
    public void getVipInfo(String token, ApiCallback<VipProductModel> callback) {
        if (callback == null) new Throwable("callback can not be null");
        // A new thread is needed because execute() blocks, and Android forbids network calls on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = HttpClientProvider.getClient();
                //获取会员特权
                Request privilege = new Request.Builder()
                        .url(IceBoxApi.getInstance().getMemberPrivilege())
                        .get()
                        .build();
                //获取会员产品信息
                HttpUrl httpUrl = HttpUrl.parse(IceBoxApi.getInstance().getProductsInfo());
                // HttpUrl.parse returns null for a malformed base URL. The resulting
                // NullPointerException is caught below and reported through onError.
                HttpUrl url = httpUrl.newBuilder().addQueryParameter("Cid", "Example_Android").build();
                Request productsInfo = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                //获取用户会员信息
                Request userVipInfo = new Request.Builder()
                        .url(IceBoxApi.getInstance().getUserMember())
                        .addHeader("Authorization", token)
                        .get()
                        .build();
                // The three calls run one after another. Any exception, such as an IOException
                // from execute or a null body, goes to the single catch.
                try {
                    Response privilegeResponse = client.newCall(privilege).execute();
                    Response productsInfoResponse = client.newCall(productsInfo).execute();
                    Response userVipInfoResponse = client.newCall(userVipInfo).execute();
                    CommandParams userVipCmdParams = JsonConverter.parse(userVipInfoResponse.body().string());
                    CommandParams cmdParams = JsonConverter.parse(privilegeResponse.body().string());
                    CommandParams productCmdParams = JsonConverter.parse(productsInfoResponse.body().string());
                    // If any body is not parseable into parameters, the error is reported as -1,
                    // before any status is examined.
                    if (userVipCmdParams == null || cmdParams == null || productCmdParams == null) {
                        callbackErrorToMainThread(callback, -1, "网络错误");
                        return;
                    }
                    // Envelopes are checked in the order user info, then privileges, then
                    // products, and only the first failure is reported, with the server's own
                    // status and msg. For example, a user status of 401 yields onError(401, msg)
                    // even when the other two succeeded.
                    if (userVipCmdParams.getIntValue("status") != 200 || !userVipCmdParams.containsKey("data")) {
                        callbackErrorToMainThread(callback, userVipCmdParams.getIntValue("status"), userVipCmdParams.getString("msg"));
                        return;
                    }
                    if (cmdParams.getIntValue("status") != 200 || !cmdParams.containsKey("data")) {
                        callbackErrorToMainThread(callback, cmdParams.getIntValue("status"), cmdParams.getString("msg"));
                        return;
                    }
                    if (productCmdParams.getIntValue("status") != 200 || !productCmdParams.containsKey("data")) {
                        callbackErrorToMainThread(callback, productCmdParams.getIntValue("status"), productCmdParams.getString("msg"));
                        return;
                    }
                    String privilegeJson = cmdParams.getString("data");
                    String productsInfoJson = productCmdParams.getString("data");
                    String userVipInfoJson = userVipCmdParams.getString("data");
                    // Combines the three data payloads into one model. A missing piece is rejected
                    // just below with a generic -1 error.
                    VipProductModel data = VipProductModel.create(privilegeJson, productsInfoJson, userVipInfoJson);
                    if (data.products == null || data.privileges == null || data.userVipInfo == null) {
                        callbackErrorToMainThread(callback, -1, "网络错误");
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // e.getMessage() can be null, so onError may receive a null message.
                    callbackErrorToMainThread(callback, -1, e.getMessage());
                }
            }
        }).start();

    }

    /**
     * 创建订单，获取订单参数
     * @param token
     * @param callback
     */
    public void createOrder(String token, String posId, String productId, ApiCallback<CommandParams> callback) {
        if (callback == null) new Throwable("callback can not be null");
        // Runs on the caller's thread, but enqueue moves the network work onto OkHttp's dispatcher
        // threads, so the callbacks below arrive off the main thread.
        OkHttpClient httpClient = HttpClientProvider.getClient();
        CommandParams orderParams = new CommandParams();
        orderParams.put("deviceId", DeviceIds.getDeviceId(activity));
        orderParams.put("goodsId", productId); //商品id
        orderParams.put("posId", posId);
        // Sends the device id, goods id and position id as a UTF-8 JSON body, with the same
        // Authorization token scheme as getVipInfo.
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderParams.toJsonString());
        Request request = new Request.Builder()
                .url(IceBoxApi.getInstance().addOrder())
                .addHeader("Authorization", token)
                .post(jsonRequestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callbackErrorToMainThread(callback, -1, e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                CommandParams cmdParams = JsonConverter.parse(response.body().string());
                // Success needs a parsed body, status 200 and a non-null data entry. Unlike
                // getVipInfo, every failure here reports -1 with a fixed message, and the server's
                // status is not forwarded.
                if (cmdParams != null && cmdParams.getIntValue("status") == 200 && cmdParams.containsKey("data") && cmdParams.get("data") != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hands over only the nested data object, which carries the order
                            // parameters.
                            callback.onSuccess(cmdParams.getParams("data"));
                        }
                    });
                } else {
                    callbackErrorToMainThread(callback, -1, "网络错误");
                }
            }
        });
    }

}
