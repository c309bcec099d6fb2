/*
 * Runs the app's home screen in Robolectric against the stub server and records what it shows.
 * start launches the server, builds and resumes the home activity, draws its window into a bitmap
 * saved as a PNG, then prints every visible non-empty text. printTexts walks the view tree
 * depth-first.
 */
package com.dalvifen.jkcp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvifen.jkcp.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start: the stub server and the home screen in Robolectric; writes
 * target/home-screen.png and prints the texts the screen shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = TestServer.start(new File("target/stub-server/feedback.txt"));
        try {
            // setup() creates, starts and resumes the activity and lays out its window, which
            // gives the decor view the size used below.
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = home.getWindow().getDecorView();
            // Needs the layout pass from setup(); a zero width or height would make createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/home-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            // Stops the server even when drawing or writing fails, so port 80 is free again.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Returning before the recursion skips an invisible or gone view together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts print indented by two spaces, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
