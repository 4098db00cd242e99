package com.melverio.game.sound;

/**
 * A raw sound resource and how to play it. The sound id is set when a manager loads it: the
 * SoundPool id for an effect, the player index for music.
 */
public class SoundType {
    private int _resId;
    private boolean _isEffect;
    private float _volume;
    private int _soundId;

    public SoundType(int resId, boolean isEffect, float volume) {
        _resId = resId;
        _isEffect = isEffect;
        _volume = volume;
    }

    public int getResId() {
        return _resId;
    }

    public boolean isEffect() {
        return _isEffect;
    }

    public float volume() {
        return _volume;
    }

    public void setSoundId(int soundId) {
        _soundId = soundId;
    }

    public int getSoundId() {
        return _soundId;
    }
}
