package org.cocos2dx.javascript.dearbox.http;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String base;

    @Before
    public void startServer() throws IOException {
        base = ReplacementServer.start(0, tmp.newFolder().toPath());
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    /** Hands each answer's code and body to a queue, as the app's callbacks read them. */
    static class Answers implements Callback {
        final BlockingQueue<String> queue = new ArrayBlockingQueue<>(1);

        @Override
        public void onFailure(Call call, IOException e) {
            queue.add("failure " + e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            queue.add(response.code() + " " + response.body().string());
        }

        String next() throws InterruptedException {
            return queue.poll(20, TimeUnit.SECONDS);
        }
    }

    static JSONObject ok(String answer) {
        assertTrue(answer, answer.startsWith("200 "));
        return JSON.parseObject(answer.substring(4));
    }

    @Test
    public void requestsReachTheServerSignedAndFilesComeBack() throws Exception {
        File png = tmp.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File jpg = tmp.newFile("b.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String upload = base + "/api/v2/upload/video";

        // get76Token: signed empty POST, answered with an upload token and the host files are served under.
        Answers answers = new Answers();
        Http.get76Token(upload, answers);
        JSONObject token = ok(answers.next()).getJSONObject("data");
        assertEquals(base + "/files", token.getString("host"));
        assertEquals(3, token.getString("token").split(":").length);

        // getRequestBody: one "image" part per file, typed by its MIME type; the signed POST stores both.
        MultipartBody body = (MultipartBody) Http.getRequestBody(new ArrayList<>(Arrays.asList(png.getPath(), jpg.getPath())));
        assertEquals(2, body.size());
        assertEquals("image/png", body.part(0).body().contentType().toString());
        assertEquals("image/jpeg", body.part(1).body().contentType().toString());
        Http.sendOkHttpPostRequest(upload, body, answers);
        String pngUrl = ok(answers.next()).getJSONArray("data").getString(0);

        Http.sendOkHttpPostVideoRequest(upload, Http.getRequestBody(new ArrayList<>(Arrays.asList(jpg.getPath()))), answers);
        assertTrue(ok(answers.next()).getString("data").endsWith("-b.jpg"));

        // sendOkHttpGetRequest: the stored file is served back as it was sent.
        Http.sendOkHttpGetRequest(pngUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answers.queue.add("failure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answers.queue.add(Arrays.equals(response.body().bytes(), Files.readAllBytes(png.toPath())) ? "same" : "differs");
            }
        });
        assertEquals("same", answers.next());
    }

    @Test
    public void file2Base64() throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), new byte[]{0, 1, 2, (byte) 250, 'x'});
        assertArrayEquals(Files.readAllBytes(file.toPath()), Base64.getDecoder().decode(Http.file2Base64(file)));
        assertNull(Http.file2Base64(null));
    }
}
