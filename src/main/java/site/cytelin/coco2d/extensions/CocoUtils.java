/*
 * Helper functions the bridge relies on: calling a named script function with one argument on the
 * GL thread, reading and caching JSON assets, encoding images as base64 data URIs, looking up the
 * channel, and logging. Once setHostDebug runs, script calls are only logged and never evaluated.
 */
package site.cytelin.coco2d.extensions;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import lib.channel.reader.util.ChannelUtils;
import lib.json.core.CommandParams;
import lib.json.core.JsonConverter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CocoUtils {
    public static boolean DEBUG;
    private static final String TAG = "CocoUtils";
    private static boolean sHostDebug = false;

    private static HashMap<String, CommandParams> sAssetJsonCache = new HashMap<>();

    public static String getChannelData(Context context) {
        return ChannelUtils.getChannel(context.getApplicationContext());
    }

    public static CommandParams getJson(Context context, String fileName) {
        // Cached by file name; a miss or an empty cached entry rereads the asset. Lines are joined
        // without newlines, and a read error clears the text, so an empty string is parsed and
        // cached.
        CommandParams params = sAssetJsonCache.get(fileName);
        if (params == null || params.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            //得到资源中的asm目录
            AssetManager assetManager = context.getAssets();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        assetManager.open(fileName)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                stringBuilder.delete(0, stringBuilder.length());
            }
            sAssetJsonCache.put(fileName, JsonConverter.parse(stringBuilder.toString().trim()));
        }
        return sAssetJsonCache.get(fileName);
    }

    public static String imageToBase64(String path) {
        try {
            // Re-encodes as JPEG at quality 100 whatever the source format, and adds a data URI
            // header; any failure, including a path that does not decode, gives "".
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            //如果图片操作成功则返回拼接后的字符串
            return "data:image/jpg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void invokeJsMethod(Context context, final String method, final Object args) {
        // In host debug the call is only logged with its JSON arguments and never reaches script.
        if (sHostDebug) {
            Log.d(TAG, "invokeJsMethod() called with: context = [" + context + "], method = [" + method + "], args = [" + JsonConverter.toJson(args) + "]");
            return;
        }
        // Only a Cocos2dxActivity can post to the GL thread; with any other context the call is
        // dropped without notice.
        if (context instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) (context)).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder sb = new StringBuilder(method);
                    sb.append("(");
                    // Strings are escaped into a quoted literal, so a"b becomes cb("a\"b"); boxed
                    // numbers go in as they are, like cb(5); everything else, booleans included,
                    // is written as JSON.
                    if (args instanceof String) {
                        sb.append("\"");
                        // 转义后作为 JS 字符串字面量传入
                        sb.append(args.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                                .replace("\n", "\\n").replace("\r", "\\r"));
                        sb.append("\"");
                    } else if (args instanceof Float || args instanceof Integer || args instanceof Long || args instanceof Double) {
                        sb.append(args);
                    } else {
                        sb.append(JsonConverter.toJson(args));
                    }
                    sb.append(")");
                    CocoUtils.log("invoke script:" + sb);
                    Cocos2dxJavascriptJavaBridge.evalString(sb.toString());
                }
            });
        }

    }

    public static void log(String message, Object... objects) {
        // Appends the varargs after a semicolon, so log("x") prints "x;[]".
        Log.d(TAG, message + ";" + Arrays.toString(objects));
    }


    public static void setHostDebug() {
        // Nothing in this class turns the flag off again, and it also switches on the analytics
        // SDK's logging.
        sHostDebug = true;
        UMConfigure.setLogEnabled(true);

    }
}
