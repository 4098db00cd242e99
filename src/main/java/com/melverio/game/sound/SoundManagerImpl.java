/*
 * Plays game audio. Short effects go through a SoundPool, and longer tracks go through MediaPlayer
 * instances. getInstance keeps two lazily built singletons, one for effects and one for music, and
 * both are built from the same SoundType list. Each SoundType gets its playback id written back
 * during construction, and playSound later reads that id. When a non-effect track finishes, its
 * completion listener moves Sounds.MUSIC_ID to the next entry in Sounds.BACKGROUNG_MUSIC and plays
 * it, so the tracks run in a loop.
 */
package com.melverio.game.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.melverio.game.global.Sounds;

public class SoundManagerImpl implements SoundManager {
    protected SoundPool _soundPool;
    private Context _context;
    private MediaPlayer _bgm;
    private MediaPlayer[] players;
    // ------------------------------
    private static volatile SoundManagerImpl INSTANCE = null;
    private static volatile SoundManagerImpl MUSICINS = null;

    /**
     * Double-checked locking on the class lock picks between the effect singleton and the music
     * singleton by isMusic. ctx and allTypes are only used by the call that creates an instance;
     * later calls get the cached object no matter what they pass.
     */
    public static SoundManagerImpl getInstance(Context ctx, SoundType[] allTypes, boolean isMusic) {
        if (isMusic == false) {
            if (INSTANCE == null) {
                synchronized (SoundManagerImpl.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new SoundManagerImpl(ctx, allTypes);
                    }
                }
            }
            return INSTANCE;
        } else {
            if (MUSICINS == null) {
                synchronized (SoundManagerImpl.class) {
                    if (MUSICINS == null) {
                        MUSICINS = new SoundManagerImpl(ctx, allTypes);
                    }
                }
            }
            return MUSICINS;
        }

    }

    /**
     * A first pass counts the non-effect types so the players array can be sized. A second pass
     * gives each type an id: a SoundPool load id for effects, or an index into players for the
     * others. For example, [effect, music, effect, music] makes two players, and the music types
     * get ids 0 and 1.
     */
    public SoundManagerImpl(Context ctx, SoundType[] allTypes) {
        // The pool plays at most 5 streams at once on the music stream, with sample-rate quality
        // 0.
        _soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int playerCount = 0;
        for (SoundType type : allTypes) {
            if (!type.isEffect()) {
                playerCount++;
            }
        }
        players = new MediaPlayer[playerCount];
        int i = 0;
        for (SoundType type : allTypes) {
            if (type.isEffect()) {
                int id = _soundPool.load(ctx, type.getResId(), 1);
                type.setSoundId(id);
            } else {
                // _context, which playSound needs to create a non-effect player, is assigned only
                // in this branch.
                _context = ctx.getApplicationContext();
                MediaPlayer player = MediaPlayer.create(_context, type.getResId());
                player.setLooping(true);
                player.setVolume(type.volume(), type.volume());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                players[i] = player;
                type.setSoundId(i);
                i++;
            }
        }
    }

    /**
     * Non-effect types are ignored here, so this can only add to the SoundPool.
     */
    public void addEffectSound(android.content.Context ctx, SoundType soundType) {
        if (soundType.isEffect()) {
            int id = _soundPool.load(ctx, soundType.getResId(), 1);
            soundType.setSoundId(id);
        }
    }

    @Override
    public synchronized void playSound(SoundType type) {
        if (type.isEffect()) {
            _soundPool.play(type.getSoundId(), type.volume(), type.volume(), 1, 0, 1.0f);
        } else {
            _bgm = MediaPlayer.create(_context, type.getResId());
            _bgm.setLooping(false);
            _bgm.setVolume(type.volume(), type.volume());
            _bgm.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playBackground(_bgm);
        }
    }

    @Override
    public void stopBackground(SoundType type) {
        if (!type.isEffect()) {
            stopBackground(_bgm);
        }
    }

    @Override
    public void stopAll() {
        // This pauses the preloaded players and _bgm.
        for (int i = players.length - 1; i >= 0; i--) {
            stopBackground(players[i]);
        }
        stopBackground(_bgm);
    }

    /**
     * start is skipped if the player is already running. When playback ends, the listener releases
     * the player and wraps the index: with three tracks, MUSIC_ID 2 becomes 3 and then resets to
     * 0. Calling playSound again is what keeps the music going.
     */
    private void playBackground(MediaPlayer player) {
        try {
            if (!player.isPlaying()) {
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.stop();
                        player.release();
                        Sounds.MUSIC_ID++;
                        if (Sounds.MUSIC_ID > Sounds.BACKGROUNG_MUSIC.length - 1) {
                            Sounds.MUSIC_ID = 0;
                        }
                        playSound(Sounds.BACKGROUNG_MUSIC[Sounds.MUSIC_ID]);
                    }
                });
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * pause rather than stop keeps the player prepared and at its position. Null players and
     * IllegalStateException are both tolerated, so stopAll can run over every slot.
     */
    private void stopBackground(MediaPlayer player) {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

}
