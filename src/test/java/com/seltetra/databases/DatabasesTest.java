package com.seltetra.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltetra.download.DownloadState;
import com.seltetra.download.DownloadType;
import com.seltetra.download.MulitDownloadBean;
import com.seltetra.entity.Site;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The jobs the tubicast.db tables serve, through the managers as the app's screens call them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChromeApplication.class)
public class DatabasesTest {

    /** The managers are process singletons bound to the first Application; each test has its own. */
    @Before
    public void forgetSingletons() throws Exception {
        TubicastDatabaseHelper.destory();
        for (Class<?> c : new Class<?>[]{ManualSiteManager.class, DefaultSitesManager.class,
                PlayHistoryManager.class, FavoriteManager.class, NewTabAdBlockManager.class,
                WifiInfoManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Home grid's own sites: added from a page (MemoAddUrlDialog), listed, long-press deleted. */
    @Test
    public void manualSitesAddListDelete() {
        ManualSiteManager m = ManualSiteManager.getInstance();
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        assertTrue(m.insert("http://one.example/", "One", 1000L, icon, 0xff112233) > 0);
        assertTrue(m.insert("http://two.example", "Two", 2000L, null, 7) > 0);
        // The same page again, with or without its trailing slash, is refused.
        assertEquals(-2, m.insert("http://one.example", "Again", 3000L, null, 0));

        List<SiteBean> sites = m.getAllManualSites();
        assertEquals(2, sites.size());
        assertEquals("http://two.example", sites.get(0).rowUrl);
        SiteBean one = sites.get(1);
        assertEquals("http://one.example", one.rowUrl);
        assertEquals("One", one.name);
        assertEquals(0xff112233, one.iconColor);
        Bitmap stored = BitmapFactory.decodeByteArray(one.picBuffer, 0, one.picBuffer.length);
        assertEquals(16, stored.getWidth());

        assertEquals(1, m.delete(one.rowUrl));
        assertNull(m.getManualSiteBean("http://one.example"));
        assertEquals(1, m.getAllManualSites().size());
        // A titled site without a page url is stored too.
        assertTrue(m.insert(null, "No page", 4000L, null, 0) > 0);
    }

    /** Server sites synced at start-up (SitesPresenter): insert by name, list, drop the gone. */
    @Test
    public void defaultSitesSync() {
        DefaultSitesManager m = DefaultSitesManager.getInstance();
        assertTrue(m.insert("http://a.example", "http://i.example/a.png", "A", true) > 0);
        assertTrue(m.insert("http://b.example", "http://i.example/b.png", "B", false) > 0);
        assertEquals(-2, m.insert("http://a2.example", "", "A", false));
        assertEquals(-1, m.insert("", "", "C", false));
        assertEquals(1, m.delete("B"));

        List<Site> sites = m.getAllDefaultSites();
        assertEquals(1, sites.size());
        Site a = sites.get(0);
        assertEquals("A", a.name);
        assertEquals("http://a.example", a.url);
        assertEquals("http://i.example/a.png", a.iconUrl);
        assertTrue(a.isSexy);
    }

    /** History list (HistoryActivity): newest first; a page seen again moves to the top. */
    @Test
    public void playHistoryListsNewestFirst() {
        PlayHistoryManager m = PlayHistoryManager.getInstance();
        assertTrue(m.insert("http://p1.example", "http://p1.example/v.mp4", "P1", 1000L, "") > 0);
        assertTrue(m.insert("http://p2.example", "http://p2.example/v.mp4", "P2", 2000L, "") > 0);
        assertEquals(0, m.insert("http://p1.example", "x", "x", 3000L, ""));

        List<VideoBean> list = m.getAllHistoryWords();
        assertEquals(2, list.size());
        assertEquals("http://p1.example", list.get(0).rowUrl);
        assertEquals("P1", list.get(0).name);
        assertEquals("http://p1.example/v.mp4", list.get(0).playUrl);
        assertEquals(1, m.delete("http://p2.example"));
        assertEquals(1, m.getAllHistoryWords().size());
    }

    /** Favorites list (HistoryActivity): oldest first, found by page url, deleted. */
    @Test
    public void favoritesAddListDelete() {
        FavoriteManager m = FavoriteManager.getInstance();
        assertTrue(m.insert("http://f2.example", "http://f2.example/v.mp4", "F2", 2000L, "pic2") > 0);
        assertTrue(m.insert("http://f1.example", "http://f1.example/v.mp4", "F1", 1000L, "pic1") > 0);

        List<VideoBean> list = m.getAllFavoriteWords();
        assertEquals(2, list.size());
        assertEquals("F1", list.get(0).name);
        assertEquals("pic1", list.get(0).picUrl);
        VideoBean f2 = m.getFavoriteBean("http://f2.example");
        assertNotNull(f2);
        assertEquals("http://f2.example/v.mp4", f2.playUrl);
        assertEquals(1, m.delete("http://f2.example"));
        assertNull(m.getFavoriteBean("http://f2.example"));
        assertTrue(m.insert(null, null, "No page", 3000L, null) > 0);
    }

    /** New-tab ad-block list (NewTabAdBlockPresenter): stored in one go, read back as a set. */
    @Test
    public void adBlockDomains() {
        NewTabAdBlockManager m = NewTabAdBlockManager.getInstance();
        m.insert(Arrays.asList("ads.example", "track.example"));
        assertEquals(new HashSet<>(Arrays.asList("ads.example", "track.example")), m.getAllUrl());
        assertTrue(m.query("ads.example"));
        assertFalse(m.query("news.example"));
    }

    /** Downloads: an app version's finished download; every row of one type. */
    @Test
    public void downloadRowsByStateAndType() {
        Context app = ChromeApplication.getInstance();
        MulitDownloadBean bean = new MulitDownloadBean();
        bean.setFileUID("app-5");
        bean.setFiletype(111);
        bean.setPackageName("com.example.app");
        bean.setVersionCode(5);
        bean.setDownloadType(DownloadType.nomal);
        bean.setDownloadState(DownloadState.STATE_PAUSE);
        assertTrue(DownloadDBUtils.insertOrUpdate(app, bean, false));
        assertNull(DownloadDBUtils.getFinishAppBean(app, "com.example.app", 5));
        assertEquals(1, DownloadDBUtils.getDownloadBeans(app, DownloadType.nomal.TYPE_CODE, -1).size());

        bean.setDownloadState(DownloadState.STATE_FINISH);
        assertTrue(DownloadDBUtils.insertOrUpdate(app, bean, false));
        assertEquals("app-5", DownloadDBUtils.getFinishAppBean(app, "com.example.app", 5).getFileUID());
    }

    /** Schema: the step that adds the icon column to a manual site table without it. */
    @Test
    public void iconColumnStep() {
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("create table manual_site(name)");
        old.execSQL(DatabaseSQLManager.DownloadTable.getAlterStrV7_1());
        old.rawQuery("select icon_blob from manual_site", null).close();
    }

    /** Wi-Fi passwords (BottomDialogPswEdit prefill): a stored password is found and kept. */
    @Test
    public void wifiPasswordKept() {
        WifiInfoManager m = WifiInfoManager.getInstance();
        assertTrue(m.insert("HomeNet", "secret1") > 0);
        assertEquals(0, m.insert("HomeNet", "other"));
        assertEquals("secret1", m.query("HomeNet").wifiPwd);
        assertNull(m.query("Elsewhere"));
    }
}
