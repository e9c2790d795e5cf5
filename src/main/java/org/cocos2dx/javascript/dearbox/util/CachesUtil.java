/*
 * Saves and restores a draft post in a private SharedPreferences file: its text, the mentioned
 * friends, the anonymous flag, and the picked photos or one video. Lists are stored as fastjson
 * array strings. The getters parse them back field by field, and toPhoto rebuilds each Photo from
 * the keys fastjson wrote. Every save uses commit, so it writes synchronously, and the savers that
 * return a boolean pass on whether the write succeeded.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.cocos2dx.javascript.Capp;
import org.cocos2dx.javascript.dearbox.bean.Friend;
import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;

public class CachesUtil {


    private static final String SP_NAME = "publish_contents";
    public static final String PUBLISH_CONTENT = "publish_content";
    public static final String PUBLISH_PHOTOS = "publish_photos";
    public static final String PUBLISH_VIDEO = "publish_video";
    private static final String AT_USER_IDS = "at_user_ids";
    private static final String IS_ANONYMOUS = "is_anonymous";
    private static SharedPreferences sp;

    static {
        // Runs when the class is first used, so Capp.instance must already be set by then.
        sp = Capp.instance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存发布文字
     */
    public static void savePublishText(String content) {
        sp.edit().putString(PUBLISH_CONTENT, content).commit();
    }

    /**
     * 获取发布文字
     */
    public static String getPublishText() {
        return sp.getString(PUBLISH_CONTENT, "");
    }

    /**
     * 保存 at人 ids
     */
    public static boolean savePublishUserIds(ArrayList<Friend> userIds) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < userIds.size(); i++) {
            // fastjson serializes each Friend from its properties, and getPublishUserIds reads
            // back only the nickName and userId keys.
            jsonArray.add(userIds.get(i));
        }
        return sp.edit().putString(AT_USER_IDS, jsonArray.toJSONString()).commit();
    }

    /**
     * 获取 at人 ids
     *
     * @return <Friend> 类
     */
    public static ArrayList<Friend> getPublishUserIds() {
        // When parsing yields null, the method returns an empty list; otherwise each element must
        // be an object. A missing userId reads as 0 through getIntValue, and each Friend gets an
        // empty string as its third argument.
        JSONArray jsonArray = (JSONArray) JSON.parse(sp.getString(AT_USER_IDS, ""));
        ArrayList<Friend> at_users = new ArrayList<>();
        if (jsonArray == null) {
            return at_users;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            String nickName = jsonObject.getString("nickName");
            int userId = jsonObject.getIntValue("userId");
            at_users.add(new Friend(userId, nickName, ""));
        }
        return at_users;
    }

    /**
     * 保存 匿名标记
     */
    public static void saveIsAnonymous(boolean isAnonymous) {
        sp.edit().putBoolean(IS_ANONYMOUS, isAnonymous).commit();
    }

    /**
     * 获取 匿名标记
     */
    public static boolean getIsAnonymous() {
        return sp.getBoolean(IS_ANONYMOUS, false);
    }


    /**
     * 保存发布的图片
     */
    public static boolean savePublishPhotos(ArrayList<Photo> photos) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < photos.size(); i++) {
            // Reading back relies on fastjson writing each Photo under the keys toPhoto looks up:
            // name, uri, path, time, width, height, orientation, size, duration and type.
            jsonArray.add(photos.get(i));
        }
        return sp.edit().putString(PUBLISH_PHOTOS, jsonArray.toJSONString()).commit();
    }

    /**
     * 获取发布的图片
     */
    public static ArrayList<Photo> getPublishPhotos() {
        JSONArray jsonArray = (JSONArray) JSON.parse(sp.getString(PUBLISH_PHOTOS, ""));
        ArrayList<Photo> photos = new ArrayList<>();
        if (jsonArray == null) {
            return photos;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            photos.add(toPhoto((JSONObject) jsonArray.get(i)));
        }
        return photos;
    }


    /**
     * 保存发布的视频只有一个,这边的list只是用于转换数据
     */
    public static boolean savePublishVideo(Photo photo) {
        JSONArray jsonArray = new JSONArray();
        // getPublishVideo reads element 0 of this array. Saving null stores [null], which
        // getPublishVideo turns back into null at its second check.
        jsonArray.add(photo);
        return sp.edit().putString(PUBLISH_VIDEO, jsonArray.toJSONString()).commit();
    }

    /**
     * 获取发布的视频
     */
    public static Photo getPublishVideo() {
        JSONArray jsonArray = (JSONArray) JSON.parse(sp.getString(PUBLISH_VIDEO, ""));
        if (jsonArray == null) {
            return null;
        }
        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
        if (jsonObject == null) {
            return null;
        }
        return toPhoto(jsonObject);
    }

    /**
     * Reads back a photo or video that savePublishPhotos or savePublishVideo wrote.
     */
    private static Photo toPhoto(JSONObject jsonObject) {
        // Missing numeric keys come back as 0 from getIntValue and getLongValue. The uri key must
        // hold a string, because its value goes straight to Uri.parse, which throws on null.
        String name = jsonObject.getString("name");
        Uri uri = Uri.parse(jsonObject.getString("uri"));
        String path = jsonObject.getString("path");
        long time = jsonObject.getLongValue("time");
        int width = jsonObject.getIntValue("width");
        int height = jsonObject.getIntValue("height");
        int orientation = jsonObject.getIntValue("orientation");
        long size = jsonObject.getLongValue("size");
        long duration = jsonObject.getLongValue("duration");
        String type = jsonObject.getString("type");

        return new Photo(name, uri, path, time, width, height, orientation, size, duration, type);

    }


}
