/*
 * Exercises the download engine end to end through DownloadUtils. Each test starts a task against
 * a loopback HttpServer that serves DATA from a requested byte offset, then waits until the state
 * listener records a target state. It then checks the file on disk, the stored row from
 * DownloadDBUtils and the Range offsets the server saw. The listener map and the server's range
 * log are shared between engine threads, server threads and the test thread, hence the concurrent
 * collections and the volatile delay. Slowing the server with chunkDelayMs keeps a task
 * mid-transfer long enough to pause, quit, delete or hold it.
 */
package com.seltetra.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seltetra.databases.DownloadDBUtils;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Runs the download engine through DownloadUtils against a loopback file server of its own that
 * honours "Range: bytes=N-".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEngineTest {
    /**
     * The reader holds its lock across socket reads, so on a busy machine the writer may see no
     * bytes until about 192 KiB are queued; at 8 KiB per 40 ms this file outlasts that by seconds.
     */
    private static final byte[] DATA = new byte[1024 * 1024];
    /**
     * Server write size. With DATA at 1 MiB a full response is 128 chunks, so at a 40 ms delay a
     * slowed download takes about 5.1 s.
     */
    private static final int CHUNK = 8 * 1024;

    static {
        // A fixed seed gives DATA the same bytes on every run, so a byte-for-byte comparison with
        // the downloaded file shows any gap or overlap at a resume offset.
        new Random(7).nextBytes(DATA);
    }

    private HttpServer server;
    /**
     * Range header of each request in arrival order, or the string "null" when there was none. Its
     * size counts attempts and its last entry gives the resume offset.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Pause after each chunk, read by server threads. Tests set 40 to keep a task in progress and
     * 0 before resuming so the rest arrives quickly.
     */
    private volatile int chunkDelayMs;
    /**
     * Latest bean reported for each UUID; only the most recent state of a task is kept.
     */
    private final Map<String, MulitDownloadBean> lastState = new ConcurrentHashMap<>();
    private final DownloadStateChangeI listener = new DownloadStateChangeI() {
        @Override
        public void newDownloadState(List<MulitDownloadBean> listData) {
            for (MulitDownloadBean b : listData) {
                // stateOf and lastState.get look tasks up by the uid given to task(), so these
                // keys are expected to equal it.
                lastState.put(b.getUUID(), b);
            }
        }

        @Override
        public boolean filter(MulitDownloadBean mulitDownloadBean) {
            return false;
        }
    };
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "dl");
        // Port 0 lets the system pick a free port, which task() reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves each exchange on its own thread, so a sleeping chunk loop does not
        // hold up a retry or a resumed request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        // Registered before any task starts, so the first state changes already land in lastState.
        DownloadUtils.registerDSCInterface(app, listener, 0);
    }

    @After
    public void tearDown() {
        // Order matters: stop listening, release any threads held by setWait so they can end, then
        // drop the engine and database singletons so the next test builds them anew.
        DownloadUtils.unregisterDSCInterface(listener);
        DownloadUtils.setWait(false);
        DownloadCore.destory();
        TubicastDatabaseHelper.destory();
        // stop(0) closes at once without waiting for exchanges still writing; their writes then
        // fail and are caught in serve.
        server.stop(0);
    }

    /** 404 for /missing; otherwise DATA from the requested offset, CHUNK bytes at a time. */
    private void serve(HttpExchange ex) throws java.io.IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        if (ex.getRequestURI().getPath().equals("/missing")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // Takes N from "bytes=N-", and the pattern also swallows anything after the dash. For
        // example "bytes=98304-" gives 98304; no header means offset 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (range != null) {
            // Only a ranged request gets Content-Range and a 206, e.g. "bytes
            // 98304-1048575/1048576". A plain request gets 200 and the whole body.
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
        }
        // The declared length is the remaining byte count: 950272 for an offset of 98304.
        ex.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i < DATA.length; i += CHUNK) {
                // Flushing each chunk before the sleep puts it on the wire, so the client sees
                // progress while the response is still open.
                out.write(DATA, i, Math.min(CHUNK, DATA.length - i));
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /**
     * Builds a fresh request for this test's server; 112 is the file type every database lookup
     * below passes. The tests expect the partial file in dir as <uid>.tmp until it is renamed to
     * filename.
     */
    private MulitDownloadBean task(String uid, String path, String filename) {
        MulitDownloadBean bean = new MulitDownloadBean();
        bean.setFileUID(uid);
        bean.setFiletype(112);
        bean.setName(uid);
        bean.setPath(dir.getAbsolutePath());
        bean.setFilename(filename);
        bean.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        return bean;
    }

    private interface Cond {
        boolean ok() throws Exception;
    }

    private static void await(String what, long ms, Cond c) throws Exception {
        // The deadline is in wall time, since the engine and the server run on real threads.
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Delayed posts (the listeners' batches) run on Robolectric's clock, so it keeps pace.
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
    }

    /** A task thread can still save its last buffer's length after a pause; this waits it out. */
    private static void awaitTaskThreadsEnd() throws Exception {
        // 10 s of polling.
        await("old task threads to end", 10000, () -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Any live task thread counts, including one left from an earlier test.
                if (t instanceof NomalOneTask && t.isAlive()) {
                    return false;
                }
            }
            return true;
        });
    }

    private DownloadState stateOf(String uid) {
        MulitDownloadBean b = lastState.get(uid);
        // Null until the listener has reported the task at least once.
        return b == null ? null : b.getDownloadState();
    }

    private int progressOf(MulitDownloadBean bean) {
        // The result is -1 when copyDownloadDataTo returns false, which never satisfies a "> 0"
        // progress check.
        return DownloadUtils.copyDownloadDataTo(bean) ? bean.getCurrentLength() : -1;
    }

    private static byte[] read(File f) throws Exception {
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            // Files here are at most DATA's 1 MiB, well within an int-sized array.
            byte[] b = new byte[(int) r.length()];
            r.readFully(b);
            return b;
        }
    }

    /** Offset of the last "bytes=N-" request, so resumes can be checked. */
    private int lastRangeStart() {
        // Uses the last entry, so that request must have been ranged: a "null" entry makes
        // parseInt throw.
        String r = ranges.get(ranges.size() - 1);
        return Integer.parseInt(r.replaceAll("bytes=(\\d+)-.*", "$1"));
    }

    @Test
    public void downloadsWholeFileAndRenamesIt() throws Exception {
        // The ':' in the file name checks name cleaning on rename.
        MulitDownloadBean bean = task("whole", "/a.bin", "clip:one.bin");
        DownloadUtils.startNomalTask(app, bean, false);
        // 20 s covers the unthrottled 1 MiB transfer with room to spare.
        await("finish", 20000, () -> stateOf("whole") == DownloadState.STATE_FINISH);

        // ':' is replaced by a space when the temp file is renamed.
        File done = new File(dir, "clip one.bin");
        assertArrayEquals(DATA, read(done));
        // The temp file is gone once it has been renamed.
        assertFalse(new File(dir, "whole.tmp").exists());
        MulitDownloadBean row = DownloadDBUtils.getDownloadBean(app, "whole", 112);
        assertEquals(DownloadState.STATE_FINISH, row.getDownloadState());
        assertEquals("clip one.bin", row.getFilename());
        // The stored length is the full 1048576 bytes.
        assertEquals(DATA.length, row.getCurrentLength());

        // A second file whose cleaned name is taken gets a numbered name beside it.
        DownloadUtils.startNomalTask(app, task("again", "/a.bin", "clip/one.bin"), false);
        await("second finish", 20000, () -> stateOf("again") == DownloadState.STATE_FINISH);
        String name = DownloadDBUtils.getDownloadBean(app, "again", 112).getFilename();
        // '/' is cleaned to a space like ':', so "clip/one.bin" collides with the first file's
        // name. The pattern accepts any integer suffix, negative ones included, so the test does
        // not fix how the number is chosen.
        assertTrue(name, name.matches("clip one\\(-?\\d+\\)\\.bin"));
        assertArrayEquals(DATA, read(new File(dir, name)));
    }

    @Test
    public void pausedTaskResumesFromWhereItStopped() throws Exception {
        // At 40 ms per 8 KiB the download takes about 5 s, which leaves time to pause it part-way.
        chunkDelayMs = 40;
        MulitDownloadBean bean = task("pause", "/p.bin", "p.bin");
        DownloadUtils.startNomalTask(app, bean, false);
        // Waits for the first reported bytes, so the pause lands after some data has been written.
        await("progress", 20000, () -> progressOf(bean) > 0);
        DownloadUtils.pauseNomalTask(app, "pause");
        await("pause", 5000, () -> stateOf("pause") == DownloadState.STATE_PAUSE);
        assertFalse(DownloadUtils.isDownloading("pause"));
        // Reading the row before the task threads end could give a length from before their last
        // write.
        awaitTaskThreadsEnd();
        int saved = DownloadDBUtils.getDownloadBean(app, "pause", 112).getCurrentLength();
        // Strictly between 0 and 1048576, so the task really stopped mid-file.
        assertTrue(saved > 0 && saved < DATA.length);

        chunkDelayMs = 0;
        DownloadUtils.continueNomalTask(app, bean);
        await("finish", 20000, () -> stateOf("pause") == DownloadState.STATE_FINISH);
        // The resumed request asked for "bytes=saved-", so the engine continued from the stored
        // length instead of restarting.
        assertEquals(saved, lastRangeStart());
        // Equality with DATA shows that no bytes were lost or doubled at the seam.
        assertArrayEquals(DATA, read(new File(dir, "p.bin")));
    }

    @Test
    public void taskSurvivesRestartThroughDatabase() throws Exception {
        chunkDelayMs = 40;
        MulitDownloadBean bean = task("restart", "/r.bin", "r.bin");
        DownloadUtils.startNomalTask(app, bean, false);
        await("progress", 20000, () -> progressOf(bean) > 0);
        // The app quits, which pauses and stores its tasks, and the process goes away.
        DownloadUtils.quit(true);
        await("pause", 5000, () -> stateOf("restart") == DownloadState.STATE_PAUSE);
        // Dropping the engine and database helper stands in for a new process, so the resume below
        // can only come from the stored row.
        DownloadCore.destory();
        TubicastDatabaseHelper.destory();
        awaitTaskThreadsEnd();
        int saved = DownloadDBUtils.getDownloadBean(app, "restart", 112).getCurrentLength();
        assertTrue(saved > 0 && saved < DATA.length);

        // On the next start the stored task is picked up again and resumes at the stored length.
        chunkDelayMs = 0;
        DownloadUtils.startAllNomalTasks(app);
        await("finish", 20000, () -> stateOf("restart") == DownloadState.STATE_FINISH);
        // The restart resumed at the length read from the database, not at 0.
        assertEquals(saved, lastRangeStart());
        assertArrayEquals(DATA, read(new File(dir, "r.bin")));
    }

    @Test
    public void missingFileFailsAfterRetries() throws Exception {
        MulitDownloadBean bean = task("gone", "/missing", "gone.bin");
        DownloadUtils.startNomalTask(app, bean, false);
        // Ten attempts 2 s apart take about 18 s, hence a longer timeout than the others.
        await("failure", 30000, () -> stateOf("gone") == DownloadState.STATE_FAILED);

        // Ten attempts, 2 s apart, each a network error.
        assertEquals(10, ranges.size());
        MulitDownloadBean failed = lastState.get("gone");
        assertTrue(ChildState.isChildState(failed.getChildStateInt(), ChildState.CHILD_FAILED_NET_ERR));
        // The stored row is marked failed as well, not only the reported state.
        assertEquals(DownloadState.STATE_FAILED, DownloadDBUtils.getDownloadBean(app, "gone", 112).getDownloadState());
        assertFalse(DownloadUtils.isDownloading("gone"));
    }

    @Test
    public void deletingTaskRemovesItAndItsFile() throws Exception {
        chunkDelayMs = 40;
        MulitDownloadBean bean = task("del", "/d.bin", "d.bin");
        DownloadUtils.startNomalTask(app, bean, false);
        await("progress", 20000, () -> progressOf(bean) > 0);
        // Mid-download, the partial file sits under the uid's name.
        assertTrue(new File(dir, "del.tmp").exists());

        // The true argument goes with the file checks below: both the partial name and the final
        // name must be gone.
        DownloadUtils.deleteNomalTask(app, 112, "del", true);
        // A deleted task reports STATE_INIT with CHILD_INIT_DELETE_FILE rather than a state of its
        // own.
        await("delete", 5000, () -> stateOf("del") == DownloadState.STATE_INIT);
        assertTrue(ChildState.isChildState(lastState.get("del").getChildStateInt(), ChildState.CHILD_INIT_DELETE_FILE));
        assertFalse(DownloadUtils.isDownloading("del"));
        assertNull(DownloadDBUtils.getDownloadBean(app, "del", 112));
        assertFalse(new File(dir, "del.tmp").exists());
        assertFalse(new File(dir, "d.bin").exists());
    }

    @Test
    public void setWaitHoldsTaskThreadsUntilCleared() throws Exception {
        chunkDelayMs = 40;
        MulitDownloadBean bean = task("wait", "/w.bin", "w.bin");
        DownloadUtils.startNomalTask(app, bean, false);
        await("progress", 20000, () -> progressOf(bean) > 0);

        // From here, task threads are held; checkThreadWait reports the flag.
        DownloadUtils.setWait(true);
        assertTrue(DownloadUtils.checkThreadWait());
        // 1.5 s lets reads already in flight settle before the sample; the following second must
        // show no growth.
        Thread.sleep(1500);
        int held = progressOf(bean);
        Thread.sleep(1000);
        assertEquals(held, progressOf(bean));
        // It was held before the end, so the hold, not completion, stopped the progress.
        assertTrue(held < DATA.length);

        DownloadUtils.setWait(false);
        assertFalse(DownloadUtils.checkThreadWait());
        // Clearing the flag lets the same task run on to the end.
        await("finish", 20000, () -> stateOf("wait") == DownloadState.STATE_FINISH);
        assertArrayEquals(DATA, read(new File(dir, "w.bin")));
    }

    @Test
    public void batchDeleteSkipsNullEntries() throws Exception {
        MulitDownloadBean bean = task("batch", "/b.bin", "b.bin");
        DownloadUtils.startNomalTask(app, bean, false);
        await("finish", 20000, () -> stateOf("batch") == DownloadState.STATE_FINISH);
        File done = new File(dir, "b.bin");
        assertTrue(done.exists());

        // A bare reference with only uid and type is enough to locate the task.
        MulitDownloadBean ref = new MulitDownloadBean();
        ref.setFileUID("batch");
        ref.setFiletype(112);
        // The null entry comes first, so the batch call must go past it to reach the real task.
        DownloadUtils.deleteNomalTasks(app, new MulitDownloadBean[]{null, ref}, true);
        await("delete", 5000, () -> stateOf("batch") == DownloadState.STATE_INIT);
        assertFalse(done.exists());
        assertNull(DownloadDBUtils.getDownloadBean(app, "batch", 112));
    }
}
