/*
 * Tests CocoInterface and CocoUtils, the native calls a script makes, against a fresh AppActivity
 * built for each test. Calls that answer the script are checked through the bridge's log, read
 * after idling the main looper, and until and awaitCall poll for answers that arrive later.
 * Covered are permissions, the back key, clipboard, links, device id, vibration, notch height,
 * saving photos to DCIM, location, analytics events, sharing, sign-in, and the image picker over a
 * MediaStore provider defined here. Also covered are the utilities for assets, channel, Base64
 * images and escaping script arguments. reset clears the static back blocking and host debug flag
 * so they do not carry into later tests.
 */
package site.cytelin.coco2d.extensions;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.DisplayCutout;

import androidx.recyclerview.widget.RecyclerView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.json.core.CommandParams;
import lib.json.core.JsonConverter;

import static android.content.ContentResolver.QUERY_ARG_SQL_LIMIT;
import static android.content.ContentResolver.QUERY_ARG_SQL_SELECTION;
import static android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS;
import static android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER;
import static android.content.ContentResolver.createSqlQueryBundle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CocoInterfaceTest {
    /**
     * Kept so a test can destroy the activity and check how the calls answer without it.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void reset() {
        CocoInterface.setBackEventBlocked(false, "");
        ReflectionHelpers.setStaticField(CocoUtils.class, "sHostDebug", false);
    }

    private static List<String> logs(String tag) {
        // Idles first so that script calls posted to the main thread are already logged.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> scripts() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Runs up to 800 rounds of 25 ms, also advancing the looper clock so delayed posts run;
        // fails if the condition never holds.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String awaitCall(String fn) throws InterruptedException {
        until(() -> scripts().stream().anyMatch(s -> s.startsWith(fn + "(")));
        // Returns the first call to fn, with its arguments.
        return scripts().stream().filter(s -> s.startsWith(fn + "(")).findFirst().get();
    }

    /** A camera-like JPEG (noisy, so not tiny: the picker skips files under 1 KB). */
    private File photo(int w, int h) throws Exception {
        // Seeded with the width, so each size always gives the same noise.
        int[] noise = new Random(w).ints(w * h).toArray();
        File file = new File(activity.getCacheDir(), "photo" + w + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(noise, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void permissionsAnswerThroughTheActivityOnce() {
        String camera = Manifest.permission.CAMERA, mic = Manifest.permission.RECORD_AUDIO;
        assertFalse(CocoInterface.hasPermission(camera));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        assertTrue(CocoInterface.isPermissionNeverAsked(camera));
        // The permissions go as one comma-separated string, with request code 7 and the callback
        // perm.
        CocoInterface.requestPermissionList(camera + "," + mic, 7, "perm");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(camera);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        // A second result for the same request is delivered, yet only one call reaches the script.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        // grants keep the request's order: the camera is granted and the microphone refused.
        assertEquals(List.of("perm({\"grants\":[0,-1],\"permissions\":[\"" + camera + "\",\"" + mic + "\"]})"), scripts());
        assertTrue(CocoInterface.hasPermission(camera));
        CocoInterface.gotoSysPermissionPage();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Joins action and data: the app details settings with a package: uri.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + "package:" + activity.getPackageName(), settings.getAction() + settings.getData());
    }

    @Test
    public void blockedBackKeyCallsTheScriptAndStays() {
        CocoInterface.setBackEventBlocked(true, "back");
        activity.onBackPressed();
        // While back is blocked, pressing it calls the script with true and the activity stays
        // open.
        assertEquals(List.of("back(true)"), scripts());
        assertFalse(activity.isFinishing());
        CocoInterface.setBackEventBlocked(false, "back");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Once unblocked, back finishes the activity without another script call.
        assertEquals(1, scripts().size());
        Activity other = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Acts on the newer activity, so the second one finishes.
        CocoInterface.invokeSystemBack();
        assertTrue(other.isFinishing());
    }

    @Test
    public void clipboardLinkDeviceIdVibratorAndNotch() {
        assertTrue(CocoInterface.nativeCopy("copied"));
        assertEquals("copied", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(CocoInterface.openLink("https://example.org/a"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "https://example.org/a", view.getAction() + view.getData());
        // With activity checking on, a view intent that no activity resolves fails, and openLink
        // answers false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(CocoInterface.openLink("https://example.org/a"));
        // uuid answers the ANDROID_ID setting.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", CocoInterface.uuid());
        CocoInterface.vibrate(150);
        assertEquals(150, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // No cutout gives 0; a cutout with a top inset of 84 gives 84.
        assertEquals(0, CocoInterface.getNotchHeight());
        ShadowDisplay display = Shadow.extract(activity.getWindowManager().getDefaultDisplay());
        display.setDisplayCutout(new DisplayCutout(Insets.of(0, 84, 0, 0), null, null, null, null));
        assertEquals(84, CocoInterface.getNotchHeight());
    }

    @Test
    public void photoIsCopiedIntoDcimAndScanned() throws Exception {
        File photo = photo(30, 20);
        // A missing file answers code -1 at once.
        assertEquals("{\"msg\":\"文件不能访问\",\"code\":-1,\"data\":null}", CocoInterface.moveToUserPhotoDir(photo + ".none", ""));
        // Without storage permission, the answer holds code -2.
        assertTrue(CocoInterface.moveToUserPhotoDir(photo.getPath(), null).contains("\"code\":-2"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("{\"msg\":\"保存成功\",\"code\":1,\"data\":null}", CocoInterface.moveToUserPhotoDir(photo.getPath(), ""));
        File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/" + photo.getName());
        // The copy in DCIM holds the same bytes as the photo.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        // The copy is announced to the media scanner by broadcast.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + Uri.fromFile(copy), scan.getAction() + scan.getData());
        ShadowBuild.setBrand("Xiaomi");
        // With this brand the call returns empty, the answer comes later through the callback as a
        // JSON string, and the copy goes to DCIM/Camera.
        assertEquals("", CocoInterface.moveToUserPhotoDir(photo.getPath(), "saved"));
        assertEquals("saved(\"{\\\"msg\\\":\\\"保存成功\\\",\\\"code\\\":1,\\\"data\\\":null}\")", awaitCall("saved"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + photo.getName()).isFile());
    }

    @Test
    public void locationGoesToTheCallback() {
        // Without location permission, this call answers status 0.
        CocoInterface.location("loc");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        CocoInterface.location("loc");
        // With permission and a simulated fix, the second call answers latitude and longitude with
        // status 1.
        assertEquals(List.of("loc({\"status\":0})", "loc({\"latitude\":31.25,\"status\":1,\"longitude\":121.5})"), scripts());
    }

    @Test
    public void eventsReachAnalytics() {
        CocoInterface.reportEvent("open", "home");
        CocoInterface.reportUmEvent("open", "");
        CocoInterface.reportUmEventObject("buy", "{\"item\":\"gem\"}");
        CocoInterface.reportUmEventObject("buy", "{}");
        // An empty label or an empty object gives a plain onEvent; a label, or an object with
        // keys, is passed along.
        assertEquals(List.of("onEvent open label=home", "onEvent open", "onEventObject buy {\"item\":\"gem\"}", "onEvent buy"),
                logs("MobclickAgent"));
    }

    @Test
    public void shareHandsCardOrImageToThePlatform() throws Exception {
        File photo = photo(400, 300);
        // Platform 3 shares a local image, and platform 0 shares an image URL with a link.
        assertTrue(CocoInterface.share("T", "C", photo.getPath(), "", 3, "shared"));
        assertTrue(CocoInterface.share("T", "C", "http://img.example/a.png", "https://example.org/p", 0, "shared"));
        // A missing file is refused.
        assertFalse(CocoInterface.share("T", "C", photo + ".none", "", 1, "shared"));
        // As on a device, a file that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertFalse(CocoInterface.share("T", "C", Files.writeString(photo.toPath().resolveSibling("note.txt"), "text").toString(), "", 4, "shared"));
        // With neither image nor link, the share is refused and no script is called.
        assertFalse(CocoInterface.share("T", "C", "", "", 6, "shared"));
        // Platform 3 is logged as QQ and platform 0 as WEIXIN; the local image's thumbnail is half
        // its size, 200x150 from 400x300.
        assertEquals(List.of("share to QQ: text=T subject=C media=image(400x300 thumb image(200x150))",
                "share to WEIXIN: text=null subject=null media=web(https://example.org/p title=T description=C thumb image(http://img.example/a.png))"),
                logs("ShareAction"));
        // Each accepted share answers state 0 at once and state 1 later; refused shares answer -1
        // with an error.
        assertEquals(List.of("shared({\"state\":0,\"platform\":3})", "shared({\"state\":0,\"platform\":0})",
                "shared({\"state\":-1,\"error\":\"文件没找到\",\"platform\":1})",
                "shared({\"state\":-1,\"error\":\"图片读取失败\",\"platform\":4})",
                "shared({\"state\":1,\"platform\":3})", "shared({\"state\":1,\"platform\":0})"), scripts());
    }

    @Test
    public void signInAnswersTheErrorAndQueriesTheStandIn() {
        // login(0) returns true but calls back state 2 with an error; login(6) returns false and
        // makes no call.
        assertTrue(CocoInterface.login(0, "login"));
        assertFalse(CocoInterface.login(6, "login"));
        assertEquals(List.of("login({\"_state\":\"2\",\"_error\":\"no sign-in service for WEIXIN\"})"), scripts());
        assertFalse(CocoInterface.isAuthorize(0));
        assertTrue(CocoInterface.isInstall(3));
        assertTrue(CocoInterface.isSupport(5));
        // Platform -1 counts as not installed.
        assertFalse(CocoInterface.isInstall(-1));
        controller.destroy();
        // Once the activity is destroyed, isSupport answers false and uuid answers unknown.
        assertFalse(CocoInterface.isSupport(0));
        assertEquals("unknown", CocoInterface.uuid());
    }

    /** MediaStore's file table, as the device holds it, for the picker to list and open. */
    public static class MediaRows extends ContentProvider {
        /**
         * An in-memory database; the test reaches it through the provider that
         * setupContentProvider returns, in order to insert rows.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // The columns the picker reads from the files table.
            db.execSQL("create table files(_id integer primary key, _data text, mime_type text, media_type int, width int,"
                    + " height int, duration int, _size int, bucket_id int, bucket_display_name text, _display_name text, date_added int)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            // Turns the plain arguments into a query bundle so both query forms share one path.
            return query(uri, p, createSqlQueryBundle(selection, args, order), null);
        }

        @Override public Cursor query(Uri uri, String[] p, Bundle q, CancellationSignal signal) {
            // Only the files collection, a path ending in /file, is answered, and other uris get
            // null; selection, arguments, sort and limit come from the bundle.
            return !uri.getPath().endsWith("/file") ? null : db.query("files", p, q.getString(QUERY_ARG_SQL_SELECTION),
                    q.getStringArray(QUERY_ARG_SQL_SELECTION_ARGS), null, null, q.getString(QUERY_ARG_SQL_SORT_ORDER), q.getString(QUERY_ARG_SQL_LIMIT));
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row id is the uri's last segment, and the file at that row's _data path is
            // opened read-only.
            String path = DatabaseUtils.stringForQuery(db, "select _data from files where _id = ?", new String[]{uri.getLastPathSegment()});
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Nothing else is supported.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Activity openPicker() throws ClassNotFoundException {
        // The picker refuses a second start within 800 ms of its last one, which may be another test's.
        ReflectionHelpers.setStaticField(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", -10_000L);
        CocoInterface.chooseImage("pick", false, false, 80, 100, 100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds whichever activity the picker intent names, using that intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void chosenImageGoesToTheCallbackAndCancelAnswersMinusOne() throws Exception {
        File photo = photo(300, 200);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Inserts one JPEG row with id 7, the photo's real path and size, media type 1 and the
        // Camera bucket.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY).db.execSQL("insert into files values(7, ?, 'image/jpeg', 1,"
                + " 300, 200, 0, ?, 1, 'Camera', ?, 1)", new Object[]{photo.getPath(), photo.length(), photo.getName()});
        RecyclerView grid = openPicker().findViewById(com.luck.picture.lib.R.id.picture_recycler);
        // The grid fills asynchronously.
        until(() -> grid.getChildCount() > 0);
        // A person takes a moment to choose; the picker ignores taps within 800 ms of its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(0).performClick();
        String call = awaitCall("pick");
        // substring(5) drops "pick(", and the last character dropped is the closing bracket.
        CommandParams chosen = JsonConverter.parse(call.substring(5, call.length() - 1));
        // statu is 1 on a pick; path is a 300-wide image, and data is its Base64 from
        // imageToBase64.
        assertEquals(1, chosen.getIntValue("statu"));
        assertEquals(300, BitmapFactory.decodeFile(chosen.getString("path")).getWidth());
        assertEquals(CocoUtils.imageToBase64(chosen.getString("path")), chosen.getString("data"));
        // Clears the log so awaitCall finds the cancel answer rather than the earlier pick.
        ShadowLog.clear();
        openPicker().onBackPressed();
        // Backing out of the picker answers statu -1.
        assertEquals("pick({\"statu\":-1})", awaitCall("pick"));
    }

    @Test
    public void utilsReadAssetsChannelImagesAndEscapeScriptArguments() throws Exception {
        // The test app holds no such asset.
        assertNull(CocoUtils.getJson(activity, "conf.json"));
        // A build of the app that holds the asset: its package with assets/conf.json added.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/conf.json"));
            out.write("{\"a\":\n1}".getBytes());
        }
        // Assets read only from that zip.
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        assertEquals(1, CocoUtils.getJson(new ContextWrapper(activity) {
            @Override public AssetManager getAssets() {
                return assets;
            }
        }, "conf.json").getIntValue("a"));
        // After the wrapped read, the activity on its own yields the same value.
        assertEquals(1, CocoUtils.getJson(activity, "conf.json").getIntValue("a"));
        assertEquals("official", CocoUtils.getChannelData(activity));
        // A JPEG comes back as a data:image/jpg URI with Base64 content.
        assertTrue(CocoUtils.imageToBase64(photo(8, 8).getPath()).startsWith("data:image/jpg;base64,/9j/"));
        // The quote, backslash and newline are escaped inside a JSON string.
        CocoUtils.invokeJsMethod(activity, "f", "a\"b\\c\nd");
        CocoUtils.invokeJsMethod(activity, "f", 2.5);
        CocoUtils.invokeJsMethod(activity, "f", true);
        // Numbers and booleans are passed as they are, and maps as JSON objects.
        CocoUtils.invokeJsMethod(activity, "f", Map.of("k", "v"));
        CocoUtils.setHostDebug();
        // In host debug mode this call reaches no script, so the list ends with the map.
        CocoUtils.invokeJsMethod(activity, "f", 1);
        assertEquals(List.of("f(\"a\\\"b\\\\c\\nd\")", "f(2.5)", "f(true)", "f({\"k\":\"v\"})"), scripts());
    }
}
