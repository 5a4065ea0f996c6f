/*
 * Checks that the dashboard fetches the promo feeds from a local HTTP server and reacts to what it
 * gets. When the feed is served, it stores the first post's title in shared preferences and
 * fetches it only once across starts. It also shows the served banner, and a tap on the banner
 * opens a store page. When no server is running, the app shows no banner and stores nothing.
 * serveStubs starts the server, which records every requested path, and stopServing shuts it down
 * after each test. The unreachable-host test never calls serveStubs, so nothing listens.
 */
package com.rensazo.cleaner;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promo feeds, read from the stand-in feed host: stubs/promo served on 127.0.0.1:80, which
 * the hosts file of the test run names promo.example.
 */
public class PromoFeedsTest extends CleanerTestBase {
    static final String TITLE_FEED = "/feeds/posts/default/-/what_clean_mn";
    /**
     * The handler runs on the server's own thread while the test thread reads this list, so it is
     * synchronized.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server;

    void serveStubs() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path maps straight onto a file, so a TITLE_FEED request is answered with
            // stubs/promo/feeds/posts/default/-/what_clean_mn.
            byte[] body = Files.readAllBytes(new File("stubs/promo" + exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServing() {
        // server is null in tests that never served stubs.
        if (server != null) server.stop(0);
    }

    String admString() {
        // Returns null while the key has never been written. Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("manageapp", 0).getString("admString", null);
    }

    @Test
    public void firstPostTitleIsStoredOnceAndNotFetchedAgain() throws Exception {
        serveStubs();
        startMain();
        assertEquals("com.example.promo.notes", admString());

        // The second start should reuse the stored title, so the title feed must still have been
        // requested exactly once.
        startMain();

        assertEquals(1, Collections.frequency(requests, TITLE_FEED));
    }

    @Test
    public void promoBannerShowsItsImageAndATapOpensItsStorePage() throws Exception {
        serveStubs();
        MainActivity main = startMain();

        assertEquals(View.VISIBLE, main.myAppLayout.getVisibility());
        TransitionDrawable shown = (TransitionDrawable) main.adImageView.getDrawable();
        // the served 320 x 80 banner, fitted to the view's width
        android.graphics.Bitmap banner = ((GlideBitmapDrawable) shown.getDrawable(1)).getBitmap();
        assertEquals(main.adImageView.getWidth(), banner.getWidth());
        // A 320 x 80 image keeps its 4:1 ratio when scaled, so a width of 1080 gives a height of
        // 270.
        assertEquals(banner.getWidth() / 4, banner.getHeight());
        main.adImageView.performClick();
        assertEquals("market://details?id=com.example.promo.notes", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableFeedHostLeavesTheDashboardWithoutBanner() throws Exception {
        // A single file makes the count read "1 files found", which shows the scan still finishes
        // after the feed fetch fails.
        write("WhatsApp/Media/WhatsApp Audio/a.mp3", 1024);

        MainActivity main = startMain();

        assertEquals(View.GONE, main.myAppLayout.getVisibility());
        assertNull(admString());
        assertEquals("1 files found", main.totalFilesText.getText().toString());
    }
}
