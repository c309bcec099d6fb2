/*
 * Robolectric tests that pin down the app's base screen, base adapters and GlobalUtil helpers.
 * They cover screen-width bands for image heights, offsets and text sizes, and the progress dialog
 * and finish animation. They also cover image loading from a local stub server, adapter data
 * copies and posted notifications, launch throttling, phone-number rules and Record's degree
 * scale. setUp runs ImagePoolTest.resetSingletons and GlobalUtil.initClick before every test. A
 * test that starts a server keeps it in a field so tearDown can stop it.
 */
package com.dalvifen.jkcz.ui.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.TestServer;
import com.dalvifen.jkcp.adapter.MyBaseAdapter;
import com.dalvifen.jkcz.image.ImagePool;
import com.dalvifen.jkcz.image.ImagePoolTest;
import com.dalvifen.jkcz.util.GlobalUtil;

import java.io.File;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {
    private static final String HOST = "http://bestapp.example/uploads/";
    private StubServer server;
    /**
     * JUnit builds a new test instance for each test, so this count starts at 0 in every test and
     * only adds up within one test.
     */
    private int changes;
    private final DataSetObserver counter = new DataSetObserver() {
        @Override
        public void onChanged() {
            changes++;
        }
    };

    /**
     * Minimal concrete BaseActivity: setupViews does nothing, so building it runs only the base
     * class's own behaviour.
     */
    public static class Screen extends BaseActivity {
        @Override
        public String getCurrentClassName() {
            return "Screen";
        }

        @Override
        protected void setupViews() {
        }
    }

    /**
     * Concrete SupBaseAdapter for the data-list tests; getView returns null because no test draws
     * a row.
     */
    static class Rows extends SupBaseAdapter<String> {
        Rows(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        ImagePoolTest.resetSingletons();
        GlobalUtil.initClick();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Qualifiers must be set before buildActivity so that the new activity is created under that
     * configuration, e.g. "w720dp-h2000dp-mdpi".
     */
    private static Screen screen(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    private static String message(Screen s) {
        // Reads the text of R.id.tv_msg inside the dialog mPd, so s.mPd must already be non-null.
        return ((TextView) s.mPd.findViewById(R.id.tv_msg)).getText().toString();
    }

    private static int shownWidth(ImageView view) {
        // The loaded image is expected as layer 1 of a TransitionDrawable, layer 0 being the
        // drawable it fades from; the bitmap width identifies what was fetched.
        TransitionDrawable shown = (TransitionDrawable) view.getDrawable();
        return ((BitmapDrawable) shown.getDrawable(1)).getBitmap().getWidth();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper, which is how posted adapter
        // notifications and toasts get delivered in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imageHeightsFollowScreenWidthBands() {
        // Each row is {width in dp, expected IMAGE_RANDOM_HEIGHT, expected IMAGE_LEAST_HEIGHT},
        // with widths on both sides of each boundary: 719 gives 90/70, 720 gives 110/90 and 1280
        // gives 130/110. The fields are static and read after each build, so each new activity
        // must overwrite them.
        int[][] bands = {{719, 90, 70}, {720, 110, 90}, {1279, 110, 90}, {1280, 130, 110}};
        for (int[] band : bands) {
            screen("w" + band[0] + "dp-h2000dp-mdpi");
            assertEquals(band[1], BaseActivity.IMAGE_RANDOM_HEIGHT);
            assertEquals(band[2], BaseActivity.IMAGE_LEAST_HEIGHT);
        }
    }

    @Test
    public void dialogShowsMessageHidesOnPauseAndFadeFinishEndsIt() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen s = controller.get();
        s.showProgress("Wait");
        assertTrue(s.mPd.isShowing());
        assertEquals("Wait", message(s));
        // Pausing must hide the dialog; the same activity is then reused to check finishing.
        controller.pause();
        assertFalse(s.mPd.isShowing());

        // With FINISH_FADE, finish() is expected to request the fade_in/fade_out transition, which
        // the shadow records as the pending enter and exit animations.
        s.setFinishAnim(BaseActivity.FINISH_FADE);
        s.finish();
        assertEquals(R.anim.fade_in, shadowOf(s).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(s).getPendingTransitionExitAnimationResourceId());
        // After finish(), showProgress is expected to leave the dialog hidden.
        s.showProgress("x");
        assertFalse(s.mPd.isShowing());
    }

    @Test
    public void progressKeepsItsMessageOnNullAndSaysItIsShowing() {
        Screen s = screen("w400dp-h800dp");
        s.showProgress("Wait");
        // A null message keeps the previous text rather than clearing it, and the dialog still
        // counts as showing.
        s.showProgress(null);
        assertEquals("Wait", message(s));
        assertTrue(s.isShowProgress());
    }

    @Test
    public void showImagesReachTheirViewsFromTheServer() throws Exception {
        // Held in the field so tearDown stops it even when an assertion below fails.
        server = TestServer.start(new File("target/stub-server/feedback.txt"));
        Screen s = screen("w400dp-h800dp");
        ImageView view = new ImageView(s);
        // The test treats the view's tag turning into the empty string as the sign that the load
        // finished; 64 is the width of the served fish.png.
        s.showImage(view, HOST + "fish.png", 0, 0);
        TestServer.waitFor(() -> "".equals(view.getTag()));
        assertEquals(64, shownWidth(view));

        // The anonymous subclass exposes MyBaseAdapter's protected showImage with the two trailing
        // arguments fixed at 0.
        var shows = new MyBaseAdapter(s) {
            void show(ImageView view, String key, int width, int height) {
                showImage(view, key, width, height, 0, 0);
            }
        };
        ImageView row = new ImageView(s);
        // None of these keys (null, blank, "0" or "!?") may put anything into the view; one shared
        // row checks all four.
        for (String key : new String[] {null, " ", "0", "!?"}) {
            shows.show(row, key, 100, 100);
        }
        assertNull(row.getDrawable());
        // -1 sets both sides to 300; a kept 5000 height would halve the image
        shows.show(row, HOST + "greens.png", -1, 5000);
        // Until the download arrives the row shows default_bg; afterwards layer 1 holds the
        // 64-pixel greens bitmap.
        assertEquals(R.drawable.default_bg, shadowOf(row.getDrawable()).getCreatedFromResId());
        TestServer.waitFor(() -> "".equals(row.getTag()));
        assertEquals(64, shownWidth(row));
    }

    @Test
    public void reboundRowShowsTheNewerImageWhenTheOlderAnswersFirst() throws Exception {
        server = TestServer.start(new File("target/stub-server/feedback.txt"));
        Context context = RuntimeEnvironment.getApplication();
        String fish = HOST + "fish.png";
        String greens = HOST + "greens.png";
        // The subclass exposes SupBaseAdapter's showTagImage, so one ImageView can be rebound to a
        // second URL.
        var tags = new Rows(context) {
            void show(ImageView view, String url) {
                showTagImage(view, url, 0);
            }
        };
        ImagePool pool = ImagePool.getInstence(context);
        // holds the greens load back until the fish has answered
        pool.getRequestUrlContainer().put(greens, greens);
        ImageView row = new ImageView(context);
        // The row is bound to fish and then rebound to greens before either load completes, as a
        // recycled list row would be.
        tags.show(row, fish);
        tags.show(row, greens);
        TestServer.waitFor(() -> pool.getMemoryCache().getBitmapFromCache(fish) != null);
        // Once fish is cached the greens load is released. The wait passes only when the row shows
        // the cached greens bitmap, so the older fish result must not overwrite the newer binding.
        pool.getRequestUrlContainer().remove(greens);
        TestServer.waitFor(() -> row.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) row.getDrawable()).getBitmap() == pool.getMemoryCache().getBitmapFromCache(greens));
    }

    @Test
    public void adapterKeepsItsOwnCopyAndPostsNotifications() throws InterruptedException {
        Rows rows = new Rows(RuntimeEnvironment.getApplication());
        rows.registerDataSetObserver(counter);
        List<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // setDataList posts its notification instead of delivering it at once, so the count stays
        // 0 until the looper idles.
        rows.setDataList(list);
        assertEquals(0, changes);
        idle();
        assertEquals(1, changes);
        // Adding to the caller's list after handing it over must not change the adapter, and null
        // or empty lists leave the data as it was, still a and b.
        list.add("c");
        rows.setDataList(null);
        rows.setDataList(new ArrayList<>());
        assertEquals(Arrays.asList("a", "b"), rows.getDataList());
        rows.setDataList(Arrays.asList("x"));
        rows.addDataList(Arrays.asList("y", "z"));
        rows.addDataList(null);
        assertEquals(Arrays.asList("x", "y", "z"), rows.getDataList());
        rows.clearAllData();
        // After clearAllData, getItem(0) is expected to give null rather than throw.
        assertNull(rows.getItem(0));
        idle();
        assertEquals(4, changes);

        Rows onScreen = new Rows(screen("w400dp-h800dp"));
        onScreen.registerDataSetObserver(counter);
        // An adapter built with an activity is updated from a worker thread. The change is not
        // delivered on that thread, only when the main looper idles, which takes the count from 4
        // to 5.
        Thread worker = new Thread(() -> onScreen.setDataList(list));
        worker.start();
        worker.join();
        assertEquals(4, changes);
        idle();
        assertEquals(5, changes);
    }

    @Test
    public void launchesWithin500msAreDropped() {
        // Launches are timed on the paused main looper's clock. At 499 ms after the first launch a
        // second call starts nothing, and at 500 ms one starts again.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        GlobalUtil.startActivity(from, Screen.class);
        assertNotNull(shadowOf(from).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(499));
        GlobalUtil.startActivity(from, Screen.class);
        assertNull(shadowOf(from).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(1));
        GlobalUtil.startActivity(from, Screen.class);
        assertNotNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void globalUtilRules() {
        // Each row is {SCREEN_WIDTH, expected y offset, expected text size}; e.g. 479 still gives
        // 60 and 16, while 480 moves to 90 and 18. SCREEN_WIDTH is a static field, set directly
        // here without building an activity.
        int[][] bands = {{319, 45, 12}, {320, 60, 16}, {479, 60, 16}, {480, 90, 18},
                {539, 90, 18}, {540, 100, 20}, {719, 100, 20}, {720, 120, 20}};
        for (int[] band : bands) {
            BaseActivity.SCREEN_WIDTH = band[0];
            assertEquals(band[1], GlobalUtil.getYoffSet());
            assertEquals(band[2], GlobalUtil.getTextSize());
        }
        // The toast is posted rather than shown at once, so none exists until the looper idles;
        // its custom view holds the text in tv_message.
        GlobalUtil.showToast(RuntimeEnvironment.getApplication(), "Saved");
        assertNull(ShadowToast.getLatestToast());
        idle();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals("Saved", text.getText().toString());
        // Accepted: 11-digit numbers starting 138, 150 or 185. Rejected: prefixes 154 and 181, a
        // 10-digit number, and one containing a comma.
        for (String no : "13812345678 15012345678 18512345678".split(" ")) {
            assertTrue(no, GlobalUtil.isMobileNO(no));
        }
        for (String no : "15412345678 18112345678 1381234567 18,12345678".split(" ")) {
            assertFalse(no, GlobalUtil.isMobileNO(no));
        }
    }

    @Test
    public void degreesFallFromTenAtEachEdge() {
        // For k from 0 to 8 the value sits mid-way in the k-th 25-unit band from either edge of
        // 1000; e.g. k=2 gives 62.5 and 937.5, both expected to give 8.
        for (int k = 0; k < 9; k++) {
            assertEquals(10 - k, new Record().getDegrees(k * 25 + 12.5f, 1000));
            assertEquals(10 - k, new Record().getDegrees(1000 - k * 25 - 12.5f, 1000));
        }
    }
}
