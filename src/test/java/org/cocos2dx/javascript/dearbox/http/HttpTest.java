/*
 * Exercises the Http helpers against a local server. It gets an upload token, builds a multipart
 * body from file paths, posts it, fetches the uploaded file back by its returned URL, and checks
 * Base64 encoding of a file. Every request answers through one callback into a one-slot queue, so
 * the test takes each answer before making the next request.
 */
package org.cocos2dx.javascript.dearbox.http;

import com.alibaba.fastjson.JSON;

import java.io.File;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Has one slot, so each answer must be taken before the next one arrives, or add throws.
     */
    private final BlockingQueue<byte[]> answers = new ArrayBlockingQueue<>(1);
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A failure answers an empty array, so the next assertion fails instead of waiting.
            answers.add(new byte[0]);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            answers.add(response.body().bytes());
        }
    };

    private byte[] answer() throws InterruptedException {
        // Returns null if nothing arrives within 20 seconds.
        return answers.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void requestsReachTheServerAndItsAnswersComeBack() throws Exception {
        // The server stores uploads in a fresh temporary folder.
        String upload = ReplacementServer.start(0, tmp.newFolder().toPath()) + "/api/v2/upload/video";
        try {
            // The server refuses these without request_at and its sign (MD5Util).
            Http.getUploadToken(upload, callback);
            assertEquals(200, JSON.parseObject(new String(answer())).getIntValue("status"));

            File png = tmp.newFile("a.png");
            // A small file that begins like a PNG; b.jpg stays empty.
            Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, (byte) 250});
            MultipartBody body = (MultipartBody) Http.getRequestBody(new ArrayList<>(Arrays.asList(png.getPath(), tmp.newFile("b.jpg").getPath())));
            // The png part is typed image/png and the empty jpg part image/jpeg.
            assertEquals("image/png", body.part(0).body().contentType().toString());
            assertEquals("image/jpeg", body.part(1).body().contentType().toString());
            Http.sendOkHttpPostRequest(upload, body, callback);
            // The first entry of data is the URL of the first uploaded file.
            String url = JSON.parseObject(new String(answer())).getJSONArray("data").getString(0);

            Http.sendOkHttpGetRequest(url, callback);
            // Fetching that URL returns the png's bytes unchanged.
            assertArrayEquals(Files.readAllBytes(png.toPath()), answer());

            assertArrayEquals(Files.readAllBytes(png.toPath()), Base64.getDecoder().decode(Http.file2Base64(png)));
            // A null file gives null rather than a string.
            assertNull(Http.file2Base64(null));
        } finally {
            // Stopped even when an assertion fails, so the server does not outlive the test.
            ReplacementServer.stop();
        }
    }
}
