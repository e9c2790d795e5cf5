/*
 * Drives the publish page end to end. Each test starts the launcher activity, opens
 * EditPublishActivity through its static start with callback "cb", and builds every page from the
 * intent recorded on the app's shadow. Album and friend pickers are built the same way, and their
 * result intents are handed back with receiveResult. Posts reach the script bridge as log lines
 * under its TAG, which post() parses into the JSON that the tests check. Uploads go to
 * ReplacementServer, whose base URL setUp stores in ServerUrl, while media files and MediaStore
 * rows come from MediaRows, filled by addMedia.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.dearIceBox.R;

import org.cocos2dx.javascript.dearbox.activity.EditPublishActivity;
import org.cocos2dx.javascript.dearbox.activity.PublishFriendActivity;
import org.cocos2dx.javascript.dearbox.dialog.ImageShowDialog;
import org.cocos2dx.javascript.dearbox.easyphotos.ui.EasyPhotosActivity;
import org.cocos2dx.javascript.dearbox.util.CachesUtil;
import org.cocos2dx.javascript.dearbox.util.NoFastClickUtils;
import org.cocos2dx.javascript.dearbox.util.ServerUrl;
import org.cocos2dx.javascript.dearbox.view.MsgEditText;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The publish screen, opened from the game screen as the script layer does, then taps. */
@RunWith(RobolectricTestRunner.class)
public class EditPublishActivityTest {
    /**
     * Compared by identity in addMedia to tell image rows from video rows.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Activity app;
    /**
     * Installed before the game starts so that the album's queries see these rows.
     */
    private MediaRows media;

    @Before
    public void setUp() throws Exception {
        // A fresh process: no publish in the last 3 s.
        Field lastClick = NoFastClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // Uploads go to the base URL returned by start; tearDown stops the server after each test.
        ServerUrl.getInstance().setBaseUrl(ReplacementServer.start(0));
        media = MediaRows.install();
        app = Launcher.start();
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void textPostSendsContentAndAnonymousFlagAndClearsTheDraft() {
        // A saved draft is set first so the test can show that sending clears it.
        CachesUtil.savePublishText("draft");
        Activity edit = open(0);
        // Whitespace-only text leaves send unselected. " hi " selects it and is posted untrimmed.
        text(edit).setText("   ");
        assertFalse(edit.findViewById(R.id.iv_send).isSelected());
        text(edit).setText(" hi ");
        assertTrue(edit.findViewById(R.id.iv_send).isSelected());
        tap(edit, R.id.tv_anonymous);
        tap(edit, R.id.iv_send);
        JSONObject post = post();
        assertEquals(" hi ", post.getString("content"));
        assertEquals(1, post.getIntValue("anonymous"));
        // With no mention, atUserIDs is left out rather than sent empty.
        assertFalse(post.containsKey("atUserIDs"));
        assertTrue(edit.isFinishing());
        assertEquals("", CachesUtil.getPublishText());
    }

    @Test
    public void imagesKeepThePlusRuleAndUploadInShownOrder() throws IOException {
        addMedia(IMAGES, 10);
        Activity edit = open(1);
        // Ten picks give nine cells. Each cell carries its own add button, so the ninth cell's
        // button hides when the list is full. Closing one cell shows it again, and one more pick
        // fills the list back to nine.
        pick(edit, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        RecyclerView pictures = edit.findViewById(R.id.rv_picture);
        assertEquals(9, count(edit, R.id.rv_picture));
        assertEquals(View.GONE, cell(pictures, 8, R.id.iv_add).getVisibility());
        cell(pictures, 0, R.id.iv_closer).performClick();
        assertEquals(View.VISIBLE, cell(pictures, 8, R.id.iv_add).getVisibility());
        cell(pictures, 8, R.id.iv_add).performClick();
        pick(edit, 0);
        assertEquals(View.GONE, cell(pictures, 8, R.id.iv_add).getVisibility());

        tap(edit, R.id.iv_send);
        List<Object> images = post().getJSONArray("images");
        assertEquals(9, images.size());
        // addMedia gives image k the size k%3: landscape 2000x1000, portrait 750x1000, or unknown.
        // Image 0 was removed and then picked again last, so post position i holds image (i+1)%9.
        // For example, position 8 holds the landscape image 0 and ends with !512x512r.
        String[] sizes = {"!512x512r", "!768x1024r", "!1024x1024r"};
        for (int i = 0; i < 9; i++) {
            assertTrue(images.get(i).toString().matches("http://127\\.0\\.0\\.1:\\d+/files/IMG_\\d+_"
                    + i + "\\.jpg\\?imageMogr2/auto-orient/thumbnail/" + sizes[(i + 1) % 9 % 3]));
        }
    }

    @Test
    public void imagesThatFailAreLeftOutOfThePost() throws IOException {
        addMedia(IMAGES, 1);
        // A second row whose bytes are no image, added next to one good image.
        media.add(false, "broken.jpg", "no image".getBytes(), 0);
        // As on a device, a file that is no image decodes to nothing, so its compression fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity edit = open(1);
        pick(edit, 0, 1);
        // With the server stopped, the good image's upload fails as well. Neither image reaches
        // the post, yet the post is still handed to cb.
        ReplacementServer.stop();
        tap(edit, R.id.iv_send);
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(), post().getJSONArray("images"));
    }

    @Test
    public void draftKeepsTextPhotosVideoAndAnonymousUntilNotSaved() throws IOException {
        addMedia(IMAGES, 1);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        Activity edit = open(1);
        pick(edit, 0);
        text(edit).setText("draft");
        tap(edit, R.id.tv_anonymous);
        // Saving keeps the text, the photo and the anonymous flag for the next open.
        leave(edit, R.id.tv_save);

        edit = open(1);
        // A page restored from a draft starts no album.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertEquals("draft", text(edit).getText().toString());
        // One photo plus the cell whose add button is showing.
        assertEquals(2, count(edit, R.id.rv_picture));
        assertTrue(edit.findViewById(R.id.tv_anonymous).isSelected());
        assertTrue(edit.findViewById(R.id.iv_send).isSelected());
        leave(edit, R.id.tv_no_save);
        // Choosing not to save clears the cached photos.
        assertTrue(CachesUtil.getPublishPhotos().isEmpty());

        // Style 2 picks a video from the album; the reopened page shows it from the draft.
        edit = open(2);
        pick(edit, 0);
        leave(edit, R.id.tv_save);
        edit = open(2);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.video_layout).getVisibility());
        tap(edit, R.id.iv_video_close);
        tap(edit, R.id.iv_back);
        // Back here finishes the page without going through the save dialog, and the cached video
        // is gone.
        assertTrue(edit.isFinishing());
        assertNull(CachesUtil.getPublishVideo());
    }

    @Test
    public void emojiAndMentionsGoIntoTheContent() {
        Activity edit = open(0);
        MsgEditText text = text(edit);
        tap(edit, R.id.iv_edit_emoji);
        // 300 ms of looper time lets the emoji panel open and its list bind.
        idle(300);
        RecyclerView emojis = edit.findViewById(R.id.rv_edit_emoji);
        text.setText("ab");
        text.setSelection(1);
        cell(emojis, 0, View.NO_ID).performClick();
        assertEquals("a\uD83D\uDE00b", text.getText().toString());
        text.setText("x".repeat(199));
        text.setSelection(199);
        // 199 characters plus the emoji's two characters would pass the limit, so nothing is
        // inserted.
        cell(emojis, 0, View.NO_ID).performClick();
        assertEquals(199, text.length());

        text.setText("hi ");
        text.setSelection(3);
        tap(edit, R.id.iv_edit_at);
        IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        Activity friends = Robolectric.buildActivity(PublishFriendActivity.class, request.intent).setup().get();
        // Opening the friend page asks the script layer for friend data exactly once;
        // setFriendList then supplies two friends.
        assertEquals(1, scripts("NaitveCallBack.nativeBridge.N2S_GetFriendData(").size());
        PublishFriendActivity.setFriendList("[{\"userId\":12345,\"nickName\":\"Tom\"},{\"userId\":67890,\"nickName\":\"Amy\"}]");
        TextView search = friends.findViewById(R.id.et_search);
        // "678" matches only Amy's id 67890, so the search also matches ids. "To" leaves Tom as
        // the first cell.
        search.setText("678");
        assertEquals(1, count(friends, R.id.rv_friend_list));
        search.setText("To");
        cell(friends.findViewById(R.id.rv_friend_list), 0, View.NO_ID).performClick();
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        // The mention goes in at cursor 3 as "@Tom ", giving 8 characters.
        assertEquals("hi @Tom ", text.getText().toString());
        // Deleting the first char typed after a mention keeps the mention.
        text.append("xy");
        // After "xy" the text is "hi @Tom xy"; index 8 is the x.
        text.getText().delete(8, 9);
        assertEquals("hi @Tom y", text.getText().toString());
        tap(edit, R.id.iv_back); // closes the emoji panel first
        leave(edit, R.id.tv_save);

        tap(open(0), R.id.iv_send);
        JSONObject post = post();
        // The saved draft keeps the mention, which is sent as @h12345@t in place of "@Tom " and
        // followed by the remaining y.
        assertEquals("hi @h12345@ty", post.getString("content"));
        assertEquals("[12345]", post.getString("atUserIDs"));

        text = text(open(0));
        // Eleven calls; the eleventh is refused with a toast, so the list stays at 10.
        for (int i = 0; i <= 10; i++) {
            text.addAtSpan("@", "f" + i, String.valueOf(20000 + i));
        }
        idle(0);
        assertEquals("最多只能@10个好友哟~", ShadowToast.getTextOfLatestToast());
        assertEquals(10, text.getUserIdList().size());
        text.setText("x".repeat(196));
        // 196 characters plus "@Tom " would pass the limit, so the mention is refused and the
        // length stays 196.
        text.addAtSpan("@", "Tom", "12345");
        idle(0);
        assertEquals("@TA会超出最大文字限制哟QVQ", ShadowToast.getTextOfLatestToast());
        assertEquals(196, text.length());
        // A mention with no sign at the field's start; a name also typed as text, or shared by two friends.
        text.setText("Tom ");
        text.setSelection(0);
        text.addAtSpan("", "Tom", "11111");
        text.setSelection(text.length());
        text.addAtSpan("@", "Tom", "12345");
        text.addAtSpan("@", "Tom", "67890");
        // The typed "Tom " stays plain text, while each mention becomes @h<id>@t. This holds
        // whether a mention has no sign or shares a name with another friend.
        assertEquals("@h11111@tTom @h12345@t@h67890@t", text.getCocosContent());
    }

    @Test
    public void tappingAPhotoShowsIt() throws IOException {
        addMedia(IMAGES, 1);
        Activity edit = open(1);
        pick(edit, 0);
        cell(edit.findViewById(R.id.rv_picture), 0, R.id.iv_picture).performClick();
        // The dialog appears only after the looper advances 150 ms.
        idle(150);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageShowDialog);
    }

    private Activity open(int style) {
        // "cb" is the callback name that post() looks for in the script log.
        EditPublishActivity.start(style, "cb", "progress");
        return Robolectric.buildActivity(EditPublishActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps the album's cells, then done. */
    private void pick(Activity edit, int... positions) {
        // The edit page started the album for a result; answering with the same request intent
        // routes the result back to it.
        IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        Activity album = Robolectric.buildActivity(EasyPhotosActivity.class, request.intent).setup().get();
        for (int position : positions) {
            cell(album.findViewById(R.id.rv_photos), position, View.NO_ID).performClick();
        }
        tap(album, R.id.tv_done);
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
    }

    private void leave(Activity edit, int button) {
        tap(edit, R.id.iv_back);
        // Back opens the save dialog, and the chosen button decides whether the draft is kept.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        assertTrue(edit.isFinishing());
    }

    private static MsgEditText text(Activity edit) {
        return edit.findViewById(R.id.et_content);
    }

    private static int count(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static View cell(RecyclerView list, int position, int id) {
        // Scrolling and idling bind the holder at that position; otherwise
        // findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        idle(50);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // View.NO_ID asks for the whole cell instead of a child view.
        return id == View.NO_ID ? item : item.findViewById(id);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running any delayed work due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> scripts(String start) {
        // Keeps only the bridge's log messages that start with the given prefix.
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith(start)).collect(Collectors.toList());
    }

    /** The one post handed to "cb". */
    private static JSONObject post() {
        // Sending uploads in the background, so the script may appear only after several rounds.
        waitFor(() -> !scripts("cb(").isEmpty());
        String script = scripts("cb(").get(0);
        // Exactly one call is expected, so a double send fails the test.
        assertEquals(1, scripts("cb(").size());
        // substring(3, length - 1) strips the leading "cb(" and the closing ")", leaving the JSON
        // argument.
        return JSON.parseObject(script.substring(3, script.length() - 1));
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 100 rounds, each advancing 100 ms of looper time and parking 100 ms of real time,
        // about 10 s in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
            LockSupport.parkNanos(100_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Files and MediaStore rows, listed in order, their sizes landscape, portrait and unknown in turn. */
    private void addMedia(Uri table, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // The video flag is set for any table but IMAGES. Names take path segment 1 of the
            // table Uri, such as images0.jpg. Sizes cycle through 2000x1000, 750x1000 and 0x0, and
            // count - i falls as i rises.
            media.add(table != IMAGES, table.getPathSegments().get(1) + i + ".jpg", jpeg.toByteArray(), count - i,
                    new int[]{2000, 750, 0}[i % 3], new int[]{1000, 1000, 0}[i % 3]);
        }
    }
}
