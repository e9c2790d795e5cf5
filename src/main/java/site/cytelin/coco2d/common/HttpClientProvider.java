package site.cytelin.coco2d.common;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the extensions share, so they share its connection pool and threads.
 */
public class HttpClientProvider {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
