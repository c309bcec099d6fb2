/*
 * Drives the home screen under Robolectric: each of four tiles must start its own screen with the
 * left-push transition, and the back key must start the Exit screen. That screen's two buttons
 * differ in whether the home screen finishes too. Each click is checked through the shadow's
 * record of the next started activity, without running the started screen itself.
 */
package com.dalvifen.jkcp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcz.util.GlobalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private MainActivity home;

    @Before
    public void setUp() {
        GlobalUtil.initClick();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any test clicks.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tilesOpenTheirScreens() {
        assertEquals("健康厨房", ((TextView) home.findViewById(R.id.heard_tv)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.img_black).getVisibility());
        assertOpens(R.id.menu_yszs, DietaryKnowledge_Activity.class);
        assertOpens(R.id.menu_jkcp, com.dalvifen.jkcp.ui.jkcp.MainActivity.class);
        assertOpens(R.id.menu_yszx, ChatActivity.class);
        assertOpens(R.id.menu_cyhd, FeedbackActivity.class);
    }

    private void assertOpens(int tile, Class<?> screen) {
        // initClick is called again before every tile click, so each of the four clicks in one
        // test follows this same call, not only the first.
        GlobalUtil.initClick();
        home.findViewById(tile).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each call sees the
        // screen started by the click just made.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.push_left_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_left_out, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backOpensExitWhoseButtonsCloseAsTheySay() {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Exit.class.getName(), next.getComponent().getClassName());

        // Both Exit screens are built from the same intent; the first button finishes only the
        // Exit screen, the second finishes it and the home screen as well.
        Exit stay = Robolectric.buildActivity(Exit.class, next).setup().get();
        stay.findViewById(R.id.exitBtn1).performClick();
        assertTrue(stay.isFinishing());
        assertFalse(home.isFinishing());

        Exit leave = Robolectric.buildActivity(Exit.class, next).setup().get();
        leave.findViewById(R.id.exitBtn0).performClick();
        assertTrue(leave.isFinishing());
        assertTrue(home.isFinishing());
    }
}
