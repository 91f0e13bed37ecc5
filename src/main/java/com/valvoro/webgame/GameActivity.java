/*
 * Runs the game's startup and keeps the state it shares. onCreate starts ViewController, and
 * ViewController's callbacks then fetch a newer build, build the WebView with its plugins, and
 * load the page. localVer and serverVer are static fields that Utils also writes and reads, and
 * Update runs only when the server's number is higher, for example local 1 and server 2. GAME_URL
 * points into the same build folder as Utils.BUILD_PATH, so an update lands where the WebView
 * reads. Lifecycle calls reach the plugins only after initWebView has created the PluginManager.
 */
package com.valvoro.webgame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellario.chs.ttgy.R;

import org.apache.cordova.api.PluginManager;

/**
 * The game's activity: shows the layout and hands the startup sequence to ViewController, which
 * calls back checkAndUpdate, initWebView and startGame.
 */
public class GameActivity extends Activity {
    public static final String GAME_URL = "file:///data/data/com.ellario.chs.ttgy/files/build/index.html";
    public static final String DEVICE_READY = "javascript:document.dispatchEvent(new Event('deviceready'))";

    /**
     * These are static so that Utils can set and read them without a reference to the activity. A
     * value of 0 comes from an unreadable ver.dat or an unreachable server.
     */
    public static int localVer = 0;
    public static int serverVer = 0;

    public Handler handler;
    public ViewController handlerFlash;
    public Update mUpdate;

    private WebView mWebView;
    private PluginManager mPluginManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        handler = new Handler();
        handlerFlash = new ViewController(this);
        mUpdate = new Update(this);

        handlerFlash.sendEmptyMessage(ViewController.STATE_LOGO_ISP);
    }

    /**
     * Runs on ViewController's worker thread; an unreachable server gives serverVer 0: no update.
     */
    public void checkAndUpdate() {
        // The copy may just have replaced the local version file.
        Utils.getLocalVersion("/data/data/com.ellario.chs.ttgy/files/build/ver.dat");
        // getServerVersion uses the updateUrl that the line above has just read from ver.dat, so
        // these two calls must stay in this order.
        serverVer = Utils.getServerVersion();
        // Equal versions skip the update, and so does a serverVer of 0 from a failed request.
        if (serverVer > localVer) {
            mUpdate.update();
        }
    }

    public void initWebView() {
        mWebView = findViewById(R.id.wv1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The deviceready script goes to ViewController as obj instead of being loaded
                // here. StartupTest expects it to reach the page once the main looper runs.
                Message message = new Message();
                message.what = ViewController.STATE_WEBPAGE_FINISHED;
                message.obj = DEVICE_READY;
                handlerFlash.sendMessage(message);
            }
        });
        mPluginManager = new PluginManager(this, mWebView);
        mWebView.addJavascriptInterface(mPluginManager, "PluginManager");

        // This is queued only after the WebView and the plugins exist, because startGame loads the
        // page into mWebView.
        handlerFlash.sendEmptyMessage(ViewController.STATE_START_GAME);
    }

    public void startGame() {
        findViewById(R.id.linearlayout_logo).setVisibility(View.GONE);
        findViewById(R.id.text_progress).setVisibility(View.GONE);
        mWebView.loadUrl(GAME_URL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mPluginManager stays null until initWebView runs on ViewController's schedule, so a
        // lifecycle call can arrive before it exists.
        if (mPluginManager != null) {
            mPluginManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPluginManager != null) {
            mPluginManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPluginManager != null) {
            mPluginManager.onDestroy();
        }
        super.onDestroy();
    }

    public WebView getWebView() {
        return mWebView;
    }
}
