/*
 * Stand-in for UMeng share's entry (com.umeng.socialize.UMShareAPI, not served). The platforms
 * count as installed and supported; none is signed in, and sign-in fails, since no platform
 * client or sign-in service is reachable here.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI sInstance;
    UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public boolean isSupport(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    /**
     * Answers with an error for the profile action (2): there is no sign-in service.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 2, new Throwable("no sign-in service for " + platform));
    }
}
