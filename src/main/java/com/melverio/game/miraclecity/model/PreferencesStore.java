/*
 * Keeps a few user settings and tip timestamps in static fields, read once from the private "data"
 * SharedPreferences file and written back as soon as one changes. loadPreferences must run before
 * any save, because every save uses the Context it stores. Until it runs, getters return Java
 * field defaults (false, 0) rather than the file defaults. Each save method updates its cached
 * field first and only touches disk when the value really changes.
 */
package com.melverio.game.miraclecity.model;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {
	protected final static String DATA_FILE_NAME = "data";

	protected final static String DATA_HAS_FRIEND_KEY = "has_friend";
	protected final static String DATA_ANIM_KEY = "anim";
	protected final static String DATA_MUSIC_KEY = "music";
	protected final static String DATA_LAST_STAMP_KEY = "last_stamp";
	protected final static String DATA_FREE_CRYSTALS_TIP_STAMP_KEY = "free_crystals_tip_stamp";
	private static String _leadDataMids;
	private static boolean _isConfigLoaded = false;
	private static Context _context;
	private static boolean _hasFriend;
	private static boolean _anim;
	private static boolean _music;
	private static long _newVersionTipStamp;
	private static long _freeCrystalsTipStamp;

	public static void loadPreferences(Context context) {
		// Only the first call loads; later calls are ignored even with a different Context, so the
		// first Context is the one every save writes through.
		if (_isConfigLoaded) {
			return;
		}
		_context = context;

		SharedPreferences data = context.getSharedPreferences(DATA_FILE_NAME,
				Context.MODE_PRIVATE);

		// Absent keys fall back to no friend, animation on, music on and both stamps zero.
		_hasFriend = data.getBoolean(DATA_HAS_FRIEND_KEY, false);
		_anim = data.getBoolean(DATA_ANIM_KEY, true);
		_music = data.getBoolean(DATA_MUSIC_KEY, true);
		// The new-version tip stamp is stored under the key "last_stamp".
		_newVersionTipStamp = data.getLong(DATA_LAST_STAMP_KEY, 0);
		_freeCrystalsTipStamp = data.getLong(DATA_FREE_CRYSTALS_TIP_STAMP_KEY,
				0);
		_isConfigLoaded = true;
	}

	public static boolean getHasFriend() {
		return _hasFriend;
	}

	public static boolean getAnim() {
		return _anim;
	}

	public static boolean getMusic() {
		return _music;
	}

	public static long getNewVersionTipStamp() {
		return _newVersionTipStamp;
	}

	public static long getFreeCrystalsTipStamp() {
		return _freeCrystalsTipStamp;
	}

	public static String getLeadDataMids() {
		return _leadDataMids;
	}

	public static void saveAnim(boolean anim) {
		// Comparing first means that repeating the current value causes no disk write.
		if (_anim != anim) {
			_anim = anim;
			savePreference(DATA_FILE_NAME, DATA_ANIM_KEY, _anim);
		}
	}

	protected static void saveHasFriend(boolean hasFriend) {
		if (_hasFriend != hasFriend) {
			_hasFriend = hasFriend;
			savePreference(DATA_FILE_NAME, DATA_HAS_FRIEND_KEY, _hasFriend);
		}
	}

	public static void saveMusic(boolean music) {
		if (_music != music) {
			_music = music;
			savePreference(DATA_FILE_NAME, DATA_MUSIC_KEY, _music);
		}
	}

	public static void saveNewVersionTipStamp(long stamp) {
		if (_newVersionTipStamp != stamp) {
			_newVersionTipStamp = stamp;
			savePreference(DATA_FILE_NAME, DATA_LAST_STAMP_KEY,
					_newVersionTipStamp);
		}
	}

	public static void saveFreeCrystalsTipStamp(long stamp) {
		if (_freeCrystalsTipStamp != stamp) {
			_freeCrystalsTipStamp = stamp;
			savePreference(DATA_FILE_NAME, DATA_FREE_CRYSTALS_TIP_STAMP_KEY,
					_freeCrystalsTipStamp);
		}
	}

	/**
	 * The first parameter is the preferences file name and the second is the entry key. The method
	 * needs _context from loadPreferences, or it throws NullPointerException. commit() writes
	 * synchronously on the calling thread.
	 */
	protected static void savePreference(String key, String name, String value) {
		SharedPreferences data = _context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(name, value);
		editor.commit();
	}

	private static void savePreference(String key, String name, boolean value) {
		SharedPreferences data = _context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	private static void savePreference(String key, String name, long value) {
		SharedPreferences data = _context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putLong(name, value);
		editor.commit();
	}
}
