/*
 * Routes the page's Media calls by action: loadSound takes an id and a path, startPlaying takes an
 * id, and any other action is ignored. PluginManager's lifecycle calls set and clear the player's
 * background flag and release the player on destroy.
 */
package org.apache.cordova;

import org.apache.cordova.api.Plugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Media plugin: drives the game's short sounds through one AudioShortPlayer. While the game is
 * in the background, a sound that the page asks for is skipped.
 */
public class AudioHandler extends Plugin {
	private AudioShortPlayer player = new AudioShortPlayer(this);

	@Override
	public void execute(String action, JSONArray args) throws JSONException {
		if (action.equals("loadSound")) {
			player.loadSound(args.getString(0), args.getString(1));
		} else if (action.equals("startPlaying")) {
			player.startPlaying(args.getString(0));
		}
	}

	@Override
	public void onPause() {
		player.setFlagOfExitFromGame(true);
	}

	@Override
	public void onResume() {
		player.setFlagOfExitFromGame(false);
	}

	@Override
	public void onDestroy() {
		player.destroy();
	}
}
