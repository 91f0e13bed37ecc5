/*
 * Drives the start-up sequence as a chain of Handler messages, where each state does its work and
 * then sends the next state to the activity's handlerFlash. The order is logo display, then
 * copying packaged files when isClear asks for it, then checking for and applying updates, then
 * WebView setup. The file and update work runs on new threads so the message thread is not held
 * up, while view changes happen on the handler threads. Starting the game and loading a finished
 * page are carried out when those messages arrive, but stateSet never queues them itself.
 */
package com.valvoro.webgame;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ellario.chs.ttgy.R;

public class ViewController extends Handler {
    public static final int STATE_LOGO_ISP = 0;
    public static final int STATE_LOGO_ICP = 1;
    public static final int STATE_UPDATE = 2;
    public static final int STATE_INIT_WEBVIEW = 3;
    public static final int STATE_START_GAME = 4;
    public static final int STATE_WEBPAGE_FINISHED = 5;
    GameActivity mActivity;

    public ViewController(GameActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every known state maps straight to stateSet with the message's obj; unknown what values
        // are ignored.
        switch (msg.what) {
            case STATE_LOGO_ISP:
                stateSet(STATE_LOGO_ISP, msg.obj);
                break;
            case STATE_LOGO_ICP:
                stateSet(STATE_LOGO_ICP, msg.obj);
                break;
            case STATE_UPDATE:
                stateSet(STATE_UPDATE, msg.obj);
                break;
            case STATE_INIT_WEBVIEW:
                stateSet(STATE_INIT_WEBVIEW, msg.obj);
                break;
            case STATE_START_GAME:
                stateSet(STATE_START_GAME, msg.obj);
                break;
            case STATE_WEBPAGE_FINISHED:
                stateSet(STATE_WEBPAGE_FINISHED, msg.obj);
                break;
            default:
                break;
        }
    }

    private void stateSet(int state, Object obj) {
        switch (state) {
            // Waits 1200 ms on the activity's handler, shows the logo layout if it exists, then
            // advances to STATE_LOGO_ICP.
            case STATE_LOGO_ISP:
                // DO Delay Job
                mActivity.handler.postDelayed(new Runnable() {
                    public void run() {
                        View view = mActivity.findViewById(R.id.linearlayout_logo);
                        if (view != null)
                            view.setVisibility(View.VISIBLE);

                        Message message = new Message();
                        message.what = STATE_LOGO_ICP;
                        mActivity.handlerFlash.sendMessage(message);
                    }
                }, 1200);
                break;

            case STATE_LOGO_ICP:

                // Runs on a new thread because isClear reads assets and copyBaseVersion copies
                // files; STATE_UPDATE is sent whether or not a copy happened.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (mActivity.mUpdate.isClear("/data/data/com.ellario.chs.ttgy/files/build/ver.dat")) {
                            // Copy assets to new folder.
                            Utils.copyBaseVersion(mActivity, "/data/data/com.ellario.chs.ttgy/files/build/", "build");
                        }

                        Message message = new Message();
                        message.what = STATE_UPDATE;
                        mActivity.handlerFlash.sendMessage(message);
                    }
                }).start();
                break;

            case STATE_UPDATE:

                // The progress text is shown before the worker thread starts, so the view is
                // touched on this handler's thread rather than on the worker.
                TextView tv = mActivity.findViewById(R.id.text_progress);
                if (tv != null)
                    tv.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // checkAndUpdate blocks only this worker; STATE_INIT_WEBVIEW is sent once
                        // it returns.
                        mActivity.checkAndUpdate();

                        Message message = new Message();
                        message.what = STATE_INIT_WEBVIEW;
                        mActivity.handlerFlash.sendMessage(message);

                    }
                }).start();
                break;

            case STATE_INIT_WEBVIEW:

                mActivity.initWebView();
                break;

            case STATE_START_GAME:

                mActivity.startGame();
                break;

            case STATE_WEBPAGE_FINISHED:

                // String.format with %s turns obj into text through toString, and a null obj
                // becomes the string null, which is then loaded as the URL.
                mActivity.getWebView().loadUrl(String.format("%s", obj));
                break;
        }
    }
}
