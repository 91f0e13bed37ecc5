/*
 * Drives the Media plugin through the same PluginManager the page calls, after a full startup on
 * the bundled build, since no server runs. Reflection reaches the plugin map and the player's
 * SoundPool, so the field names plugins, player and spool must stay in step with those classes.
 * Each test starts with sound a loaded from a.ogg. The plugin's reply is read as the last
 * javascript URL loaded into the WebView.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.valvoro.webgame.GameTestCase;
import com.valvoro.webgame.Utils;

import org.apache.cordova.api.PluginManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioHandlerTest extends GameTestCase {
    /**
     * Every reply is this call followed by the id and two numbers, for example 'a', 1, 1 after a
     * start.
     */
    static final String ON_STATUS = "javascript:cordova.require('cordova/plugin/Media').onStatus(";

    private ActivityController<com.ellario.chs.ttgy.GameActivity> controller;
    private PluginManager plugins;
    private ShadowWebView webView;
    private ShadowSoundPool soundPool;

    @Before
    public void startActivity() throws Exception {
        controller = Robolectric.buildActivity(com.ellario.chs.ttgy.GameActivity.class).setup();
        webView = shadowOf(runUntilGame(controller.get()).getWebView());
        plugins = (PluginManager) webView.getJavascriptInterface("PluginManager");
        Object media = ((Map<?, ?>) ReflectionHelpers.getField(plugins, "plugins")).get("Media");
        soundPool = shadowOf((SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(media, "player"), "spool"));
        plugins.exec("Media", "loadSound", "[\"a\",\"a.ogg\"]");
    }

    @Test
    public void loadsAndPlaysSounds() {
        assertEquals(ON_STATUS + "'a', 1, 4);", webView.getLastLoadedUrl());
        plugins.exec("Media", "loadSound", "[\"b\",\"b.ogg\"]");
        plugins.exec("Media", "startPlaying", "[\"a\"]");
        assertEquals(ON_STATUS + "'a', 1, 1);", webView.getLastLoadedUrl());
        // Sound paths are resolved under Utils.BUILD_PATH, so a.ogg plays from build/a.ogg.
        // Loading b must not play it.
        assertTrue(soundPool.wasPathPlayed(Utils.BUILD_PATH + "a.ogg"));
        assertFalse(soundPool.wasPathPlayed(Utils.BUILD_PATH + "b.ogg"));
    }

    @Test
    public void pathOutsideBuildAndUnknownIdAbort() {
        plugins.exec("Media", "loadSound", "[\"x\",\"../x.ogg\"]");
        // A path that climbs out of build is refused with 9, 1, and x is never registered.
        // Starting x later therefore gets the same reply as the unknown y.
        assertEquals(ON_STATUS + "'x', 9, 1);", webView.getLastLoadedUrl());
        plugins.exec("Media", "startPlaying", "[\"y\"]");
        assertEquals(ON_STATUS + "'y', 9, 1);", webView.getLastLoadedUrl());
        plugins.exec("Media", "startPlaying", "[\"x\"]");
        assertEquals(ON_STATUS + "'x', 9, 1);", webView.getLastLoadedUrl());
    }

    @Test
    public void pausedGameSkipsSoundsYetReportsStarting() {
        // controller.pause reaches AudioHandler.onPause through GameActivity and PluginManager.
        controller.pause();
        plugins.exec("Media", "startPlaying", "[\"a\"]");
        // While the game is paused, the reply matches a played sound, yet the pool never plays it.
        assertEquals(ON_STATUS + "'a', 1, 1);", webView.getLastLoadedUrl());
        assertFalse(soundPool.wasPathPlayed(Utils.BUILD_PATH + "a.ogg"));
        controller.resume();
        plugins.exec("Media", "startPlaying", "[\"a\"]");
        assertTrue(soundPool.wasPathPlayed(Utils.BUILD_PATH + "a.ogg"));
    }
}
