package com.dalvifen.jkcp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stub server on port 80, where stubs/hosts points the app's host names, and a wait for the
 * answers that worker threads post to the main looper.
 */
public final class TestServer {

    public static StubServer start(File feedbackFile) throws IOException {
        StubServer server = new StubServer(80, new File("stubs/data"), feedbackFile);
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
