/*
 * Shows a web page under a title bar. launch passes the title and URL as extras, and initData
 * reads them back and loads the page.
 */
package org.cocos2dx.javascript.dearbox.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnevik.dearIceBox.R;

public class WebActivity extends BaseActivity {
    private String title;
    private String url;
    private TextView tvTitle;
    private WebView webView;

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initData() {
        // Both extras are null when the activity is started without going through launch.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // tvTitle and webView come from initView, so this relies on initView having run first.
        tvTitle.setText(title);
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(com.umeng.R.id.webView);
        // The back arrow just closes the screen.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initListener() {

    }
}
