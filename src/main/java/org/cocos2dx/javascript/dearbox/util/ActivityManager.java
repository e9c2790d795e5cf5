/*
 * Keeps a static list of the open BaseActivity pages so they can all be finished together, or
 * checked for any still alive.
 */
package org.cocos2dx.javascript.dearbox.util;

import java.util.ArrayList;

import org.cocos2dx.javascript.dearbox.activity.BaseActivity;

/**
 * 记录当前打开的原生页面
 */
public class ActivityManager {

    private static ArrayList<BaseActivity> mActivityList = new ArrayList<>();
    private static ActivityManager instance;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null)
            instance = new ActivityManager();
        return instance;
    }

    public void addActivity(BaseActivity activity) {
        mActivityList.add(activity);
    }

    /**
     * Only finishes the pages; entries leave the list through removeActivity, so
     * isAndroidActivityRunning stays true until each activity removes itself.
     */
    public void finishAllActivity() {
        for (BaseActivity act : mActivityList) {
            if (!act.isFinishing()) {
                act.finish();
            }
        }
    }

    //判断android原生页面是否存活
    public boolean isAndroidActivityRunning() {
        return mActivityList.size() != 0;
    }


    public void removeActivity(BaseActivity activity) {
        if (mActivityList.size() != 0) {
            mActivityList.remove(activity);
        }
    }

}
