/*
 * Robolectric check that the launcher opens AppActivity and registers it as the bridge's activity.
 * It also checks that invokeJsMethod turns a callback id and a string into a script call, with the
 * string quoted and its inner quotes escaped.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launcherStartsTheGameAndScriptCallsReachTheEngine() throws Exception {
        Activity activity = Launcher.start();
        assertTrue(activity instanceof AppActivity);
        assertSame(activity, SolnevikCocoSDK.sContextInstance);

        CocoUtils.invokeJsMethod(activity, "cb", "a \"b\"");
        shadowOf(Looper.getMainLooper()).idle();
        // The engine call is read from the log under the bridge's tag once the main looper has
        // run. It must appear as cb with the string as a JSON literal.
        assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .anyMatch(item -> item.msg.equals("cb(\"a \\\"b\\\"\")")));
    }
}
