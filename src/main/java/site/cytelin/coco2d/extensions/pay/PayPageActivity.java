package site.cytelin.coco2d.extensions.pay;

import android.app.Activity;
import android.os.Bundle;

import com.solnevik.webpay.PayCommandHandler;
import com.solnevik.webview.CommonWebView;
import com.solnevik.webview.WebViewInterceptor;

import de.greenrobot.event.EventBus;

/**
 * The pay page: a CommonWebView on the url in EXTRA_URL whose page commands PayCommandHandler
 * handles. When a payment ends it posts a PayEvent and closes.
 */
public class PayPageActivity extends Activity implements WebViewInterceptor {
    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonWebView webView = new CommonWebView(this);
        webView.setWebViewInterceptor(this);
        webView.registerCommandHandler(new PayCommandHandler());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onPayFinish(int channel, String memo, boolean success, String extra) {
        EventBus.getDefault().post(new PayEvent(success ? 200 : -1));
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
