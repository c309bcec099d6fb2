/*
 * Tests the feedback screen against the stub server. A submitted message must reach the server
 * trimmed and be stored as one JSON line. Blank content must be refused with a prompt and nothing
 * sent. A server error and a missing network must both end in the failure toast. Each test starts
 * its own server with a store file in a temporary folder and waits for toasts that worker threads
 * post to the main looper.
 */
package com.dalvifen.jkcp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.TestServer;
import com.dalvifen.jkcz.net.CommonDao;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private FeedbackActivity screen;

    @Before
    public void setUp() throws Exception {
        // Clears CommonDao's static mInstance by reflection, so no test starts with the instance
        // an earlier test left behind.
        Field dao = CommonDao.class.getDeclaredField("mInstance");
        dao.setAccessible(true);
        dao.set(null, null);
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only tests that started a server stop it; stopping frees port 80 for the next test.
        if (server != null) {
            server.stop();
        }
    }

    private void submit(String content, String phone) {
        ((EditText) screen.findViewById(R.id.feedback_content_edit)).setText(content);
        ((EditText) screen.findViewById(R.id.feedback_contact_edit)).setText(phone);
        screen.findViewById(R.id.submit_button).performClick();
    }

    /**
     * Waits by count because toasts from earlier in the same test stay recorded; then returns the
     * latest toast's text.
     */
    private String awaitToast(int count) throws InterruptedException {
        TestServer.waitFor(() -> ShadowToast.shownToastCount() >= count);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitStoresTheFeedbackAndBackFinishes() throws Exception {
        File store = new File(tmp.getRoot(), "feedback.txt");
        server = TestServer.start(store);
        // Both values are padded with spaces so the test checks trimming.
        submit("  菜太咸了 ", " 13800138000 ");
        assertTrue(awaitToast(1).startsWith("提交成功"));
        // The store holds one line per received post; the expected line shows both values trimmed,
        // with the keys in the order appid, phone, content.
        assertEquals(List.of("{\"appid\":\"YOUR_APP_ID\",\"phone\":\"13800138000\",\"content\":\"菜太咸了\"}"),
                Files.readAllLines(store.toPath()));

        // After a successful submit, the back button still finishes the screen.
        screen.findViewById(R.id.img_black).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankContentAsksForContentAndSendsNothing() throws Exception {
        File store = new File(tmp.getRoot(), "feedback.txt");
        server = TestServer.start(store);
        // The prompt is read from resources, so the check follows whatever text the resource
        // holds.
        String ask = screen.getString(R.string.request_content);
        // The toast is checked without waiting, so empty content must be refused on the click
        // itself.
        submit("", "13800138000");
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
        // Content made only of a space, a newline and a tab must be refused the same way.
        submit(" \n\t ", "13800138000");
        assertEquals(ask, ShadowToast.getTextOfLatestToast());

        // a blank post that slipped out would come back as a 400 failure toast
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly the two prompts, with no failure toast from a post.
        assertEquals(2, ShadowToast.shownToastCount());
        // The stub never wrote the store file, so it received nothing.
        assertFalse(store.exists());
    }

    @Test
    public void serverErrorAndOfflineShowTheFailureToast() throws Exception {
        // A directory in place of the store file keeps the stub from storing the post; this is the
        // server-error case.
        server = TestServer.start(tmp.newFolder("store-is-a-directory"));
        submit("菜太咸了", "13800138000");
        assertTrue(awaitToast(1).startsWith("提交失败"));

        // Clearing the active network info is what makes the device offline for the second submit.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        submit("菜太咸了", "13800138000");
        // Counted without waiting, so the offline failure toast appears right on the click; the
        // two toasts are the server-error toast and this one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交失败"));
    }
}
