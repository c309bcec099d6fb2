/*
 * Runs the diet-knowledge list and the chat screen against a stub server and checks what the
 * served data becomes on screen. Each test starts the stub server from a new temporary file. Both
 * tests poll with waitFor because the screens fill their views only after background loads finish,
 * and the knowledge test also waits for a thumbnail to be downloaded and set.
 */
package com.dalvifen.jkcp.ui;

import static com.dalvifen.jkcp.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeAndConsultTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own new empty file for the stub server, and tearDown stops the server
        // after each test.
        server = TestServer.start(tmp.newFile());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void knowledgeListsArticlesWithThumbnails() throws Exception {
        DietaryKnowledge_Activity screen = Robolectric.buildActivity(DietaryKnowledge_Activity.class).setup().get();
        assertEquals("饮食知识", text(screen.findViewById(R.id.heard_tv)));
        ListView list = (ListView) screen.findViewById(R.id.ysqw_list);
        // The article count is only read once the adapter is set, so this wait comes before any
        // row is checked.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("每天吃够一斤蔬菜", text(first.findViewById(R.id.sugary_name)));
        assertEquals("深色蔬菜应占一半，有助于预防慢性病。", text(first.findViewById(R.id.Sugary_Introduction)));
        ImageView pic = (ImageView) first.findViewById(R.id.sugary_pic);
        // The thumbnail arrives asynchronously; 64 is the width of the served image, reached
        // either directly or as the final layer of a fade.
        waitFor(() -> loadedWidth(pic.getDrawable()) == 64);

        // The third article has no picture, so its row falls back to the icon drawable resource.
        View noPic = list.getAdapter().getView(2, null, list);
        assertEquals("减盐从厨房开始", text(noPic.findViewById(R.id.sugary_name)));
        Drawable icon = ((ImageView) noPic.findViewById(R.id.sugary_pic)).getDrawable();
        assertEquals(R.drawable.icon, shadowOf(icon).getCreatedFromResId());

        screen.findViewById(R.id.img_black).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void consultShowsMessagesInOrderOnTheirSpeakersSide() throws Exception {
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals("营养咨询", text(screen.findViewById(R.id.heard_tv)));
        LinearLayout panel = (LinearLayout) screen.findViewById(R.id.chart_msg_panel);
        // Four children means the whole conversation has been added; the first is a question on
        // the sender's side and the last an answer on the receiver's side.
        waitFor(() -> panel.getChildCount() == 4);

        View ask = panel.getChildAt(0);
        assertEquals("王女士", text(ask.findViewById(R.id.send_nickename)));
        assertEquals("2026-12-01 09:30", text(ask.findViewById(R.id.send_msg_time)));
        assertEquals("家里老人血压偏高，做菜要注意什么？", text(ask.findViewById(R.id.send_msg_content)));
        View answer = panel.getChildAt(3);
        assertEquals("营养师小李", text(answer.findViewById(R.id.received_nickename)));
        assertEquals("2026-12-01 09:46", text(answer.findViewById(R.id.received_msg_time)));
        assertEquals("可以，优先选鱼和去皮禽肉，少吃肥肉和加工肉制品。", text(answer.findViewById(R.id.received_msg_content)));
        // Children 1 and 2 each lack the opposite side's content view, showing that each message
        // was inflated with its own speaker's layout.
        assertTrue(panel.getChildAt(1).findViewById(R.id.send_msg_content) == null);
        assertTrue(panel.getChildAt(2).findViewById(R.id.received_msg_content) == null);
    }

    private static int loadedWidth(Drawable drawable) {
        // A fading image is a TransitionDrawable whose layer 1 is the image it fades to; anything
        // else must be a BitmapDrawable, or the cast throws.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
