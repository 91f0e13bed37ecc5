/*
 * Checks the startup sequence end to end against a local update server. The bundled build is
 * copied, the newer build is fetched from the stubs/update-server folder, ver.dat and ver.js are
 * rewritten, the page is loaded and deviceready is dispatched. Other tests cover a missing server,
 * the thresholds of Update.isClear, and an update that must change nothing until every listed file
 * downloads.
 */
package com.valvoro.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ellario.chs.ttgy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends GameTestCase {
    static final File SERVER = new File("stubs/update-server");
    static final String VER_DAT = Utils.BUILD_PATH + "ver.dat";

    /**
     * Update is built on the application context, with no activity needed, so isClear and update
     * run outside the startup sequence.
     */
    private Update mUpdate = new Update(RuntimeEnvironment.getApplication());

    @Test
    public void launcherStartsAndUpdatesTheGame() throws Exception {
        startAndUpdate(com.ellario.chs.ttgy.GameActivity.class);
    }

    @Test
    public void secondActivityStartsAndUpdatesTheGame() throws Exception {
        startAndUpdate(com.ellario.chs.tjfw.GameActivity.class);
    }

    /**
     * Both packaged GameActivity subclasses must run the same sequence.
     */
    private void startAndUpdate(Class<? extends GameActivity> cls) throws Exception {
        serve(SERVER);
        GameActivity activity = Robolectric.buildActivity(cls).setup().get();
        View logo = activity.findViewById(R.id.linearlayout_logo);
        // This pins ViewController's splash timing: the logo is hidden 1.1 s in and shown again by
        // 1.3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, logo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, logo.getVisibility());

        runUntilGame(activity);
        assertEquals(read(new File(SERVER, "index.html")), read(new File(BUILD, "index.html")));
        // The server's ver.dat holds version 2, above the bundled 1, so the update runs and
        // rewrites the file with the kept update URL.
        assertEquals("2,http://127.0.0.1:8000/", read(new File(VER_DAT)));
        assertEquals("var VERSION = 2;", read(new File(BUILD, "ver.js")));

        ShadowWebView webView = shadowOf(activity.getWebView());
        assertEquals(GameActivity.GAME_URL, webView.getLastLoadedUrl());
        // onPageFinished is called by hand here. Idling the looper then lets ViewController load
        // the deviceready script.
        webView.getWebViewClient().onPageFinished(activity.getWebView(), GameActivity.GAME_URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameActivity.DEVICE_READY, webView.getLastLoadedUrl());
    }

    @Test
    public void unreachableServerStartsTheBundledBuild() throws Exception {
        // There is no serve call, so the request to port 8000 fails. serverVer becomes 0 and the
        // bundled version 1 stays.
        GameActivity activity = runUntilGame(Robolectric.buildActivity(com.ellario.chs.ttgy.GameActivity.class).setup().get());
        assertEquals(GameActivity.GAME_URL, shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertEquals("1,http://127.0.0.1:8000/", read(new File(VER_DAT)));
        assertEquals(read(new File("src/main/assets/build/index.html")), read(new File(BUILD, "index.html")));
    }

    @Test
    public void isClearCopiesOnlyAMissingOrOlderBuild() throws Exception {
        assertTrue(mUpdate.isClear(VER_DAT));

        BUILD.mkdirs();
        Files.write(new File(VER_DAT).toPath(), "0,http://127.0.0.1:8000/".getBytes());
        assertTrue(mUpdate.isClear(VER_DAT));

        Files.write(new File(VER_DAT).toPath(), "1,http://127.0.0.1:8000/".getBytes());
        // Version 1, the bundled one, counts as current, so nothing is copied.
        assertFalse(mUpdate.isClear(VER_DAT));
    }

    @Test
    public void failedDownloadLeavesBuildAndVersionUntilEveryFileArrives() throws Exception {
        Utils.copyBaseVersion(RuntimeEnvironment.getApplication(), Utils.BUILD_PATH, "build");
        String page = read(new File(BUILD, "index.html"));
        String version = read(new File(VER_DAT));

        File server = Files.createTempDirectory("server").toFile();
        Files.write(new File(server, "index.html").toPath(), "new".getBytes());
        // A hash of 0 matches no real MD5, so both entries are listed. missing.js isn't on the
        // server yet, so it gets a 404.
        Files.write(new File(server, "md5.dat").toPath(), "index.html,0\nmissing.js,0\n".getBytes());
        serve(server);
        // This sets updateUrl from the copied ver.dat. serverVer is set directly, as
        // checkAndUpdate would set it.
        Utils.getLocalVersion(VER_DAT);
        GameActivity.serverVer = 3;

        // The failed download must leave build/index.html and ver.dat as they were.
        assertFalse(mUpdate.update());
        assertEquals(page, read(new File(BUILD, "index.html")));
        assertEquals(version, read(new File(VER_DAT)));

        Files.write(new File(server, "missing.js").toPath(), "var a;".getBytes());
        // With every file present, both files land in build and ver.dat takes serverVer 3.
        assertTrue(mUpdate.update());
        assertEquals("new", read(new File(BUILD, "index.html")));
        assertEquals("var a;", read(new File(BUILD, "missing.js")));
        assertEquals("3,http://127.0.0.1:8000/", read(new File(VER_DAT)));
        delete(server);
    }
}
