// Stand-in for Chromium's ChromeTabbedActivity (a browser engine, not served): the app's built-in
// browser. It opens the URL it is started with (the intent's data, else its "play_url" extra) in
// an android.webkit.WebView under a toolbar showing the page title, follows links inside that
// view, goes back through the page history on Back, records each page it shows in the app's
// history (PlayHistoryManager) and offers the page menu's "Add to home page" (MemoAddUrlDialog).
package org.chromium.chrome.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.dialog.MemoAddUrlDialog;
import com.tubicast.R;

import org.chromium.chrome.browser.init.AsyncInitializationActivity;

public class ChromeTabbedActivity extends AsyncInitializationActivity {

    private static final int MENU_ADD_SITE = 1;

    private WebView mWebView;
    private Toolbar mToolbar;
    private Bitmap mIcon;
    // The cast widgets (com.seltetra.uiwidget) for the page being played: button, menu item, now-playing bar.
    private final com.seltetra.uiwidget.CastButton mCastButton = new com.seltetra.uiwidget.CastButton();
    private final android.view.View.OnClickListener mOnCast = v -> mCastButton.onClickCastButton(this,
            new com.seltetra.uiwidget.PageCastMediaInfoCallback(this, mWebView.getUrl(), mWebView.getTitle()));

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
        root.addView(getLayoutInflater().inflate(com.seltetra.cast.R.layout.fragment_bottom_view, root, false));
        setContentView(root);
        addContentView(getLayoutInflater().inflate(com.seltetra.cast.R.layout.layout_cast_button, null), new LinearLayout.LayoutParams(-1, -1));
        mCastButton.prepare(this, mOnCast);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD_SITE, Menu.NONE, R.string.add_site_title);
        com.seltetra.uiwidget.CastButton.onShowMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.seltetra.cast.R.id.media_route_menu_item) {
            mOnCast.onClick(null);
            return true;
        }
        if (item.getItemId() == MENU_ADD_SITE && !TextUtils.isEmpty(mWebView.getUrl())) {
            // The site list keeps (and recycles) the icon it is given, so it gets a copy.
            Bitmap icon = mIcon == null ? null : mIcon.copy(Bitmap.Config.ARGB_8888, false);
            new MemoAddUrlDialog(this, mWebView.getUrl(), mWebView.getTitle(), icon, 0).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        mCastButton.onActivityDestroy();
        mWebView.destroy();
        super.onDestroy();
    }
}
