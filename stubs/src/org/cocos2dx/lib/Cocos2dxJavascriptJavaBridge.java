/*
 * Stand-in for the Cocos2d-x script engine's bridge: no script engine runs here, so each
 * script handed to it is logged under the tag "Cocos2dxJavascriptJavaBridge" for a run to read.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
