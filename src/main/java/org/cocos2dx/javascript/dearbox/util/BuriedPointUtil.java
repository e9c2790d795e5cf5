/*
 * Reports fixed analytics event IDs to MobclickAgent. Each named helper passes its own constant ID
 * to reportEvent, which logs the ID under the tag UMReport before sending it.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件打点
 */

public class BuriedPointUtil {
    /**
     * A new event needs a new helper with its own ID string, and the log line shows each ID in
     * logcat as it is sent.
     */
    public static void reportEvent(Context ctx, String eventId) {
        Log.i("UMReport", eventId);
        MobclickAgent.onEvent(ctx, eventId);
    }

    // 发布图片
    public static void PostImage(Context context) {
        reportEvent(context, "Post.Image.CK");
    }

    //发布视频
    public static void PostVideo(Context context) {
        reportEvent(context, "Post.Video.CK");
    }

    //发表
    public static void PostPost(Context context) {
        reportEvent(context, "Post.Post.CK");
    }

    //匿名
    public static void PostAnonymity(Context context) {
        reportEvent(context, "Post.Anonymity.CK");
    }

    //被提名人
    public static void PostNominator(Context context) {
        reportEvent(context, "Post.Nominator.CK");
    }


    //大厅 发布图片
    public static void LobbyPostImage(Context context) {
        reportEvent(context, "Lobby.Post.Image.CK");
    }

    //大厅 发布视频
    public static void LobbyPostVideo(Context context) {
        reportEvent(context, "Lobby.Post.Video.CK");
    }

    //大厅 发布文字
    public static void LobbyPostText(Context context) {
        reportEvent(context, "Lobby.Post.Text.CK");
    }

}
