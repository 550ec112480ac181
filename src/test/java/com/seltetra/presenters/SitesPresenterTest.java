/*
 * Runs SitesPresenter against a VendorServer that lists two sites and offers plug-in version 7,
 * then reads back what DefaultSitesManager and LoadPluginPresenter hold. setUp destroys the
 * database helper and forgets both singletons, so each test starts empty. storedNames flattens the
 * stored sites into sorted strings, which makes comparisons independent of storage order.
 * Background work is awaited with until, while getSitesSync is asserted right after it returns.
 * The last test uses a bare HttpServer to send a reply without sites and a 404 for the plug-in
 * file.
 */
package com.seltetra.presenters;

import static com.seltetra.standin.Loopback.forget;
import static com.seltetra.standin.Loopback.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.entity.SearchSiteEntity;
import com.seltetra.entity.Site;
import com.seltetra.interfaces.contract.ISitesContract;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.standin.server.VendorServer;
import com.seltetra.util.Utils;
import com.seltetra.videoGetter.LoadPluginPresenter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up sync of the server's sites and plug-in, and the site search/upload, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SitesPresenterTest {

    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        TubicastDatabaseHelper.destory();
        forget(DefaultSitesManager.class, LoadPluginPresenter.class);
        server = new VendorServer(80, -1)
                .addSite("Youtube", "https://www.youtube.com", "download.vendor.example/icon/youtube.png", false)
                .addSite("Night", "https://night.example", "http://download.vendor.example/icon/n.png", true)
                .setPlugin(7, "plugin v7".getBytes("UTF-8"))
                .start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Site s : DefaultSitesManager.getInstance().getAllDefaultSites()) {
            // One string per site: the name, a "+" when isSexy is set, then the URL and the icon
            // URL, separated by spaces.
            names.add(s.name + (s.isSexy ? "+" : "") + " " + s.url + " " + s.iconUrl);
        }
        // Sorting makes the expected string independent of the order the manager returns rows in.
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void startUpSyncStoresServerSitesAndFetchesNewerPlugin() throws Exception {
        // A one-element array lets the anonymous callback set a flag the lambda in until can read.
        final boolean[] complete = {false};
        SitesPresenter presenter = new SitesPresenter();
        presenter.init(new ISitesContract.ISitesView() {
            @Override
            public void getSitesComplete() {
                complete[0] = true;
            }

            @Override
            public void getSitesFaild() {
            }
        });
        presenter.getSitesASync();
        until("sites synced", () -> complete[0]);
        // The expected list has the scheme added to the first icon and the "+" marker on the
        // flagged site.
        assertEquals("[Night+ https://night.example http://download.vendor.example/icon/n.png,"
                + " Youtube https://www.youtube.com http://download.vendor.example/icon/youtube.png]",
                storedNames().toString());

        // The newer plug-in the server offered is downloaded and becomes the current one.
        final LoadPluginPresenter plugins = LoadPluginPresenter.getInstance();
        // The plug-in download finishes separately from the sites callback, so it gets its own
        // wait.
        until("plugin 7 loaded", () -> plugins.getVerCode() == 7);
        // The plug-in is expected under the files directory at
        // videogetter/<version>/videogetter.apk, here with version 7.
        File plugin = new File(ChromeApplication.getInstance().getFilesDir(), "videogetter/7/videogetter.apk");
        assertEquals("plugin v7", new String(java.nio.file.Files.readAllBytes(plugin.toPath()), "UTF-8"));

        // A site the server no longer lists is dropped at the next sync.
        server.removeSite("Night");
        // getSitesSync stores before it returns, so the removal can be checked without waiting.
        presenter.getSitesSync();
        assertEquals("[Youtube https://www.youtube.com http://download.vendor.example/icon/youtube.png]",
                storedNames().toString());
    }

    @Test
    public void uploadedSiteIsStoredAndFoundBySearch() throws Exception {
        SitesPresenter presenter = new SitesPresenter();
        // The title contains "+" and spaces, and it must reach the server unchanged, so the upload
        // has to encode it correctly.
        presenter.uploadSite("https://cooking.example/videos", "Cooking + more");
        List<Map<String, Object>> uploaded = server.getUploadedSites();
        assertEquals(1, uploaded.size());
        assertEquals("Cooking + more", uploaded.get(0).get("title"));

        // The search must return the uploaded site by a lowercase word of its URL.
        List<SearchSiteEntity> found = presenter.getSearchSitesResult("cooking");
        assertEquals(1, found.size());
        assertEquals("https://cooking.example/videos", found.get(0).url);
        // "you tube" matches nothing while "YOU" finds the stored site, so matching ignores case
        // but does not ignore spaces.
        assertTrue(presenter.getSearchSitesResult("you tube").isEmpty());
        assertEquals("https://www.youtube.com", presenter.getSearchSitesResult("YOU").get(0).url);
    }

    @Test
    public void answerWithoutSitesKeepsThemAndAPluginThatIsNotFoundStaysOut() throws Exception {
        // This row is stored before the sync, so keeping it shows that a reply without sites
        // leaves the table alone.
        DefaultSitesManager.getInstance().insert("https://www.youtube.com", "http://download.vendor.example/icon/youtube.png", "Youtube", false);
        server.stop();
        // The answer holds only a plug-in version, whose file the server no longer has (404).
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        bare.createContext("/", ex -> {
            // The reply holds only a plug-in version object, version 9, with an sdkUrl and no site
            // list.
            byte[] body = "{\"version\":{\"sdkUrl\":\"download.vendor.example/gone.jar\",\"versionCode\":9}}".getBytes("UTF-8");
            // Paths ending in "_upgrade" get 200 and every other path gets 404, so the plug-in
            // file fetch fails.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("_upgrade") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        try {
            new SitesPresenter().getSitesSync();
            // No running calls on the shared OkHttp dispatcher means the plug-in fetch has ended,
            // whatever its outcome.
            until("plugin fetch done", () -> Utils.sOkHttpClient.dispatcher().runningCallsCount() == 0);
        } finally {
            bare.stop(0);
        }
        assertEquals("[Youtube https://www.youtube.com http://download.vendor.example/icon/youtube.png]",
                storedNames().toString());
        // The failed fetch leaves the plug-in version at 1 rather than 9.
        assertEquals(1, LoadPluginPresenter.getInstance().getVerCode());
        // No file may be left for version 9 after the 404.
        assertFalse(new File(ChromeApplication.getInstance().getFilesDir(), "videogetter/9/videogetter.apk").exists());
    }
}
