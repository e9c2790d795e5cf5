/*
 * Stand-in for UMeng's common SDK (com.umeng.commonsdk.UMConfigure, not served): logs what it is
 * handed under the tag "UMConfigure".
 */
package com.umeng.commonsdk;

import android.util.Log;

public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
        Log.i("UMConfigure", "setLogEnabled " + enabled);
    }
}
