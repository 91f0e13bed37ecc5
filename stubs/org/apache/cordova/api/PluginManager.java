/*
 * Stand-in for the part of the Cordova 1.x plugin framework that this app calls (no registry serves
 * that jar): this project's own code, written from its callers.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * Creates the plugins that res/xml/plugins.xml names and hands them the page's calls.
 */
public class PluginManager {
	private static final String LOG_TAG = "PluginManager";

	private HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

	public PluginManager(Activity ctx, WebView webView) {
		XmlResourceParser xml = ctx.getResources().getXml(
				ctx.getResources().getIdentifier("plugins", "xml", ctx.getPackageName()));
		try {
			for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlResourceParser.START_TAG && xml.getName().equals("plugin")) {
					Plugin plugin = (Plugin) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
					plugin.ctx = ctx;
					plugin.webView = webView;
					plugins.put(xml.getAttributeValue(null, "name"), plugin);
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Fail to load plugins.xml: " + e);
		}
	}

	/**
	 * The page's call of a plugin's action, with its arguments as a JSON array.
	 */
	@JavascriptInterface
	public void exec(String service, String action, String argsJson) {
		Plugin plugin = plugins.get(service);
		try {
			if (plugin != null) {
				plugin.execute(action, new JSONArray(argsJson));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Fail to run " + service + "." + action + ": " + e);
		}
	}

	public void onPause() {
		for (Plugin plugin : plugins.values()) {
			plugin.onPause();
		}
	}

	public void onResume() {
		for (Plugin plugin : plugins.values()) {
			plugin.onResume();
		}
	}

	public void onDestroy() {
		for (Plugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
	}
}
