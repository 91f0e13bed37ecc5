/*
 * Plays short sound effects for the JavaScript side through one SoundPool, keyed by ids that the
 * caller chooses. loadSound must run for an id before startPlaying can play it. Each call reports
 * back to the page by sending a Media onStatus call through the AudioHandler, with an error status
 * when the id has no loaded sound. The exit flag lets startPlaying keep reporting status while
 * skipping playback, and destroy releases the pool.
 */
package org.apache.cordova;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AudioShortPlayer {
	private static final String LOG_TAG = "AudioShortPlayer";

	// AudioPlayer states
	public static int MEDIA_NONE = 0;
	public static int MEDIA_STARTING = 1;
	public static int MEDIA_RUNNING = 2;
	public static int MEDIA_PAUSED = 3;
	public static int MEDIA_STOPPED = 4;

	// AudioPlayer message ids
	private static int MEDIA_STATE = 1;
	private static int MEDIA_DURATION = 2;
	private static int MEDIA_POSITION = 3;
	private static int MEDIA_ERROR = 9;

	// AudioPlayer error codes
	private static int MEDIA_ERR_NONE_ACTIVE = 0;
	private static int MEDIA_ERR_ABORTED = 1;
	private static int MEDIA_ERR_NETWORK = 2;
	private static int MEDIA_ERR_DECODE = 3;
	private static int MEDIA_ERR_NONE_SUPPORTED = 4;

	private SoundPool spool;
	private HashMap<String, Integer> mSoundIDMap = new HashMap<String, Integer>();
	private AudioHandler handler; // The AudioHandler object
	
	/**
	 * When true, startPlaying still reports MEDIA_STARTING but plays nothing.
	 */
	private boolean flagOfExitFromGame;

	/**
	 * Constructor.
	 * 
	 * @param handler
	 *            The audio handler object
	 */
	public AudioShortPlayer(AudioHandler handler) {
		this.handler = handler;
		flagOfExitFromGame = false;

		// At most 10 sounds play at once on the music stream; the last argument is the sample-rate
		// quality.
		spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Destroy all resources.
	 */
	public void destroy() {
		if (spool != null) {
			spool.release();
		}
	}

	/**
	 * Resolves file under the build directory and loads it with priority 1. soundID stays 0 if the
	 * path leaves that directory or the load yields 0, and the page then gets MEDIA_ERROR with
	 * MEDIA_ERR_ABORTED instead of a MEDIA_STOPPED state. A repeated id replaces the earlier
	 * mapping.
	 */
	public void loadSound(String id, String file) {
		String basePath = "/data/data/com.ellario.chs.ttgy/files/build/";
		String path = basePath + file;
		int soundID = 0;
		if (isInsideDirectory(basePath, path)) {
			soundID = this.spool.load(path, 1);
		}
		if (soundID == 0) {
			String jsString = "cordova.require('cordova/plugin/Media').onStatus('" + id + "', " + MEDIA_ERROR + ", "
					+ MEDIA_ERR_ABORTED + ");";
			this.handler.sendJavascript(jsString);
		} else {
			mSoundIDMap.put(id, soundID);
			String jsString = "cordova.require('cordova/plugin/Media').onStatus('" + id + "', " + MEDIA_STATE + ", "
					+ MEDIA_STOPPED + ");";
			this.handler.sendJavascript(jsString);
		}
	}

	public void startPlaying(String id) {
		float leftVolume, rightVolume;
		AudioManager mgr = (AudioManager) this.handler.ctx.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		// Both channels take the music stream's current volume level as read from AudioManager.
		leftVolume = rightVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// An id that was never loaded, or whose load failed, maps to 0 and is reported as
		// MEDIA_ERROR with MEDIA_ERR_ABORTED.
		int soundID = mSoundIDMap.containsKey(id) ? mSoundIDMap.get(id) : 0;
		
		if (soundID == 0) {
			String jsString = "cordova.require('cordova/plugin/Media').onStatus('" + id + "', " + MEDIA_ERROR + ", "
					+ MEDIA_ERR_ABORTED + ");";
			this.handler.sendJavascript(jsString);
			return;
		} else {
			// Plays once (loop 0) at normal rate with priority 1 unless the exit flag is set;
			// MEDIA_STARTING is reported either way.
			if(!flagOfExitFromGame)
				this.spool.play(soundID, leftVolume, rightVolume, 1, 0, 1f);
			
			String jsString = "cordova.require('cordova/plugin/Media').onStatus('" + id + "', " + MEDIA_STATE + ", "
					+ MEDIA_STARTING + ");";
			this.handler.sendJavascript(jsString);
		}
	}

	/**
	 * Canonicalizes both paths so that .. segments and symbolic links are resolved before the
	 * prefix test, and the trailing separator stops a sibling such as build2 from matching build.
	 * Example: file ../x.mp3 resolves to files/x.mp3, which lacks the build/ prefix, so the result
	 * is false. An IOException also yields false.
	 */
	private static boolean isInsideDirectory(String basePath, String path) {
		try {
			String base = new File(basePath).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isFlagOfExitFromGame() {
		return flagOfExitFromGame;
	}

	public void setFlagOfExitFromGame(boolean flagOfExitFromGame) {
		this.flagOfExitFromGame = flagOfExitFromGame;
	}

}
