package com.zaldenia.sdk.model.fb;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.BaseActivity;

/**
 * Shows the fan page given as the extra "url" when the Facebook app can't; without a url it
 * closes.
 */
public class FBToolsWebActivity extends BaseActivity {

    @Override
    public Object getLayoutViewId() {
        return R.layout.fb_tools_web;
    }

    @Override
    public void baseInit() {
        String url = getIntent().getStringExtra("url");
        // Without a URL there is nothing to show, so the screen closes at once instead of staying
        // blank.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebView webView = findViewById(R.id.fb_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void subscribeEvent(Object object) {

    }
}
