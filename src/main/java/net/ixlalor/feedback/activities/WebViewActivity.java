/*
 * Uses a single WebView created in code as the whole content, with no layout file, and loads the
 * agreement page packaged in the app's assets under the agreement title.
 */
package net.ixlalor.feedback.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import net.ixlalor.feedback.R;

/**
 * Shows the user agreement, a page shipped with the app.
 */
public class WebViewActivity extends Activity {
    public static final String USER_AGREEMENT_URL = "file:///android_asset/user_agreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_agreement);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(USER_AGREEMENT_URL);
    }
}
