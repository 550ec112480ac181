// Stand-in for Chromium's ChromeTabbedActivity (a browser engine, not served): the app's built-in
// browser. It opens the URL it is started with (the intent's data, else its "play_url" extra) in
// an android.webkit.WebView under a toolbar showing the page title, follows links inside that
// view, goes back through the page history on Back, records each page it shows in the app's
// history (PlayHistoryManager).
package org.chromium.chrome.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.seltetra.databases.PlayHistoryManager;
import com.tubicast.R;

import org.chromium.chrome.browser.init.AsyncInitializationActivity;

public class ChromeTabbedActivity extends AsyncInitializationActivity {

    private WebView mWebView;
    private Toolbar mToolbar;
    private Bitmap mIcon;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mToolbar = new Toolbar(this);
        mToolbar.setBackgroundResource(R.color.cast_colorPrimary);
        root.addView(mToolbar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mWebView = new WebView(this);
        root.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(mToolbar);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mIcon = favicon;
                mToolbar.setTitle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = TextUtils.isEmpty(view.getTitle()) ? url : view.getTitle();
                mToolbar.setTitle(title);
                PlayHistoryManager.getInstance().insert(url, url, title,
                        System.currentTimeMillis(), "");
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                mIcon = icon;
            }
        });
        loadIntentUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadIntentUrl(intent);
    }

    private void loadIntentUrl(Intent intent) {
        String url = null;
        Uri data = intent.getData();
        if (data != null) {
            url = data.toString();
        }
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("play_url");
        }
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
