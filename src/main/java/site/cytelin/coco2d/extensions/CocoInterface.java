/*
 * Exposes static calls the script layer makes into the Android host: picking, saving and sharing
 * images, third-party login, permission checks and requests, back-key interception, analytics,
 * clipboard, links, vibration and a device id. Many calls first check that an activity is set and
 * return false, 0 or "unknown" when it is not. Work that is slow or bound to the UI finishes in an
 * SDK listener, a new thread or the UI thread, and its result reaches script through
 * CocoUtils.invokeJsMethod under the caller's callback name. Static state is shared across calls:
 * permission callbacks keyed by request code, and the back-key flag and callback, which
 * setBackEventBlocked writes and onBackPressed reads. Platform numbers from script map to share
 * SDK platforms by their index in PLATFORM_ARR.
 */
package site.cytelin.coco2d.extensions;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yalantis.ucrop.util.FileUtils;

import lib.json.core.CommandParams;
import lib.json.core.JsonConverter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vendor.notch.screen.core.NotchScreenManager;

import site.cytelin.coco2d.CocosPlusActivity;
import site.cytelin.coco2d.engine.PictureImageEngine;
import site.cytelin.coco2d.extension.R;
import site.cytelin.coco2d.extensions.location.LocationManager;
import site.cytelin.coco2d.extensions.push.PushWrapper;
import site.cytelin.coco2d.extensions.vip.page.VipCenterActivity;

/**
 * Bridge entry points for the script layer. Results go back by evaluating the named JS callback
 * with one argument, and every call goes through SolnevikCocoSDK.sContextInstance.
 */
public class CocoInterface {
    private static final String TAG = "CocoInterface";
    /**
     * Index order defines the platform numbers script passes, 0 to 5, matching the list in share's
     * javadoc; parse2ShareMedia is the only lookup into it.
     */
    final static SHARE_MEDIA[] PLATFORM_ARR = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
            , SHARE_MEDIA.MORE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    /**
     * Maps a permission request code to the script callback name; requestPermissionList adds
     * entries and onPermissionResult removes them when the result arrives.
     */
    private static HashMap<Integer, String> sPermissionCallbacks = new HashMap<>();

    /**
     * Set only by setBackEventBlocked and read by onBackPressed; an empty sBackCallback means back
     * presses can be consumed without notifying script.
     */
    private static boolean sBlockBackEvent = false;
    private static String sBackCallback = "";


    public static void S2N_OpenVIPCentre(String userId, String userToken, String authorization, String posId, String callbackFunctionId) {

        // The ids and tokens travel as intent extras, and the callback name goes under the
        // "closeVIPCentreCall" key, so the code that reads it in the VIP activity must use that
        // key.
        Intent intent = new Intent(SolnevikCocoSDK.sContextInstance, VipCenterActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("authorization", authorization);
        intent.putExtra("userToken", userToken);
        intent.putExtra("posId", posId);
        intent.putExtra("closeVIPCentreCall", callbackFunctionId);
        SolnevikCocoSDK.sContextInstance.startActivity(intent);

    }

    /**
     * 请求照片库
     *
     * @param callbackFunctionId js 回调函数 id
     * @param showCamera        是否显示拍照按钮
     * @param enableCrop        是否裁剪
     * @param minQuality        裁剪输出质量
     * @param width             宽度
     * @param height            高度
     */
    public static void chooseImage(String callbackFunctionId, boolean showCamera, boolean enableCrop, int minQuality, int width, int height) {
        // respData is shared by both listener paths and filled only once the picker finishes:
        // success sends statu 1 with path and base64 data, while cancel or an empty result sends
        // statu -1 alone.
        CommandParams respData = new CommandParams();
        PictureSelector.create(SolnevikCocoSDK.sContextInstance)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(PictureImageEngine.create())
                .theme(R.style.picture_default_style)// 主题样式设置
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isWeChatStyle(true)
                .isCamera(showCamera)// 是否显示拍照按钮
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(minQuality)// 裁剪输出质量
                .isGif(false)// 是否显示gif图片
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(false)// 是否可预览视频
                .isEnablePreviewAudio(false) // 是否可播放音频
                .isEnableCrop(enableCrop)// 是否裁剪
                .cropImageWideHigh(width, height)// 裁剪宽、高(可选项。如果设置了图片的宽高比则自己的宽高会无效)
                .withAspectRatio(width, height)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .isCompress(true)// 是否压缩
                .compressFocusAlpha(true)// 压缩时是否开启透明通道
                .synOrAsy(true)//同步或异步压缩
                .isReturnEmpty(true)// 裁剪压缩自己配置 与压缩同步回调
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && enableCrop(false);有效
                .setLanguage(0)// 设置语言，默认中文(0),英文(1),西班牙(8),法语(6),巴西(10),日语(9),韩语(7),泰语(12)
                .isAutomaticTitleRecyclerTop(true)// 多图选择时，滑动列表是否自动滚动顶部
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(final List<LocalMedia> result) {
                        // An empty result list is handled as a cancel, so script gets statu -1
                        // instead of the get(0) below failing.
                        if (result.isEmpty()) {
                            onCancel();
                            return;
                        }
                        // Base64-encoding a full image can be slow, so it runs on a new thread;
                        // invokeJsMethod then moves the script call onto the GL thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LocalMedia localMedia = result.get(0);
                                // The compressed path is read because compression is switched on
                                // above; a path that cannot be decoded gives an empty data string
                                // from imageToBase64, with statu still 1.
                                String path = localMedia.getCompressPath();
                                String base64 = CocoUtils.imageToBase64(path);
                                respData.put("statu", 1);
                                respData.put("path", path);
                                respData.put("data", base64);
                                CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callbackFunctionId, respData);
                            }
                        }).start();

                    }

                    @Override
                    public void onCancel() {
                        respData.put("statu", -1);
                        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callbackFunctionId, respData);
                    }
                });
    }

    /**
     * 获取刘海高度，无界面时返回 0
     */
    public static int getNotchHeight() {
        if (SolnevikCocoSDK.sContextInstance != null) {
            // The window is only reachable through the activity, which is why the null check comes
            // first.
            return NotchScreenManager.getInstance().getNotchHeight(SolnevikCocoSDK.sContextInstance.getWindow());
        }
        return 0;
    }

    /**
     * 跳转到系统权限设置页（通常在用户拒绝权限后主动询问用户是否要启动 系统设置修改权限）
     */
    public static void gotoSysPermissionPage() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package-scheme URI selects this app's own details page in system settings; any
            // failure to start it is only printed, so script gets no signal either way.
            Uri uri = Uri.fromParts("package", SolnevikCocoSDK.sContextInstance.getPackageName(), null);
            intent.setData(uri);
            SolnevikCocoSDK.sContextInstance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否拥有权限
     *
     * @param permission 权限名称
     * @return 是否有权限
     */
    public static boolean hasPermission(String permission) {
        if (SolnevikCocoSDK.sContextInstance == null) {
            return false;
        }
        // True only for PERMISSION_GRANTED; no activity also gives false, so false does not prove
        // a denial.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(SolnevikCocoSDK.sContextInstance, permission);
    }

    /**
     * 在 Activity 是 CocosPlusActivity 时调用系统默认返回
     */
    public static void invokeSystemBack() {
        // For any other activity type the call does nothing, so the back press is simply dropped.
        if (SolnevikCocoSDK.sContextInstance instanceof CocosPlusActivity) {
            ((CocosPlusActivity) SolnevikCocoSDK.sContextInstance).superBackPressed();
        }
    }

    /**
     * 是否是平台授权
     *
     * @param platform 第三方平台
     * @return 第三方平台sdk authorize是否已经授权
     */
    public static boolean isAuthorize(int platform) {
        CocoUtils.log("isAuthorize() called with: platform = [" + platform + "]");
        // An out-of-range platform number maps to null and gives false, as does a missing
        // activity; for example platform 6 is past the six-entry table.
        SHARE_MEDIA share_media = parse2ShareMedia(platform);
        if (share_media != null && SolnevikCocoSDK.sContextInstance != null) {
            UMShareAPI umShareAPI = UMShareAPI.get(SolnevikCocoSDK.sContextInstance);
            return umShareAPI.isAuthorize(SolnevikCocoSDK.sContextInstance, share_media);
        }
        return false;
    }

    public static boolean isInstall(int platform) {
        CocoUtils.log("isInstall() called with: platform = [" + platform + "]");
        // Same guard as isAuthorize: an unknown platform number or no activity gives false without
        // asking the share SDK.
        SHARE_MEDIA share_media = parse2ShareMedia(platform);
        if (share_media != null && SolnevikCocoSDK.sContextInstance != null) {
            UMShareAPI umShareAPI = UMShareAPI.get(SolnevikCocoSDK.sContextInstance);
            return umShareAPI.isInstall(SolnevikCocoSDK.sContextInstance, share_media);
        }
        return false;
    }

    public static boolean isSupport(int platform) {
        CocoUtils.log("isSupport() called with: platform = [" + platform + "]");
        // Same guard again; only a known platform with an activity set reaches the SDK check.
        SHARE_MEDIA share_media = parse2ShareMedia(platform);
        if (share_media != null && SolnevikCocoSDK.sContextInstance != null) {
            UMShareAPI umShareAPI = UMShareAPI.get(SolnevikCocoSDK.sContextInstance);
            return umShareAPI.isSupport(SolnevikCocoSDK.sContextInstance, share_media);
        }
        return false;
    }

    /**
     * 已经被拒绝 用户点击了 禁止再次询问 之后返回false
     *
     * @param permission 需要检查的权限
     * @return 是否永远拒绝显示询问框
     */
    public static boolean isPermissionNeverAsked(String permission) {
        if (SolnevikCocoSDK.sContextInstance == null) {
            return false;
        }
        // Returns the system rationale flag as is: true after an earlier denial without never-ask,
        // false before the first request and after never-ask was chosen, and false when no
        // activity is set.
        return ActivityCompat.shouldShowRequestPermissionRationale(SolnevikCocoSDK.sContextInstance, permission);
    }

    /**
     * @param callbackId 回调方法
     */
    public static void location(String callbackId) {
        try {
            // Any Throwable from the location request becomes a status 0 reply; with no activity
            // there is nowhere to send it, so nothing is sent.
            LocationManager.getInstance().location(callbackId);
        } catch (Throwable throwable) {
            if (SolnevikCocoSDK.sContextInstance == null) {
                return;
            }
            CommandParams respData = new CommandParams();
            respData.put("status", 0);
            CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callbackId, respData);
        }


    }

    public static boolean login(final int platform, final String callback) {
        CocoUtils.log("login() called with: platform = [" + platform + "], callback = [" + callback + "]");
        if (SolnevikCocoSDK.sContextInstance == null) {
            return false;
        }
        // The config asks the SDK to authorize before fetching user info and is applied on every
        // call, before the request starts.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(SolnevikCocoSDK.sContextInstance).setShareConfig(config);
        final SHARE_MEDIA share_media = parse2ShareMedia(platform);
        if (share_media != null && SolnevikCocoSDK.sContextInstance != null) {
            // getPlatformInfo starts on the UI thread; true is returned as soon as that is queued,
            // not when login ends, and the outcome arrives only through the callback.
            SolnevikCocoSDK.sContextInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UMShareAPI.get(SolnevikCocoSDK.sContextInstance).getPlatformInfo(SolnevikCocoSDK.sContextInstance, share_media, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                            // Success forwards the SDK's user-info map unchanged, so script sees
                            // whatever keys the platform returns.
                            CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callback, map);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                            // Errors and cancels share one shape: _state holds the action code as
                            // text and _error holds the message, or "cancel", so script tells them
                            // apart by _error.
                            Map<String, String> err = new HashMap<>();
                            err.put("_state", String.valueOf(action));
                            err.put("_error", throwable.getMessage());
                            CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callback, err);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int action) {
                            Map<String, String> err = new HashMap<>();
                            err.put("_state", String.valueOf(action));
                            err.put("_error", "cancel");
                            CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callback, err);
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }


    /**
     * 考贝到用户空间
     *
     * @param path     图片路径
     * @param callback 回调
     * @return 返回json 字符串 为了解决 跨线程通信问题，建议使用回调
     */
    public static String moveToUserPhotoDir(final String path, final String callback) {
        // With no callback, the copy runs on the calling thread and its JSON text is returned;
        // with a callback it runs on a new thread, "" returns at once, and the JSON string goes to
        // the callback.
        if (TextUtils.isEmpty(callback)) {
            return savePhotoImpl(path).toString();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                InvokeResponse invokeResponse = savePhotoImpl(path);
                CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callback, invokeResponse.toString());
            }
        }).start();
        return "";

    }

    public static boolean nativeCopy(String str) {
        if (SolnevikCocoSDK.sContextInstance == null) {
            return false;
        }
        CocoUtils.log("nativeCopy() called with: str = [" + str + "]");
        try {
            ClipboardManager mClipboardManager = (ClipboardManager) SolnevikCocoSDK.sContextInstance.getSystemService(Context.CLIPBOARD_SERVICE);
            // Any exception while reaching the clipboard service or setting the clip gives false
            // instead of propagating to script.
            ClipData mClipData = ClipData.newPlainText("text", str);
            mClipboardManager.setPrimaryClip(mClipData);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    public static boolean onBackPressed() {
        // While blocking is on, the back key belongs to script: the callback receives true, and
        // returning true tells the activity the event is consumed. Blocking with an empty callback
        // still consumes the key but notifies nobody.
        if (sBlockBackEvent && !TextUtils.isEmpty(sBackCallback)) {
            CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, sBackCallback, sBlockBackEvent);
        }
        return sBlockBackEvent;
    }


    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove makes each registered callback fire at most once per request; a result for a code
        // with no registration is dropped.
        String callback = sPermissionCallbacks.remove(requestCode);
        if (!TextUtils.isEmpty(callback)) {
            HashMap<String, Object> response = new HashMap<>();
            // permissions and grants stay parallel arrays in the JSON, so grants[i] is the outcome
            // for permissions[i].
            response.put("permissions", permissions);
            response.put("grants", grantResults);
            CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, callback, response);
        }
    }

    public static boolean openLink(String link) {
        if (SolnevikCocoSDK.sContextInstance == null) {
            return false;
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Any failure to start the viewer, such as no app able to handle the URI, gives false.
            intent.setData(Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SolnevikCocoSDK.sContextInstance.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static SHARE_MEDIA parse2ShareMedia(int platform) {
        // Maps by index: 0 gives WEIXIN, 3 gives QQ, 5 gives SINA; negative numbers or 6 and up
        // give null, which every caller treats as unsupported.
        if (platform < 0 || platform >= PLATFORM_ARR.length) {
            return null;
        }
        return PLATFORM_ARR[platform];
    }

    public static void reportEvent(String eventId, String param) {
        // Same as reportUmEvent, with param used as the event label.
        reportUmEvent(eventId, param);
    }

    public static void reportUmEvent(String eventName, String eventLabel) {
        Log.i("um_report", "eventName:" + eventName + "\teventLabel:" + eventLabel);
        // A null or empty label sends the event without one.
        if (TextUtils.isEmpty(eventLabel)) {
            MobclickAgent.onEvent(SolnevikCocoSDK.sContextInstance, eventName);
        } else {
            MobclickAgent.onEvent(SolnevikCocoSDK.sContextInstance, eventName, eventLabel);
        }
    }

    public static void reportUmEventObject(String eventName, String eventMap) {
        Log.i("um_report", "eventName:" + eventName + "\teventMap:" + eventMap);
        // An empty string or the literal "{}" sends a plain event; anything else is parsed as JSON
        // into an attribute map, so {"level":"3"} becomes one attribute.
        if (TextUtils.isEmpty(eventMap) || TextUtils.equals("{}", eventMap)) {
            MobclickAgent.onEvent(SolnevikCocoSDK.sContextInstance, eventName);
        } else {
            Map map = JsonConverter.parse(eventMap);
            MobclickAgent.onEventObject(SolnevikCocoSDK.sContextInstance, eventName, map);
        }
    }

    /**
     * 请求权限列表
     *
     * @param permission  权限名称数组
     * @param requestCode 请求码
     * @param invokeFunc  回调JS
     */
    public static void requestPermissionList(String permission, int requestCode, String invokeFunc) {
        if (SolnevikCocoSDK.sContextInstance == null) {
            return;
        }
        // The callback is stored before the request so onPermissionResult can find it, and reusing
        // a request code replaces the earlier callback. The names are split on commas without
        // trimming, so "a, b" yields " b" with a leading space.
        sPermissionCallbacks.put(requestCode, invokeFunc);
        // requestPermissions exists on activities from M; below that no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = permission.split(",");
            SolnevikCocoSDK.sContextInstance.requestPermissions(permissions, requestCode);
        }

    }

    private static InvokeResponse savePhotoImpl(String path) {
        final File file = new File(path);
        // A path that is not a readable regular file gives the generic error, while missing write
        // permission gives code -2, so script can tell the two apart.
        if (!file.isFile() || !file.exists() || !file.canRead()) {
            return InvokeResponse.error("文件不能访问", null);
        }

        boolean accept = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(SolnevikCocoSDK.sContextInstance, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!accept) {
            return InvokeResponse.error(-2, "权限被拒绝", null);
        }
        File dcim;
        //小米机型保存到 DCIM/Camera
        if (Build.BRAND.equals("Xiaomi")) {
            dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        } else {
            dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        }
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
        // The copy keeps the source file name, so /x/a.png lands as DCIM/a.png and replaces any
        // file of that name.
        final File dest = new File(dcim, file.getName());
        try {
            // On Q and up an unwritable directory switches to MediaStore insertion; otherwise the
            // copy is tried and any exception becomes the "save failed" error.
            if (!dcim.canWrite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return savePhotoUp29(file);
            }
            FileUtils.copyFile(file.getAbsolutePath(), dest.getAbsolutePath());
            // 最后通知图库更新
            if (SolnevikCocoSDK.sContextInstance != null) {
                // The scanner broadcast makes the gallery index the new file; without an activity
                // it is skipped, but success is still returned.
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(dest));
                SolnevikCocoSDK.sContextInstance.sendBroadcast(intent);
            }
            return InvokeResponse.success("保存成功", null);
        } catch (Throwable throwable) {
            return InvokeResponse.error("保存失败", null);
        }
    }

    private static InvokeResponse savePhotoUp29(File file) {

        // Instead of copying bytes, this creates a MediaStore image row named after the source and
        // re-encodes the decoded bitmap as PNG into it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // Above P the row gets DCIM as its relative path; otherwise an absolute path is put in the
        // DATA column.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATA, Environment.getExternalStorageDirectory().getPath() + Environment.DIRECTORY_DCIM + file.getName());
        }
        ContentResolver resolver = SolnevikCocoSDK.sContextInstance.getContentResolver();
        // insert returns null when the row cannot be made, which falls through to the final error.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            OutputStream outputStream = null;
            try {
                // decodeFile returns null for a file that is no image; the exception that follows
                // is caught, and its message is returned as error data.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                outputStream = resolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                return InvokeResponse.success("保存成功", null);
            } catch (Throwable throwable) {
                return InvokeResponse.error("保存失败", throwable.getMessage());
            } finally {
                // The finally close also covers a failure between opening the stream and the
                // explicit close above.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {

                    }
                }
            }
        }
        return InvokeResponse.error("保存失败", null);
    }


    /**
     * 设置拦截系统返回键 回调
     *
     * @param block        是否内部拦截
     * @param backCallback 返回设置回调
     */
    public static void setBackEventBlocked(boolean block, String backCallback) {
        // Both values stay until the next call; passing false turns interception off whatever
        // callback is given.
        CocoInterface.sBlockBackEvent = block;
        CocoInterface.sBackCallback = backCallback;
    }


    /**
     * 消息推送标签设置
     *
     * @param tag 推送的标签
     */
    public static void setPushTag(final String tag) {
        PushWrapper.setPushTag(tag, true);
    }

    /**
     * @param callback 截屏回调
     */
    public static void setScreenshotCallback(String callback) {
        // Only logs the name; no screenshot listener is registered here.
        CocoUtils.log("setScreenshotCallback() called with: callback = [" + callback + "]");
    }

    /**
     * @param title       标题
     * @param content     内容
     * @param imagePath   图片路径
     * @param url         连接地址
     * @param platform    平台号 0 wx 1 wx_circle 2 more 3 qq 4 qzone 5 sina
     * @param shareResult 分享回调
     * @return 是否发起了分享
     */
    public static boolean share(final String title, final String content, final String imagePath, final String url, final int platform, final String shareResult) {
        CocoUtils.log("share() called with: title = [" + title + "], content = [" + content + "], imagePath = [" + imagePath + "], url = [" + url + "], platform = [" + platform + "], callback = [" + shareResult + "]");
        SHARE_MEDIA share_media = parse2ShareMedia(platform);
        // An unknown platform or no activity returns false before any callback is sent.
        if (share_media == null || SolnevikCocoSDK.sContextInstance == null) {
            return false;
        }
        // respData is reused by every share callback and always carries platform; state is 0 when
        // started, 1 when done, -1 on error and -2 on cancel, and an error text is added only on
        // failure paths.
        final CommandParams respData = new CommandParams();
        respData.put("platform", platform);
        UMImage image = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // Paths starting with http go to the SDK as remote images, with no thumbnail built
            // here; anything else is read as a local file.
            if (imagePath.startsWith("http")) {
                image = new UMImage(SolnevikCocoSDK.sContextInstance, imagePath);
            } else {
                File file = new File(imagePath);
                if (!file.exists()) {
                    respData.put("state", -1);
                    respData.put("error", "文件没找到");
                    CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, shareResult, respData);
                    return false;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    // A file that is no image is reported the same way.
                    respData.put("state", -1);
                    respData.put("error", "图片读取失败");
                    CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, shareResult, respData);
                    return false;
                }
                image = new UMImage(SolnevikCocoSDK.sContextInstance, bitmap);
                // The thumbnail is 200 px wide and keeps the aspect ratio: a 1000x500 image gives
                // newH = 200 / 1000 * 500 = 100.
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int newW = 200;
                int newH = (int) (newW / ((float) w) * h);
                Bitmap scaleImg = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
                image.setThumb(new UMImage(SolnevikCocoSDK.sContextInstance, scaleImg));
            }
        }

        ShareAction shareAction = new ShareAction(SolnevikCocoSDK.sContextInstance).setPlatform(share_media);
        // A non-empty url shares a web card with title, description and the image as thumbnail;
        // otherwise title, content and the image, which may be null, are sent directly.
        if (!TextUtils.isEmpty(url)) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(content);
            if (image != null) {
                web.setThumb(image);
            }
            shareAction.withMedia(web);
        } else {
            shareAction.withText(title).withSubject(content).withMedia(image);
        }
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                respData.put("state", 0);
                CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, shareResult, respData);
                Log.d(TAG, "onStart() called with: share_media = [" + share_media + "]");

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                respData.put("state", 1);
                Log.d(TAG, "onResult() called with: share_media = [" + share_media + "]");
                CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, shareResult, respData);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                respData.put("state", -1);
                respData.put("error", throwable.getMessage());
                CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, shareResult, respData);
                Log.d(TAG, "onError() called with: share_media = [" + share_media + "], throwable = [" + throwable + "]");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                respData.put("state", -2);
                CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, shareResult, respData);
                Log.d(TAG, "onCancel() called with: share_media = [" + share_media + "]");
            }
        });
        // true only means the share was launched; start, result, error and cancel all arrive
        // through the listener, so script may get several callbacks for one share.
        shareAction.share();
        return true;
    }


    public static String uuid() {
        CocoUtils.log("uuid() called");
        if (SolnevikCocoSDK.sContextInstance == null) {
            return "unknown";
        }
        // Returns the device's ANDROID_ID setting.
        return Settings.Secure.getString(SolnevikCocoSDK.sContextInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 进行震动
     *
     * @param millis 震动时长
     */
    public static void vibrate(final int millis) {
        if (SolnevikCocoSDK.sContextInstance == null) {
            return;
        }

        // Nothing happens without an activity; otherwise the vibrator service is fetched on every
        // call.
        Vibrator vibrator = (Vibrator) SolnevikCocoSDK.sContextInstance.getSystemService(Context.VIBRATOR_SERVICE);
        // millis is the duration in milliseconds.
        vibrator.vibrate(millis);
    }
}
