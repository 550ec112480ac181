package org.chromium.chrome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.seltetra.databases.ManualSiteManager;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.databases.SiteBean;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.util.Utils;
import com.tubicast.R;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The built-in browser: a page opened from the app is shown, lands in the history list and is
 * added to the home page from the page menu (MemoAddUrlDialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChromeApplication.class)
public class BrowserPageTest {

    /**
     * The dialog uploads the site to the vendor server on a pool thread that may outlive the
     * test: every host the app's client calls goes to loopback from here on.
     */
    @Before
    public void loopbackOnly() throws Exception {
        // The managers are process singletons bound to the Application of the first test.
        TubicastDatabaseHelper.destory();
        for (Class<?> c : new Class<?>[]{ManualSiteManager.class, PlayHistoryManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Utils.sOkHttpClient = Utils.sOkHttpClient.newBuilder()
                .dns(host -> Collections.singletonList(InetAddress.getLoopbackAddress())).build();
    }

    @Test
    public void pageShownRecordedAndAddedToHomePage() {
        String url = "http://site.example/watch";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromeTabbedActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("play_url", url);
        ChromeTabbedActivity activity =
                Robolectric.buildActivity(ChromeTabbedActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        WebView webView = (WebView) root.getChildAt(1);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The engine reports the finished page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        List<com.seltetra.databases.VideoBean> history =
                PlayHistoryManager.getInstance().getAllHistoryWords();
        assertEquals(1, history.size());
        assertEquals(url, history.get(0).rowUrl);

        activity.onOptionsItemSelected(new RoboMenuItem(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.tv_2)).setText("My site");
        dialog.findViewById(R.id.dialog_footer_right_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<SiteBean> sites = ManualSiteManager.getInstance().getAllManualSites();
        assertEquals(1, sites.size());
        assertEquals("My site", sites.get(0).name);
        assertEquals(url, sites.get(0).rowUrl);
    }
}
