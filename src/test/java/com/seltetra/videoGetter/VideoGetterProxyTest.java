/*
 * Loads the video-getter plug-in through LoadPluginPresenter and VideoGetterProxy, and checks that
 * the plug-in turns a page served by the local VendorServer into that page's video address. setUp
 * resets LoadPluginPresenter and serves an HTML page with one HLS source at
 * /dongle/videosdk/show.html. The test waits for the plug-in file to appear, asks a getter for the
 * page's video and then waits for the listener to answer.
 */
package com.seltetra.videoGetter;

import static com.seltetra.standin.Loopback.forget;
import static com.seltetra.standin.Loopback.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;
import com.seltetra.standin.server.VendorServer;

import java.io.File;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled video-getter plug-in, copied from assets and loaded by name, finds a page's video. */
@RunWith(RobolectricTestRunner.class)
public class VideoGetterProxyTest {

    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the presenter so that the getInstance call in the test is its first use, which is
        // what starts the copy.
        forget(LoadPluginPresenter.class);
        server = new VendorServer(80, -1).putFile("/dongle/videosdk/show.html", ("<html><body><h1>Show</h1>"
                + "<video controls><source src=\"media/ep1.m3u8\" type=\"application/x-mpegURL\"></video></body></html>")
                .getBytes("UTF-8")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pluginFromAssetsResolvesThePageVideo() throws Exception {
        final String[] found = {null};
        // The first use copies the plug-in out of the assets (on its own thread) before it can load.
        LoadPluginPresenter.getInstance();
        // The copy lands at this path under the application's files directory; its existence is
        // the signal that loading can start.
        final File plugin = new File(ChromeApplication.getInstance().getFilesDir(), "videogetter/1/videogetter.apk");
        until("plugin copied", plugin::exists);
        IVideoGetter getter = VideoGetterProxy.getVideoGetter(ChromeApplication.getInstance(), "", "");
        getter.getVideoUrl("http://download.vendor.example/dongle/videosdk/show.html", new IVideoGetter.VideoGetterListener() {
            @Override
            public void videoUrlComplete(List<GLVideoModel> models) {
                found[0] = models.get(0).realUrl;
            }

            @Override
            public void videoUrlGetFaild(String videoId) {
                // A failure also fills found, so the wait below ends and the assertion shows the
                // failed id instead of waiting on.
                found[0] = "failed " + videoId;
            }
        }, ChromeApplication.getInstance());
        until("video found", () -> found[0] != null);
        // The page's relative src media/ep1.m3u8 replaces show.html in the page URL, which gives
        // this absolute address.
        assertEquals("http://download.vendor.example/dongle/videosdk/media/ep1.m3u8", found[0]);
        assertTrue(plugin.length() > 0);
    }
}
