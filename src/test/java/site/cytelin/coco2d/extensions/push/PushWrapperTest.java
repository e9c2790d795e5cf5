/*
 * Robolectric tests of the push integration. They watch the game side through log entries under
 * the JavaScript bridge's tag and the push service side through its tag manager. Registration
 * delivers the token and reapplies cached tags, setPushTag edits tags and cache, and notification
 * clicks reach the game's click callback.
 */
package site.cytelin.coco2d.extensions.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import site.cytelin.coco2d.extensions.CocoInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushWrapperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the game screen; the registration begun by Capp.onCreate answers after its round trip. */
    private void startAndRegister() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Advances the paused main looper by exactly the registration delay, so the queued answer
        // runs before any assertion; without it no token call is logged yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PushAgent.REGISTER_DELAY_MS));
    }

    /** The device's tags as the push service holds them. */
    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        // The list is returned as soon as getTags returns, so it holds the tags only when the
        // callback runs within that call.
        PushAgent.getInstance(app).getTagManager().getTags((success, remote) -> tags.addAll(remote));
        return tags;
    }

    @Before
    public void noClickHandler() {
        // Clears any click receiver left by an earlier test, so a click handled before AppActivity
        // starts has nowhere to go.
        UMPushClickHandler.registerPushClick(null);
    }

    @Test
    public void registrationSendsTheTokenAndReappliesCachedTags() {
        // Left by the last run of the app.
        app.getSharedPreferences("um_push_cache", 0).edit().putString("tag_list", "[\"a\",\"b\"]").commit();
        startAndRegister();
        List<String> scripts = new ArrayList<>();
        ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).forEach(item -> scripts.add(item.msg));
        // Exactly one bridge call: reapplying the cached tags evaluates no script.
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).matches("NaitveCallBack\\.nativeBridge\\.pushTokenHandle\\(\"[0-9a-f]{44}\"\\)"));
        assertEquals(List.of("a", "b"), tags());
    }

    @Test
    public void pushTagIsCachedAndReplacesChangedTagsOnly() {
        startAndRegister();
        // A plain string becomes a single tag; a JSON array replaces the whole set.
        CocoInterface.setPushTag("vip");
        assertEquals(List.of("vip"), tags());
        CocoInterface.setPushTag("[\"a\",\"b\"]");
        assertEquals(List.of("a", "b"), tags());
        assertEquals("[\"a\",\"b\"]", PushWrapper.getCacheTag());
        // The same set in another order is left alone (a reset would add them again in this order).
        CocoInterface.setPushTag("[\"b\",\"a\"]");
        // An empty string, an empty array and unparsable text each leave the tags untouched, as
        // the last assertion shows.
        CocoInterface.setPushTag("");
        CocoInterface.setPushTag("[]");
        CocoInterface.setPushTag("[\"a\",");
        assertEquals(List.of("a", "b"), tags());
    }

    @Test
    public void notificationClicksReachTheGame() throws Exception {
        String body = "{\"msg_id\":\"m1\",\"body\":{\"after_open\":\"go_custom\",\"custom\":{\"page\":\"mail\"}}}";
        // Before the game screen is up, nothing receives the click.
        new UMPushClickHandler().handleMessage(app, new UMessage(new JSONObject(body)));
        startAndRegister();
        new UMPushClickHandler().handleMessage(app, new UMessage(new JSONObject(body)));
        // NotifyActivity finishes straight after reading the body extra, and the truncated body
        // below must not stop it either.
        assertTrue(Robolectric.buildActivity(NotifyActivity.class, new Intent().putExtra("body", body)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(NotifyActivity.class, new Intent().putExtra("body", "{\"msg")).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> clicks = new ArrayList<>();
        ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().filter(item -> item.msg.contains("pushClickHandle"))
                .forEach(item -> clicks.add(item.msg));
        String click = "NaitveCallBack.nativeBridge.pushClickHandle(\"{\\\"page\\\":\\\"mail\\\"}\")";
        // Two clicks arrive, from the handler after startup and from NotifyActivity with the whole
        // body; the early click and the truncated body send nothing, and the game gets only the
        // custom object as an escaped JSON string.
        assertEquals(List.of(click, click), clicks);
    }
}
