package com.zaldenia.sdk.model.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.R;

import util.PrefsStore;

/**
 * Shows a notice: its page (notice_url) in a WebView, or its text when there is no page, with a
 * button to the activity page (notice_activity_url) when there is one. The init notice
 * (SPGameSdk.openNotice) stores the URL it showed under ("notice", "notice_url"), so that each
 * notice shows once; the points mall's rules page (isInitData) is shown as it is.
 */
public class NoticeDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_dialog_notice);
        // The "bundle" extra is required; without it, the next line throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String url = bundle.getString("notice_url");
        String activityUrl = bundle.getString("notice_activity_url");
        // Only the init notice records its URL, and an empty URL is stored as it is.
        if (!bundle.getBoolean("isInitData")) {
            PrefsStore.getInstance().putString("notice", "notice_url", url, this);
        }
        ((TextView) findViewById(R.id.tv_notice_title)).setText(bundle.getString("notice"));
        TextView content = findViewById(R.id.tv_notice_content);
        WebView web = findViewById(R.id.wv_notice);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        // With no page URL, the text is shown in place of the WebView.
        if (TextUtils.isEmpty(url)) {
            web.setVisibility(View.GONE);
            content.setText(bundle.getString("notice_content"));
        } else {
            content.setVisibility(View.GONE);
            web.loadUrl(url);
        }
        View more = findViewById(R.id.tv_notice_more);
        // Hidden when there is no activity URL, so its click never loads an empty one.
        if (TextUtils.isEmpty(activityUrl)) {
            more.setVisibility(View.GONE);
        }
        // The activity page takes over the same WebView, even when the notice was shown as text.
        more.setOnClickListener(v -> {
            content.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            web.loadUrl(activityUrl);
        });
        findViewById(R.id.tv_notice_close).setOnClickListener(v -> finish());
    }
}
