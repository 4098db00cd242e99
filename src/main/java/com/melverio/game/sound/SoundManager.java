/*
 * Playback contract: play a sound, stop one background track, or stop everything.
 */
package com.melverio.game.sound;

public interface SoundManager {

    void playSound(SoundType type);

    void stopBackground(SoundType type);

    void stopAll();
}
