package payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * The web payment: loads the order's third_party_link (argument "url"). A link that is not a web
 * page leaves the WebView for the app that handles it. That is how the payment's return link,
 * com.taigusec.gptw://purchasing?message=success|fail, reaches PurchasingActivity.onNewIntent.
 */
public class PurchasingWebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(inflater.getContext());
        // Both are off by default in a WebView.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only lowercase http and https stay in the page, and returning false lets the
                // WebView load them itself.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    // Any other scheme, the payment's return link among them, goes to the app that
                    // handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No app takes the link: the page stays.
                }
                // true in both branches, so the WebView never tries to load a non-web link itself.
                return true;
            }
        });
        // The arguments must carry "url". There is no default.
        web.loadUrl(getArguments().getString("url"));
        return web;
    }
}
