/*
 * Checks NewTabAdBlockPresenter's start-up sync against a VendorServer on port 80 that offers list
 * version 4 with two hosts. setUp destroys the database helper and forgets the manager singleton,
 * so each test begins with an empty table and an unset version. The sync runs off the calling
 * thread, so results are awaited with until before they are asserted. The second test replaces the
 * server with a bare HttpServer that answers only a version number.
 */
package com.seltetra.presenters;

import static com.seltetra.standin.Loopback.forget;
import static com.seltetra.standin.Loopback.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltetra.databases.NewTabAdBlockManager;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.standin.server.VendorServer;
import com.seltetra.util.SharePreferenceDataManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up sync of the new-tab ad-block list into newtab_adblock, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewTabAdBlockPresenterTest {

    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // Dropping the shared database helper means no rows from an earlier test reach the table.
        TubicastDatabaseHelper.destory();
        forget(NewTabAdBlockManager.class);
        // The -1 argument and port 80 are passed as given. The server must be stopped in tearDown
        // so the port is free for the next test.
        server = new VendorServer(80, -1).setAdBlock(4, Arrays.asList("ads.example.com", "pop.example.net")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerListIsStoredAndBlocks() throws Exception {
        NewTabAdBlockPresenter.syncServerData();
        // Polls until one served host is blocked. After that the whole sync has been applied, so
        // the other checks run directly.
        until("ad-block list", () -> NewTabAdBlockPresenter.isBlock("pop.example.net"));
        assertTrue(NewTabAdBlockPresenter.isBlock("ads.example.com"));
        // A host the server never sent must also be blocked, so isBlock does not depend only on
        // the downloaded list.
        assertTrue(NewTabAdBlockPresenter.isBlock("onclicksuper.com"));
        assertFalse(NewTabAdBlockPresenter.isBlock("www.youtube.com"));
        assertTrue(NewTabAdBlockManager.getInstance().query("ads.example.com"));
        // The stored version becomes the server's 4.
        assertEquals(4, SharePreferenceDataManager.getInt(ChromeApplication.getInstance(), "SETTING_PRE",
                SharePreferenceDataManager.SettingsXml.KEY_NEW_TAB_AD_BLOCK_VERSION.key, 0));
        // The first request carries version=0, the default read when no version has been stored
        // yet.
        assertTrue(server.getRequests().get(0).endsWith("/tubicast/adblock_url?version=0"));
    }

    @Test
    public void newerVersionWithoutUrlsStillLoadsTheStoredList() throws Exception {
        // This row exists before any sync, so it can only be found by reading the table.
        NewTabAdBlockManager.getInstance().insert(Arrays.asList("old.example.org"));
        server.stop();
        // VendorServer is stopped first to free port 80, and the bare server then binds the same
        // loopback port.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        bare.createContext("/", ex -> {
            // Version 5 is newer than the stored 0 but carries no URL list. The presenter must
            // still load the rows already stored.
            byte[] body = "{\"version\":5}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        try {
            NewTabAdBlockPresenter.syncServerData();
            until("stored list loaded", () -> NewTabAdBlockPresenter.isBlock("old.example.org"));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            bare.stop(0);
        }
    }
}
