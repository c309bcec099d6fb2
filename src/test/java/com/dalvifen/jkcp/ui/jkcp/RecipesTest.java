/*
 * Exercises the recipe section against the stub server. Picking a cuisine marks its row and fills
 * the dish grid, and a dish opens its detail screen with its id. The detail screen fills its
 * fields and starts cooking, and the cooking screen lists the dish's steps in order. One test
 * replaces the stub with a server that answers only after the screen is destroyed, to check that a
 * late reply is handled. Most checks poll with waitFor because each screen loads its data in the
 * background.
 */
package com.dalvifen.jkcp.ui.jkcp;

import static com.dalvifen.jkcp.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.TestServer;
import com.dalvifen.jkcz.util.GlobalUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        GlobalUtil.initClick();
        server = TestServer.start(tmp.newFile());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachCuisineShowsItsOwnDishes() throws Exception {
        MainActivity section = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("健康菜谱", text(section.findViewById(R.id.heard_tv)));
        ListView cuisines = (ListView) section.findViewById(R.id.fragment_list);
        waitFor(() -> cuisines.getAdapter() != null);
        assertEquals("川菜", text(row(cuisines, 0).findViewById(R.id.textView)));
        assertEquals(View.GONE, row(cuisines, 0).findViewById(R.id.bg).getVisibility());

        // performItemClick with a null view calls the list's item listener for position 0 as if
        // that row had been tapped.
        cuisines.performItemClick(null, 0, 0);
        // The list is looked up again after the click, and each row is rebuilt through getView, so
        // the marker visibility reflects the adapter's state after selection: only row 0 shows as
        // chosen.
        ListView marked = (ListView) section.findViewById(R.id.fragment_list);
        assertEquals(View.VISIBLE, row(marked, 0).findViewById(R.id.bg).getVisibility());
        assertEquals(View.GONE, row(marked, 1).findViewById(R.id.bg).getVisibility());
        // The grid fills with the first cuisine's two dishes; the names helper returns an empty
        // string until both the grid and its adapter exist.
        waitFor(() -> names(section).equals("麻婆豆腐,宫保鸡丁"));

        marked.performItemClick(null, 1, 1);
        waitFor(() -> names(section).equals("白切鸡,清蒸鲈鱼,白灼菜心"));

        GridView dishes = (GridView) section.findViewById(R.id.fragment_detail);
        // Position 1 of the second cuisine's three dishes has id 202, which must travel to the
        // detail screen as the DISHID extra.
        dishes.performItemClick(null, 1, 1);
        Intent next = shadowOf(section).getNextStartedActivity();
        assertEquals(DishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("DISHID"));
    }

    @Test
    public void cuisinesAnsweringAfterTheScreenIsGoneAreDropped() throws Exception {
        // a server on the stub's port that answers only once the screen is gone
        server.stop();
        // The latch holds every request until the activity has been destroyed, so any answer can
        // only arrive afterwards.
        CountDownLatch gone = new CountDownLatch(1);
        HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        late.createContext("/", ex -> {
            try {
                // If the handler thread is interrupted while waiting, it returns without
                // answering.
                gone.await();
            } catch (InterruptedException e) {
                return;
            }
            byte[] body = "{\"list\":[]}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        late.start();
        try {
            // The whole life cycle runs before the latch opens, so the cuisine request made during
            // setup is still outstanding when the screen is gone.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            gone.countDown();
            // There is no assertion: the test passes when nothing fails during this one-second
            // wait after the late reply is released.
            long until = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > until);
        } finally {
            late.stop(0);
        }
    }

    @Test
    public void dishShowsItsFieldsAndStartsCookingOnceLoaded() throws Exception {
        DishActivity unknown = dish("999");
        // The unknown id gets a fixed pause and an idle main looper instead of waitFor, since no
        // field changes to wait for; the start button must then start nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        unknown.findViewById(R.id.but_star).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());

        DishActivity dish = dish("202");

        // The heading turning into the dish name shows the data has arrived, after which the other
        // three fields are checked at once.
        waitFor(() -> text(dish.findViewById(R.id.heard_tv)).equals("清蒸鲈鱼"));
        assertEquals("鲈鱼1条约500克，姜丝、葱丝", text(dish.findViewById(R.id.yongliao)));
        assertEquals("蒸鱼豉油、少许热油", text(dish.findViewById(R.id.tiaoliao)));
        assertEquals("清蒸少油，鱼肉富含优质蛋白和不饱和脂肪酸。", text(dish.findViewById(R.id.jieshao)));

        dish.findViewById(R.id.but_star).performClick();
        Intent next = shadowOf(dish).getNextStartedActivity();
        assertEquals(StartCookingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("STARDISH"));
    }

    @Test
    public void cookingListsTheDishStepsInOrder() throws Exception {
        // The cooking screen is started directly with the STARDISH extra it reads, here id 301.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartCookingActivity.class).putExtra("STARDISH", "301");
        StartCookingActivity cook = Robolectric.buildActivity(StartCookingActivity.class, intent).setup().get();
        ListView steps = (ListView) cook.findViewById(R.id.startcook_list);
        waitFor(() -> steps.getAdapter() != null);
        assertEquals("葱烧海参", text(cook.findViewById(R.id.heard_tv)));
        assertEquals(4, steps.getAdapter().getCount());
        String[] titles = {"第一步 焯海参", "第二步 炸葱油", "第三步 烧制", "第四步 出锅"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(steps, i).findViewById(R.id.titles)));
        }
        assertEquals("小火", text(row(steps, 1).findViewById(R.id.huohou)));
        assertEquals("大葱切段，小火煸至金黄。", text(row(steps, 1).findViewById(R.id.data)));
    }

    private static DishActivity dish(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishActivity.class).putExtra("DISHID", id);
        return Robolectric.buildActivity(DishActivity.class, intent).setup().get();
    }

    /**
     * Passing null as convertView makes the adapter inflate a fresh row, so rows can be read
     * without the list laying them out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Joins the name shown on each grid item with commas, so two dishes A and B give "A,B". A
     * missing grid or adapter gives an empty string, so waitFor keeps polling.
     */
    private static String names(MainActivity section) {
        GridView grid = (GridView) section.findViewById(R.id.fragment_detail);
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(text(adapter.getView(i, null, grid).findViewById(R.id.name)));
        }
        return sb.toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
