/*
 * Tests the image pool's three sources, memory cache, disk file and stub server, across its plain,
 * small, big and circle loaders. It also covers the download task, the URL builder and the LIFO
 * work queue. Every load reports through record, and loadAndWait clears the last drawable and
 * polls until a new one arrives. Stopping the stub server partway through a test forces later
 * loads to come from memory or disk.
 */
package com.dalvifen.jkcz.image;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.dalvifen.jkcp.TestServer;
import com.dalvifen.jkcz.disk.FileManager;
import com.dalvifen.jkcz.util.Utilities;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePoolTest {
    private static final String HOST = "http://bestapp.example/uploads/";
    private static final String FISH = HOST + "fish.png";
    private static final String GREENS = HOST + "greens.png";
    private StubServer server;
    private Context context;
    private ImagePool pool;
    private Drawable loaded;
    private boolean onMain;

    /** These singletons keep their first context; tests start them afresh. */
    public static void resetSingletons() throws Exception {
        // getDeclaredField needs the exact static field names; FileManagerTest also calls this
        // method in its setUp, so a renamed field breaks both test classes.
        for (Field f : new Field[] {ImagePool.class.getDeclaredField("instance"),
                FileManager.class.getDeclaredField("mInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        context = RuntimeEnvironment.getApplication();
        pool = ImagePool.getInstence(context);
        server = TestServer.start(new File("target/stub-server/feedback.txt"));
    }

    @After
    public void stopServer() {
        // The null check lets a test stop the server early and the after-hook then run again
        // without stopping it twice.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private void record(Drawable drawable, String url, ImageView view) {
        loaded = drawable;
        // Compared with the main looper so a test can check which thread delivered the callback.
        onMain = Looper.myLooper() == Looper.getMainLooper();
        view.setImageDrawable(drawable);
    }

    private void loadAndWait(Runnable load) throws Exception {
        // Cleared first so a drawable left by an earlier load cannot satisfy the wait.
        loaded = null;
        load.run();
        TestServer.waitFor(() -> loaded != null);
    }

    private ImageView viewFor(String url) {
        ImageView view = new ImageView(context);
        view.setTag(url);
        return view;
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void loadImageComesFromServerThenMemoryThenDisk() throws Exception {
        ImageView view = viewFor(FISH);
        Runnable load = () -> pool.loadImage(view, FISH, 100, 100, this::record, 0);
        loadAndWait(load);
        assertEquals(64, bitmap(view).getWidth());

        stopServer();
        view.setImageDrawable(null);
        // With the server stopped this must be a memory hit delivered within the call itself:
        // there is no wait, and the cached bitmap object is the one on the view.
        load.run();
        assertSame(pool.getMemoryCache().getBitmapFromCache(FISH), bitmap(view));
        // a view not tagged with the URL yet still gets the image
        view.setTag(null);
        loadAndWait(load);

        pool.getMemoryCache().clearCache();
        // Memory is now empty and the server stopped, so only the disk copy written by the first
        // load can satisfy this one.
        loadAndWait(load);
    }

    @Test
    public void quickLoadsOfTwoTypesKeepTheirOwnFolders() throws Exception {
        // Storage is mounted so each type gets its own folder; the two loads start back to back
        // without waiting, and each file must still land in its own type's folder under the name
        // getFilename gives.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageView fish = viewFor(FISH);
        ImageView greens = viewFor(GREENS);
        pool.loadImage(fish, FISH, 100, 100, this::record, FileManager.TYPE_NORMAL_IMAGE);
        pool.loadImage(greens, GREENS, 100, 100, this::record, FileManager.TYPE_TAG_IMAGE);
        TestServer.waitFor(() -> fish.getDrawable() != null && greens.getDrawable() != null);
        FileManager files = FileManager.getInstance(context);
        assertTrue(files.getFile("fish.png", FileManager.TYPE_NORMAL_IMAGE).exists());
        assertTrue(files.getFile("greens.png", FileManager.TYPE_TAG_IMAGE).exists());
    }

    @Test
    public void smallImageComesBackSampledFromDisk() throws Exception {
        ImageView view = viewFor(GREENS);
        Runnable load = () -> pool.loadSmallImage(view, GREENS, this::record, 0);
        loadAndWait(load);

        stopServer();
        pool.getMemoryCache().clearCache();
        loadAndWait(load);
        // Decoded from disk with sampling, the small image comes back narrower than the 64-pixel
        // image the server sent.
        assertTrue(bitmap(view).getWidth() < 64);
    }

    @Test
    public void bigImageLoadsGetUrlAndComesBackFromItsOwnFile() throws Exception {
        // Id -1 yields an empty URL; any other id is joined with width and height, as the 101 case
        // shows, and the big image is stored under the whole last segment, 101_300_300.
        assertEquals("", pool.getUrl("-1", 300, 300));
        String url = pool.getUrl("101", 300, 300);
        assertEquals("http://img.sample-host.example/image/getimage/101_300_300", url);
        ImageView view = viewFor(url);
        Runnable load = () -> pool.loadBigImage(view, url, 300, 300, this::record, 0);
        loadAndWait(load);
        assertEquals(64, bitmap(view).getWidth());
        assertTrue(FileManager.getInstance(context).getFile("101_300_300", 0).exists());

        stopServer();
        pool.getMemoryCache().clearCache();
        loadAndWait(load);
    }

    @Test
    public void circleImageCallsBackOnMainThreadThenAtOnceFromMemory() throws Exception {
        ImageView view = new ImageView(context);
        Runnable load = () -> pool.loadCircleImage(view, FISH, this::record, 0);
        loadAndWait(load);
        // The first load goes through the network, yet its callback must still run on the main
        // thread.
        assertTrue(onMain);
        assertEquals(64, bitmap(view).getWidth());

        stopServer();
        loaded = null;
        // With the server stopped, loaded is already set when run returns, so a memory hit calls
        // back at once.
        load.run();
        assertNotNull(loaded);
    }

    @Test
    public void blankUrlLoadsNothingEvenWhenCached() {
        // The id part of this URL is a single space; even with a bitmap cached under it, none of
        // the three loaders sets a drawable.
        String blank = "http://img.sample-host.example/image/getimage/ _300_300";
        pool.getMemoryCache().addBitmapToCache(blank, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ImageView view = viewFor(blank);
        pool.loadImage(view, blank, 300, 300, this::record, 0);
        pool.loadBigImage(view, blank, 300, 300, this::record, 0);
        pool.loadCircleImage(view, blank, this::record, 0);
        assertNull(view.getDrawable());
    }

    @Test
    public void directDownloadsGiveTheServedImageAndNullWhenMissing() throws Exception {
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/images/greens.png"));
        DownloadImageTask task = new DownloadImageTask.Builder(context).build();
        File file = task.downloadBitmap(context, GREENS, FileManager.TYPE_NORMAL_IMAGE);
        // Both download routes store the served bytes in encoded form, so decoding must give them
        // back exactly; the first file is deleted so the second route writes its own.
        assertArrayEquals(served, Utilities.decryptionImage(file));
        file.delete();
        file = task.downloadBitmapByHttpClient(context, GREENS, FileManager.TYPE_NORMAL_IMAGE);
        assertArrayEquals(served, Utilities.decryptionImage(file));

        assertNull(task.downloadBitmap(context, HOST + "missing.png", 0));
        assertNull(task.downloadBitmapByHttpClient(context, HOST + "missing.png", 0));
        // A full task run on a missing image must leave no missing.png file behind.
        task(HOST + "missing.png").run();
        assertFalse(FileManager.getInstance(context).getFile("missing.png", 0).exists());

        ImageView view = new ImageView(context);
        loadAndWait(pool.new HttpConnectionTask(view, FISH, this::record));
        assertEquals(64, bitmap(view).getWidth());
        pool.new HttpConnectionTask(view, "not a url", this::record).run();
    }

    @Test
    public void imageCutOffMidwayLeavesNoFile() throws Exception {
        HttpServer cut = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        cut.createContext("/", ex -> {
            // The headers promise 1000 bytes but only 10 are sent before closing, so the download
            // ends early.
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write(new byte[10]);
            ex.close();
        });
        cut.start();
        String url = "http://localhost:" + cut.getAddress().getPort() + "/cut.png";
        task(url).run();
        cut.stop(0);
        assertFalse(FileManager.getInstance(context).getFile("cut.png", 0).exists());
    }

    @Test
    public void lifoDequeTakesFromTopAndFindsTasksByUrl() {
        LIFOLinkedBlockingDeque<Runnable> deque = new LIFOLinkedBlockingDeque<>();
        Runnable b = task("b");
        Runnable other = () -> { };
        // Offered in order a, b, other, then a second b. removeTask("b") takes out only the second
        // b, so a b is still found. remove() then takes other from the top, then the first b,
        // leaving just a.
        for (Runnable r : new Runnable[] {task("a"), b, other, task("b")}) {
            deque.offer(r);
        }
        deque.removeTask("b");
        assertTrue(deque.containsUrl("b"));
        assertSame(other, deque.remove());
        assertSame(b, deque.remove());
        assertFalse(deque.containsUrl("b"));
    }

    private DownloadImageTask task(String url) {
        return new DownloadImageTask.Builder(context).setUrl(url).build();
    }
}
