/*
 * Stand-in for the part of the Cordova 1.x plugin framework that this app calls (no registry serves
 * that jar): this project's own code, written from its callers.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A plugin that the page calls by its service name through PluginManager.
 */
public abstract class Plugin {
	public Activity ctx;
	public WebView webView;

	public abstract void execute(String action, JSONArray args) throws JSONException;

	/**
	 * Runs a javascript statement in the page, on the UI thread.
	 */
	public void sendJavascript(final String statement) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + statement);
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
