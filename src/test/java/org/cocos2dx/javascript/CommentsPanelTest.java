/*
 * Robolectric tests of CommentsLayout, the comment panel opened on the game screen through static
 * show and close calls. show takes the initial text, three flags that switch the emoji, picture
 * and @ buttons, two script callback names, a length limit and a hint. The tests cover layout,
 * @-mention markup in both directions, sending with and without a photo, the emoji, friend and
 * album buttons, and what close resets. Script calls are read back from the bridge's log tag and
 * parsed as JSON. Uploads go to a dead port or a local ReplacementServer.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.dearIceBox.R;

import org.cocos2dx.javascript.dearbox.activity.PublishFriendActivity;
import org.cocos2dx.javascript.dearbox.bean.Friend;
import org.cocos2dx.javascript.dearbox.easyphotos.EasyPhotos;
import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;
import org.cocos2dx.javascript.dearbox.util.CachesUtil;
import org.cocos2dx.javascript.dearbox.util.ServerUrl;
import org.cocos2dx.javascript.dearbox.view.CommentsLayout;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment panel that the script layer opens on the game screen (AppActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsPanelTest {

    /**
     * The AppActivity from Launcher.start, built anew for each test.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The panel's show/close channel is static; each test's game screen gets a fresh one.
        Field channel = CommentsLayout.class.getDeclaredField("shouldShow");
        channel.setAccessible(true);
        // A new MutableLiveData holds no value, so the new screen starts with no show or close
        // left from an earlier test.
        channel.set(null, new MutableLiveData<Boolean>());
        game = Launcher.start();
    }

    @After
    public void tearDown() {
        // Stops the local server the photo test starts, so it does not outlive that test.
        ReplacementServer.stop();
    }

    @Test
    public void showPutsThePanelAtTheBottomWithTextHintIconsAndLimit() {
        // Saves user 123456 as Tom, so the markup @h123456@t can be shown by name.
        CachesUtil.savePublishUserIds(new ArrayList<>(List.of(new Friend(123456, "Tom", ""))));
        CommentsLayout.show("hi @h123456@t ok", true, false, true, "onText", "onResult", 12, "say something");
        idle(150);

        View panel = game.findViewById(R.id.layout);
        assertNotNull(panel);
        View frame = (View) game.findViewById(android.R.id.content);
        // The panel's parent ends at the content frame's bottom edge, which puts it at the bottom
        // of the screen.
        assertEquals(frame.getHeight(), ((View) panel.getParent()).getBottom());
        EditText edit = game.findViewById(R.id.et_comment);
        // The editor shows @h123456@t as @Tom followed by a space, so two spaces stand before ok.
        assertEquals("hi @Tom  ok", edit.getText().toString());
        assertEquals("say something", edit.getHint().toString());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_fielded_emoji).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.cl_picture).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_fielded_at).getVisibility());
        // onText gets the raw markup and the ids of the mentioned users.
        JSONObject update = lastCall("onText");
        assertEquals("hi @h123456@t ok", update.getString("content"));
        assertEquals("[123456]", update.getJSONArray("atUserIDs").toJSONString());

        edit.append(" and more");
        idle(0);
        // The append is cut to the limit of 12: "hi @Tom  ok " is 12 characters, so only one space
        // is kept.
        assertEquals("hi @Tom  ok ", edit.getText().toString());
        // The markup follows the shown text and gains the same single space.
        assertEquals("hi @h123456@t ok ", lastCall("onText").getString("content"));

        CommentsLayout.close();
        CommentsLayout.show("", false, true, false, "onText", "onResult", 0, "");
        idle(150);
        // A limit of 0 becomes Integer.MAX_VALUE on the EditText kept from before, so there is no
        // cap.
        assertEquals(Integer.MAX_VALUE, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
    }

    @Test
    public void sendWithoutPhotoHandsTheTextToTheScriptAndCloses() {
        CommentsLayout.show("", false, false, false, "onText", "onResult", 0, "");
        idle(150);
        game.findViewById(R.id.iv_fielded_send).performClick();
        idle(0);
        // Sending empty text only toasts a prompt and calls no script.
        assertEquals("随便说点什么吧~", ShadowToast.getTextOfLatestToast());
        assertTrue(calls("onResult").isEmpty());

        ((EditText) game.findViewById(R.id.et_comment)).setText("hello");
        game.findViewById(R.id.iv_fielded_send).performClick();
        idle(0);
        // With text and no photo, onResult gets only the content, and the panel is removed.
        assertEquals("{\"content\":\"hello\"}", lastCall("onResult").toJSONString());
        assertNull(game.findViewById(R.id.layout));
    }

    @Test
    public void sendWithPhotoUploadsItOrKeepsThePanelOnError() throws Exception {
        CommentsLayout.show("", true, true, true, "onText", "onResult", 0, "");
        idle(150);
        ((EditText) game.findViewById(R.id.et_comment)).setText("look");
        choosePhoto(jpeg());

        // Points the upload at a closed local port so that it fails.
        ServerUrl.getInstance().setBaseUrl("http://127.0.0.1:1");
        game.findViewById(R.id.iv_fielded_send).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.cl_layout).getVisibility());
        // cl_layout shows while the upload runs; the wait ends once it is gone.
        waitUntil(() -> game.findViewById(R.id.cl_layout) == null);
        // After the failure no result is sent, and the text and red dot stay for another try.
        assertTrue(calls("onResult").isEmpty());
        assertEquals("look", ((EditText) game.findViewById(R.id.et_comment)).getText().toString());
        assertEquals(View.VISIBLE, game.findViewById(R.id.group_red).getVisibility());

        // start returns the base URL that the panel uploads to next.
        String base = ReplacementServer.start(0);
        ServerUrl.getInstance().setBaseUrl(base);
        game.findViewById(R.id.iv_fielded_send).performClick();
        assertNotNull(game.findViewById(R.id.cl_layout));
        // The upload finishes on its own time, so the test polls until onResult arrives.
        waitUntil(() -> !calls("onResult").isEmpty());
        JSONObject result = lastCall("onResult");
        assertEquals("look", result.getString("content"));
        String image = result.getJSONArray("images").getString(0);
        String suffix = "?imageMogr2/auto-orient/thumbnail/!512x512r";
        // The image URL is a stored file under /files/ plus a thumbnail suffix. With the suffix
        // removed, it must fetch non-empty bytes.
        assertTrue(image, image.startsWith(base + "/files/") && image.endsWith(suffix));
        try (InputStream stored = new URL(image.substring(0, image.length() - suffix.length())).openStream()) {
            assertTrue(stored.readAllBytes().length > 0);
        }
        idle(0);
        // After success, both the panel and the upload layer are gone.
        assertNull(game.findViewById(R.id.layout));
        assertNull(game.findViewById(R.id.cl_layout));
    }

    @Test
    public void emojiAtAndPictureButtonsFillThePanel() throws Exception {
        CommentsLayout.show("", true, true, true, "onText", "onResult", 10, "");
        idle(150);
        EditText edit = game.findViewById(R.id.et_comment);
        edit.setText("12345678");
        edit.setSelection(8);
        game.findViewById(R.id.iv_fielded_emoji).performClick();
        idle(0);
        RecyclerView emojis = game.findViewById(R.id.rv_emoji);
        assertEquals(View.VISIBLE, emojis.getVisibility());
        emojis.getChildAt(0).performClick();
        // The emoji is one code point of two UTF-16 units, so the text reaches the limit of 10 and
        // the cursor moves to 10.
        assertEquals("12345678\uD83D\uDE00", edit.getText().toString());
        assertEquals(10, edit.getSelectionStart());
        emojis.getChildAt(0).performClick();
        // A second emoji would pass 10, so the text is left as it was.
        assertEquals("12345678\uD83D\uDE00", edit.getText().toString());
        assertEquals(9, edit.getSelectionStart());

        edit.setText("");
        game.findViewById(R.id.iv_fielded_at).performClick();
        idle(150);
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        // The @ button starts PublishFriendActivity for a result under AT_FRIEND.
        assertEquals(CommentsLayout.AT_FRIEND, pick.requestCode);
        Activity friends = Robolectric.buildActivity(PublishFriendActivity.class, pick.intent).setup().get();
        // The friend list is fed as JSON after the screen is built. idle lets the row appear
        // before it is tapped.
        PublishFriendActivity.setFriendList("[{\"userId\":123456,\"nickName\":\"Tom\",\"headImage\":\"\"}]");
        idle(0);
        ((RecyclerView) friends.findViewById(R.id.rv_friend_list)).getChildAt(0).performClick();
        // Robolectric does not carry the result back on its own, so the friend screen's code and
        // intent are handed to the game screen here.
        shadowOf(game).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        idle(0);
        // Picking Tom inserts @Tom and a space and reports his id.
        assertEquals("@Tom ", edit.getText().toString());
        assertEquals("[123456]", lastCall("onText").getJSONArray("atUserIDs").toJSONString());

        Intent album = choosePhoto(jpeg());
        // The album is asked for one photo through count.
        assertEquals(1, album.getIntExtra("count", 0));
        assertEquals(View.VISIBLE, game.findViewById(R.id.group_red).getVisibility());
    }

    @Test
    public void closeClearsTextPhotoAndRedDotAndRemovesThePanel() throws Exception {
        CommentsLayout.show("draft", true, true, true, "onText", "onResult", 0, "");
        idle(150);
        choosePhoto(jpeg());
        EditText edit = game.findViewById(R.id.et_comment);
        CommentsLayout.close();
        idle(0);
        assertNull(game.findViewById(R.id.layout));
        assertEquals("", edit.getText().toString());

        CommentsLayout.show("", true, true, true, "onText", "onResult", 0, "");
        idle(150);
        assertEquals(View.GONE, game.findViewById(R.id.group_red).getVisibility());
        // After close a send finds neither text nor photo, and only prompts.
        game.findViewById(R.id.iv_fielded_send).performClick();
        assertEquals("随便说点什么吧~", ShadowToast.getTextOfLatestToast());
    }

    /** A JPEG in the app's cache, as a photo of the album. */
    private File jpeg() throws Exception {
        // A 64x48 JPEG, matching the width and height given to Photo in choosePhoto.
        File file = new File(game.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the picture button and answers the album's request with the file; gives the request. */
    private Intent choosePhoto(File file) {
        game.findViewById(R.id.cl_picture).performClick();
        idle(150);
        ShadowActivity.IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CommentsLayout.CHOOSE_PICTURE, album.requestCode);
        // The Photo mirrors an album pick: name, file URI, path, 64x48 size, byte length and
        // image/jpeg type, with the remaining numbers left 0.
        ArrayList<Photo> photos = new ArrayList<>(List.of(new Photo(file.getName(), Uri.fromFile(file), file.getPath(),
                0, 64, 48, 0, file.length(), 0, "image/jpeg")));
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        return album.intent;
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s. It runs the main looper each round so work
        // posted back from other threads is seen.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private void idle(long millis) {
        // Runs tasks due on the main looper and advances its clock by millis. With 0, only what is
        // already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> calls(String method) {
        // Each message under the bridge's tag that starts with the method name and an open
        // bracket, in log order.
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith(method + "("))
                .collect(Collectors.toList());
    }

    private static JSONObject lastCall(String method) {
        List<String> calls = calls(method);
        String call = calls.get(calls.size() - 1);
        // Strips the name, the open bracket and the closing bracket to leave the JSON argument:
        // onResult({"content":"hello"}) gives {"content":"hello"}.
        return JSON.parseObject(call.substring(method.length() + 1, call.length() - 1));
    }
}
