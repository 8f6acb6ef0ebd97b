package com.rallator.liteusingfortwitter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallator.liteusingfortwitter.customs.ExtraKeys;

/**
 * Shows the sign-in page. The redirect to the app's callback goes on to LiteTwitterActivity, with
 * the callback URL, which carries the verifier, as its data.
 */
public class AuthActivity extends AppCompatActivity {

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(ExtraKeys.CALLBACK_URL)) {
                Intent intent = new Intent(AuthActivity.this, LiteTwitterActivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                finish();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setWebViewClient(webViewClient);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(ExtraKeys.EXTRA_AUTH_URL));
    }
}
