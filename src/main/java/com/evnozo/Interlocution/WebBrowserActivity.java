package com.evnozo.Interlocution;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnozo.Interlocution.utils.DensityUtils;

/**
 * The in-app browser. Extras: url, the page to open; style, 1 for a page without the title bar
 * (else the bar shows the page's title); forceClose, true when Back closes the screen at once
 * instead of going back through the pages opened in it.
 */
public class WebBrowserActivity extends BaseActivity {

    private WebView webView;
    private boolean forceClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        webView = findViewById(R.id.web_view);
        forceClose = getIntent().getBooleanExtra("forceClose", false);
        if (getIntent().getIntExtra("style", 0) == 1 && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages load here; in-app and other links go to whatever opens them.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                DensityUtils.openLink(WebBrowserActivity.this, url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (!forceClose && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
