/*
 * Deleting the data folder before each test means startup finds no ver.dat and copies the bundled
 * build again. Stopping the server after each test frees port 8000 for the next one; it is the
 * port in the bundled ver.dat's update URL. runUntilGame advances both the looper clock and real
 * time.
 */
package com.valvoro.webgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.ellario.chs.ttgy.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/** Starts each test from a clean app folder; serve() runs an update server on 127.0.0.1:8000. */
public abstract class GameTestCase {
    static final File DATA = new File("/data/data/com.ellario.chs.ttgy");
    static final File BUILD = new File(Utils.BUILD_PATH);

    private HttpServer server;

    @Before
    public void clean() {
        delete(DATA);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    void serve(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request path maps straight onto a file under root, so /md5.dat becomes
                // root/md5.dat.
                File file = new File(root, exchange.getRequestURI().getPath());
                byte body[] = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                // A missing file gets 404. A length of -1 tells HttpServer there is no body, which
                // covers both a 404 and an empty file.
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    /** Runs the startup sequence until the game page is loaded, 10 s at most. */
    public static <T extends GameActivity> T runUntilGame(T activity) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.wv1);
        // This runs up to 1000 rounds of 10 ms. The looper clock advances for ViewController's
        // messages, and the thread sleeps for the worker thread, which runs in real time. The
        // activity is returned even on timeout, so callers check the URL themselves.
        for (int i = 0; i < 1000 && !GameActivity.GAME_URL.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return activity;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because a folder is deleted only when empty.
        File files[] = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
