/*
 * Covers the Local tab on Robolectric over a MediaStore of its own. setUp writes real files under
 * external storage and registers them in FakeMediaStore. Tests then open MainActivity's Local tab,
 * tap a tile, build the activity it starts and inspect its lists, dialogs and pager. Casting tests
 * also start a TvStandIn on loopback and run the PlayListService the activity started. They check
 * the TV's transport state, its mode and the URL it fetched from the phone's media server on port
 * 5000. Background loads are awaited with waitFor, and tearDown releases the TV and the service.
 */
package com.seltetra.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.seltetra.adapter.LocalImageFragmentAdapter;
import com.seltetra.adapter.ShowImagesAdapter;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.LocalImage;
import com.seltetra.mytube.activity.LocalActivity;
import com.seltetra.mytube.activity.LocalCategoryFragment;
import com.seltetra.mytube.activity.LocalMusicFragment;
import com.seltetra.mytube.activity.LocalPhotoFragment;
import com.seltetra.mytube.activity.LocalPictureCastActivity;
import com.seltetra.mytube.activity.LocalPictureWallActivity;
import com.seltetra.mytube.activity.LocalResActivity;
import com.seltetra.mytube.activity.LocalVideoFragment;
import com.seltetra.mytube.activity.MainActivity;
import com.seltetra.mytube.activity.TubiRemoteDialogFragment;
import com.seltetra.service.PlayListService;
import com.seltetra.standin.Loopback;
import com.seltetra.standin.tv.TvStandIn;
import com.seltetra.util.ImageFactory;
import com.seltetra.util.WeakDataHolder;
import com.seltetra.view.ShowImagesDialog;
import com.seltetra.view.ShowImagesViewPager;
import com.tubicast.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.chromium.chrome.browser.ChromeTabbedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The Local tab's jobs over a MediaStore of our own: listing each kind, the photo viewer, the
 * refresh menu, the picture host's tabs and albums, and casting to the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocalMediaTest.RealTabHost.class, LocalMediaTest.RealTabSpec.class})
public class LocalMediaTest {
    /** Lets the framework's own TabHost and TabSpec run, so MainActivity's tabs switch as on a phone. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }


    private File mExt;
    private TvStandIn mTv;
    // Set by startPlayListService and destroyed in tearDown.
    private ServiceController<PlayListService> mService;
    // MainActivity from the latest tapTile, kept so the casting tests can check its media bar.
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The phone is on Wi-Fi at 127.0.0.1, so the search and the media server stay on loopback.
        Context app = RuntimeEnvironment.getApplication();
        Loopback.phoneOnLoopbackWifi(RuntimeEnvironment.getApplication());
        // DeviceContainer is a singleton, so no device stays selected from an earlier test.
        DeviceContainer.getInstance().setSelectedDevice(null);
        // Constant's paths are fixed when the class is first loaded; keep external storage where
        // they point, so the media server serves the compressed pictures.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.ROOT_PATH).getParentFile().toPath());
        // Registered under the "media" authority, so MediaStore's content URIs reach
        // FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        mExt = Environment.getExternalStorageDirectory();
        // date_added is in seconds. a.jpg is the newest and other.jpg the oldest, one to four
        // minutes back.
        long now = System.currentTimeMillis() / 1000;
        String camera = mExt + "/DCIM/Camera";
        // The three camera files share this bucket and other.jpg gets bucket "1". The photo tile
        // is expected to show two pictures and the album view one album of three.
        String bucket = String.valueOf(camera.toLowerCase().hashCode());
        addImage(picture(camera + "/a.jpg"), bucket, now - 60);
        addImage(picture(camera + "/b.jpg"), bucket, now - 120);
        // Ten zero bytes, not a decodable picture.
        addImage(file(camera + "/c.gif", 10), bucket, now - 180);
        addImage(picture(mExt + "/Pictures/other.jpg"), "1", now - 240);

        ContentValues thumb = new ContentValues();
        // The thumbnail row points at clip.mp4 through the id its insert returned.
        thumb.put("video_id", addVideo(file(mExt + "/Movies/clip.mp4", 4096)));
        thumb.put("_data", picture(mExt + "/Movies/.thumbs/clip.jpg"));
        insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
        addVideo(file(mExt + "/Movies/skip.webm", 4096));
        // Registered with no file on disk. Together with the .webm above, this leaves clip.mp4 as
        // the one row the video tile is expected to list.
        addVideo(mExt + "/Movies/gone.mp4");

        // 2 << 20 is 2097152 bytes; durations are in ms, so 180 s here. The song tile expects only
        // "Song": "Short" lasts 30 s and "Lossless" is a .flac.
        addSong(file(mExt + "/Music/song.mp3", 4096), "Song", 2 << 20, 180000);
        addSong(file(mExt + "/Music/short.mp3", 4096), "Short", 2 << 20, 30000);
        addSong(file(mExt + "/Music/lossless.flac", 4096), "Lossless", 2 << 20, 180000);
    }

    @Test
    public void fourthTileOpensItsPageInTheBuiltInBrowser() {
        // Tile 3 goes to the built-in browser with a fixed page.
        Intent intent = tapTile(3);
        assertEquals(ChromeTabbedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.tvguide.example/tvinfo", intent.getDataString());
    }

    @Test
    public void videoTileListsPlayableVideos() throws Exception {
        final LocalResActivity activity = openTile(1, LocalVideoFragment.class);
        final RecyclerView list = list(activity);
        // The list fills in asynchronously, so rows are awaited rather than read at once.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("clip.mp4", text(list.getChildAt(0), R.id.name_tv));
    }

    @Test
    public void audioTileListsLongSongsButNoFlac() throws Exception {
        final LocalResActivity activity = openTile(2, LocalMusicFragment.class);
        final RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Song", text(list.getChildAt(0), R.id.name_tv));
    }

    @Test
    public void imageTileListsCameraPhotosAndOpensViewer() throws Exception {
        final LocalResActivity activity = openTile(0, LocalPhotoFragment.class);
        final RecyclerView[] grid = new RecyclerView[1];
        // The grid is assigned inside the lambda through a one-slot array, and the wait lasts
        // until both camera photos are bound.
        waitFor(() -> (grid[0] = list(activity)) != null && grid[0].getChildCount() == 2);
        grid[0].getChildAt(1).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShowImagesDialog);
        assertTrue(dialog.isShowing());
        // The viewer opens on the tapped photo, position 1, over the two listed ones.
        assertEquals(1, findPager(dialog).getCurrentItem());
        assertEquals(2, findPager(dialog).getAdapter().getCount());
    }

    @Test
    public void refreshReloadsTheListAndDismissesTheDialog() throws Exception {
        final LocalResActivity activity = openTile(2, LocalMusicFragment.class);
        final RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Added after the first load with a 240 s duration; only the refresh can bring it in as
        // the second row.
        addSong(file(mExt + "/Music/new.mp4", 4096), "New", 2 << 20, 240000);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The loading dialog is already up right after the menu click.
        assertTrue(activity.mMemoLoadingSimpleDialog.isShowing());
        waitFor(() -> list.getChildCount() == 2 && !activity.mMemoLoadingSimpleDialog.isShowing());
        // the old adapter's list was not changed under it
        assertEquals(1, shown.getItemCount());
    }

    @Test
    public void videoRefreshWaitsForTheRunningLoadAndLeavesTheShownListAlone() throws Exception {
        final LocalResActivity activity = openTile(1, LocalVideoFragment.class);
        final LocalVideoFragment fragment = (LocalVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        final RecyclerView list = list(activity);
        waitFor(() -> list.getChildCount() == 1);
        final RecyclerView.Adapter<?> shown = list.getAdapter();
        addVideo(file(mExt + "/Movies/new.mp4", 4096));
        // refresh until it reloads (no wait toast), then at once again: that one must wait
        int toasts;
        // Each pass notes the toast count and refreshes; the loop ends on a refresh that showed no
        // toast, which is one that started a reload.
        do {
            Thread.sleep(20);
            toasts = ShadowToast.shownToastCount();
            fragment.refresh();
        } while (ShadowToast.shownToastCount() != toasts);
        // Called again while that reload runs, so it must only show the please-wait toast.
        fragment.refresh();
        assertEquals(activity.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        // A new adapter replaces the shown one, which keeps its single row.
        waitFor(() -> list.getAdapter() != shown && list.getChildCount() == 2);
        assertEquals(1, shown.getItemCount());
        // Every cursor the store handed out is closed, including those of the load the second
        // refresh waited for.
        assertTrue(FakeMediaStore.CURSORS.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void leavingTheSongListAtOnceDoesNotCrash() {
        // The activity is torn down right after setup; a second of looper time then lets any
        // delayed song-list work run against it.
        Robolectric.buildActivity(LocalResActivity.class, tapTile(2)).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void pictureCastWithItsPicturesGoneCloses() {
        // With null stored under "3", the cast screen has no picture list and must finish during
        // setup.
        WeakDataHolder.getInstance().saveData("3", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPictureCastActivity.class).putExtra("index", 0);
        assertTrue(Robolectric.buildActivity(LocalPictureCastActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void viewerPageGoneBeforeItsLoadLeavesThePagerUnloaded() throws Exception {
        ShowImagesViewPager pager = new ShowImagesViewPager(RuntimeEnvironment.getApplication());
        LocalImage image = new LocalImage();
        image.filePath = mExt + "/DCIM/Camera/a.jpg";
        ShowImagesAdapter adapter = new ShowImagesAdapter(pager, Collections.singletonList(image), null);
        ImageView page = (ImageView) adapter.instantiateItem(pager, 0);
        // Destroyed straight after instantiate, before the load posted for the page can run; idle
        // then lets that load run.
        adapter.destroyItem(pager, 0, page);
        idle();
        assertEquals(0, pager.getChildCount());
        assertNull(page.getDrawable());
    }

    @Test
    public void largeSquarePictureIsScaledDown() throws Exception {
        File square = new File(mExt, "square.jpg");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", square);
        // Asking for 100x100 from a 400x400 picture gives width 100, a quarter of each side.
        assertEquals(100, new ImageFactory().ratio(square.getPath(), 100, 100).getWidth());
    }

    @Test
    public void pictureHostAlbumWallCastsAPictureToTheTv() throws Exception {
        // The TV starts before the host, so discovery can find it.
        mTv = TvStandIn.start("Living Room");
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        startPlayListService();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The host has four pages, with "Albums" second.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Albums", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        final View albums = ((LocalImageFragmentAdapter) pager.getAdapter()).getItem(1).getView();
        final RecyclerView[] rv = new RecyclerView[1];
        // The album page has a single row, the camera bucket.
        waitFor(() -> (rv[0] = (RecyclerView) albums.findViewById(R.id.content_rv)).getChildCount() == 1);
        assertEquals("3", text(rv[0].getChildAt(0), R.id.num_tv));
        rv[0].getChildAt(0).performClick();
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPictureWallActivity.class.getName(), wall.getComponent().getClassName());
        Activity wallActivity = Robolectric.buildActivity(LocalPictureWallActivity.class, wall).setup().get();
        RecyclerView grid = (RecyclerView) wallActivity.findViewById(R.id.content_rv);
        // A freshly built activity's list has no size; laying it out at 1080x1920 makes it bind
        // rows for getChildAt.
        layout(grid);
        assertEquals(3, grid.getChildCount());
        // The second picture, which the fetch check below expects to be b.jpg.
        grid.getChildAt(1).performClick();
        Intent cast = shadowOf(wallActivity).getNextStartedActivity();
        assertEquals(LocalPictureCastActivity.class.getName(), cast.getComponent().getClassName());
        Activity castActivity = Robolectric.buildActivity(LocalPictureCastActivity.class, cast).setup().get();
        waitFor(() -> DeviceContainer.getInstance().getDevices().size() == 1);
        castActivity.findViewById(R.id.cast_btn).performClick();
        // The cast button is pressed only after the TV is discovered, and the TV then reports
        // PLAYING.
        waitFor(() -> "PLAYING".equals(mTv.getTransportState()));
        assertEquals("pic", mTv.getMode());
        // The TV fetched the copy in the image cache folder under the path setUp kept in external
        // storage.
        assertFetched("/tubecast/imagecache/b.jpg");
    }

    @Test
    public void pictureHostMadeAgainListsEachAlbumOnce() throws Exception {
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        final RecyclerView albums = (RecyclerView) ((LocalImageFragmentAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.content_rv);
        Thread.sleep(1500); // the first load is over
        idle();
        // The adapter from the first load; the reattach below must replace it.
        final RecyclerView.Adapter<?> first = albums.getAdapter();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment host = fm.findFragmentById(R.id.content_fl);
        // Detaching and reattaching the host fragment makes it build its view and load its albums
        // again.
        fm.beginTransaction().detach(host).commitNow();
        fm.beginTransaction().attach(host).commitNow();
        waitFor(() -> albums.getAdapter() != first);
        layout(albums);
        // The first album still counts three pictures after the second load, so nothing was
        // counted twice.
        assertEquals("3", text(albums.getChildAt(0), R.id.num_tv));
    }

    @Test
    public void pictureHostStartsNoSecondMediaServer() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PlayListService.class);
        // PlayListService is reported as already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(LocalActivity.class).setup();
        // Building the host then must start no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void videoRowCastsTheVideoToTheTvAndTheMainScreenShowsIt() throws Exception {
        assertCastsFirstRow(1, LocalVideoFragment.class, "/Movies/clip.mp4");
        // the main screen under the list shows it on its Local tab, and hides it after a stop from the remote
        final View underBar = mMain.findViewById(R.id.mediainfo_ll);
        waitFor(() -> underBar.getVisibility() == View.VISIBLE);
        assertEquals("clip.mp4", text(mMain.getWindow().getDecorView(), R.id.media_name));
        // A MainActivity built after the cast started also shows the bar, not only the one that
        // was up during it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View bar = main.findViewById(R.id.mediainfo_ll);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("clip.mp4", text(main.getWindow().getDecorView(), R.id.media_name));
        // Reset before the click, so getInstance below refers to the dialog this click opens.
        TubiRemoteDialogFragment.mInstance = null;
        underBar.performClick();
        idle();
        TubiRemoteDialogFragment.getInstance().getView().findViewById(R.id.exit_play_btn).performClick();
        // After the stop from the remote, both bars hide and the TV reports STOPPED.
        waitFor(() -> underBar.getVisibility() == View.GONE && bar.getVisibility() == View.GONE);
        assertEquals("STOPPED", mTv.getTransportState());
    }

    @Test
    public void failedCastHidesTheBarsAndKeepsTheTvState() throws Exception {
        LocalResActivity activity = assertCastsFirstRow(1, LocalVideoFragment.class, "/Movies/clip.mp4");
        final View listBar = activity.findViewById(R.id.mediainfo_ll);
        final View mainBar = mMain.findViewById(R.id.mediainfo_ll);
        waitFor(() -> listBar.getVisibility() == View.VISIBLE && mainBar.getVisibility() == View.VISIBLE);
        // the file goes after the list was shown, so the TV cannot fetch it
        assertTrue(new File(mExt + "/Movies/clip.mp4").delete());
        // A second tap casts again, and this time the TV cannot fetch the file.
        list(activity).getChildAt(0).performClick();
        waitFor(() -> listBar.getVisibility() == View.GONE && mainBar.getVisibility() == View.GONE);
        assertEquals("STOPPED", mTv.getTransportState());
        // The selected device's stored play state matches the TV's, not a stale PLAYING.
        assertEquals(mTv.getTransportState(), DeviceContainer.getInstance().getSelectedDevice().getPlayState());
    }

    @Test
    public void songRowCastsTheSongToTheTv() throws Exception {
        assertCastsFirstRow(2, LocalMusicFragment.class, "/Music/song.mp3");
    }

    @Test
    public void castWithNoTvFoundShowsTheNoDeviceDialog() throws Exception {
        // No TvStandIn runs here, so no device is found when the row is tapped.
        LocalResActivity activity = openTile(1, LocalVideoFragment.class);
        final RecyclerView list = list(activity);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MemoSimpleTextDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void tearDown() {
        if (mTv != null) {
            // Only the casting tests start a TV or a service; the other tests leave these fields
            // null.
            mTv.stop();
        }
        if (mService != null) {
            mService.destroy();
        }
    }

    // ---- helpers ----

    private LocalResActivity assertCastsFirstRow(int tile, Class<? extends Fragment> fragment, String path) throws Exception {
        // The TV starts before the tile is opened, so discovery can see it by the time the row is
        // tapped.
        mTv = TvStandIn.start("Living Room");
        LocalResActivity activity = openTile(tile, fragment);
        startPlayListService();
        final RecyclerView list = list(activity);
        // Waits for both the row and the TV, since tapping before discovery brings up the
        // no-device dialog instead.
        waitFor(() -> list.getChildCount() == 1 && DeviceContainer.getInstance().getDevices().size() == 1);
        list.getChildAt(0).performClick();
        waitFor(() -> "PLAYING".equals(mTv.getTransportState()));
        // Video and audio both cast in "av" mode; pictures use "pic".
        assertEquals("av", mTv.getMode());
        assertFetched(path);
        return activity;
    }

    private void assertFetched(String path) throws Exception {
        String url = mTv.getFetchedUrls().get(0);
        // The media server listens on port 5000 at the loopback Wi-Fi address set in setUp.
        assertTrue(url, url.startsWith("http://127.0.0.1:5000/"));
        // The rest of the URL is the URL-encoded file path; comparing canonical paths on both
        // sides ignores symlink and "." differences.
        assertEquals(new File(mExt + path).getCanonicalPath(),
                new File(URLDecoder.decode(url.substring("http://127.0.0.1:5000/".length()), "UTF-8")).getCanonicalPath());
    }

    /** Runs the service the activity started, as Android would. */
    private void startPlayListService() {
        Intent intent = null;
        // Drains every started-service intent and keeps the last PlayListService one, so other
        // services started along the way do not matter.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (PlayListService.class.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        assertNotNull(intent);
        // startCommand(0, 1): no flags and start id 1.
        mService = Robolectric.buildService(PlayListService.class, intent).create().startCommand(0, 1);
    }

    private LocalResActivity openTile(int position, Class<? extends Fragment> expected) {
        Intent intent = tapTile(position);
        assertEquals(LocalResActivity.class.getName(), intent.getComponent().getClassName());
        // The tile's intent names the expected fragment class in the "local_category" bundle.
        assertEquals(expected.getName(), intent.getBundleExtra("local_category").getString("class_name"));
        return Robolectric.buildActivity(LocalResActivity.class, intent).setup().get();
    }

    /** Taps a tile of the Local tab, MainActivity's third, and returns the intent it starts. */
    private Intent tapTile(int position) {
        // Also kept in mMain, so later checks can reach this MainActivity.
        MainActivity main = mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Idling after the tab switch lets the Local fragment create its view before it is looked
        // up.
        idle();
        // The Local fragment is tagged with the home_item_local_content string.
        Fragment local = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home_item_local_content));
        RecyclerView tiles = (RecyclerView) local.getView().findViewById(R.id.content_rv);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what MainActivity started on its own
        }
        // The click is made on the tile's root_ll, not on the row view itself.
        tiles.getChildAt(position).findViewById(R.id.root_ll).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.content_rv);
    }

    private static ViewPager findPager(Dialog dialog) {
        // The pager is the first child of the dialog's content view.
        return (ViewPager) ((android.view.ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // Exact 1080x1920 specs give the list a phone-sized area, so it binds as many rows as fit.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Each call advances the main looper's clock by 100 ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Real time bounds the wait. Each 20 ms round also runs 100 ms of looper time, so delayed
        // posts come due faster than in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static String file(String path, int size) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Zero-filled content, enough for a file that exists with a size but is not a picture.
        out.write(new byte[size]);
        out.close();
        return path;
    }

    /** A real 64x48 JPEG. */
    private static String picture(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // All black, drawn at this size, and decodable by the platform.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return path;
    }

    private static long insert(android.net.Uri uri, ContentValues values) {
        // The provider returns the URI with the new row id appended; the id is parsed back from
        // the last segment.
        return Long.parseLong(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values).getLastPathSegment());
    }

    private static void addImage(String path, String bucketId, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", new File(path).getName());
        v.put("date_added", dateAdded);
        v.put("bucket_id", bucketId);
        // The bucket name is the folder's name, e.g. "Camera" for the DCIM pictures.
        v.put("bucket_display_name", new File(path).getParentFile().getName());
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static long addVideo(String path) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        // Every video gets a 95 s duration, so no video is left out by length.
        v.put("duration", 95000);
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static void addSong(String path, String title, int size, int duration) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        // Every song gets the same artist, so only title, size and duration differ between them.
        v.put("artist", "Band");
        v.put("_size", size);
        v.put("duration", duration);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }
}
