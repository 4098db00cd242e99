/*
 * Picks which SoundManager a caller gets and stores whether sound effects are on. The flag lives
 * in the default shared preferences, which are fetched once and kept in a static field.
 */
package com.melverio.game.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SoundFactory {
	private static final String SOUND_EFFECT_ENABLED = "sound_enabled";
	
	private static SharedPreferences _preferences = null;
	
	/**
	 * The preference is read again on every call. A music request returns the real manager, and an
	 * effect request gets a MockSoundManager while effects are switched off.
	 */
	public static SoundManager getInstance(
			Context context, 
			SoundType[] allTypes,
			boolean isMusic) {
		SoundManager soundManager;
		if (isMusic == false) {
			if (isSoundEnabled(context)) {
				soundManager = SoundManagerImpl.getInstance(context, allTypes, isMusic);
			} else {
				soundManager = new MockSoundManager();
			}
		} else {
			soundManager = SoundManagerImpl.getInstance(context, allTypes, isMusic);
		}
		return soundManager;
	}
	
	/**
	 * Only the first context passed in is used; after that, the cached preferences are reused
	 * whatever context arrives.
	 */
	private static void ensureInit(Context context) {
		if (_preferences == null) {
			_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	
	public static boolean isSoundEnabled(Context context) {
		ensureInit(context);
		// A missing key counts as enabled, so effects are on until enableSound(context, false) is
		// stored.
		return _preferences.getBoolean(SOUND_EFFECT_ENABLED, true);
	}
	
	public static void enableSound(Context context, boolean enabled) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean(SOUND_EFFECT_ENABLED, enabled);
		preferencesEditor.commit();
	}
}
