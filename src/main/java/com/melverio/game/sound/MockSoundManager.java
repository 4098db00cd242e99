package com.melverio.game.sound;

/**
 * Used while sound is switched off: plays nothing.
 */
public class MockSoundManager implements SoundManager {

    @Override
    public void playSound(SoundType type) {
    }

    @Override
    public void stopBackground(SoundType type) {
    }

    @Override
    public void stopAll() {
    }
}
