/*
 * Preloads a fixed set of game sounds into one SoundPool and plays them by the SOUND_ constants,
 * scaled to the current music volume. The constructor loads every raw resource and keeps a map
 * from each constant to the sample ID the pool returns. play looks that ID up and checks the sound
 * preference on every call. After release the pool is gone and play does nothing.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class MySounds {
	
    public static final int SOUND_PLAYING_NEW_TURN = 1;
    public static final int SOUND_PLAYING_SPEED_UP = 2;
    public static final int SOUND_PLAYING_TIME_OUT = 3;
    public static final int SOUND_PLAYING_END = 4;
    public static final int SOUND_MATCHING_JOIN = 5;
    
    private static class Sound {
        private final int mId;
        private final int mResId;
        
        public Sound(int w_id, int w_resId) {
            mId = w_id;
            mResId = w_resId;
        }
        
        public int getId() {
            return mId;
        }
        
        public int getResourceId() {
            return mResId;
        }
    }

    private final boolean    mEnabled;
    private final Context    mContext;
    private final SparseIntArray mPoolMap;
    private final MyPreferences mMyPreferences;
    private SoundPool mPool;

    public MySounds(Context w_context, MyPreferences w_myPreferences) {
        mEnabled = true;
        mContext = w_context;
        mMyPreferences = w_myPreferences;
        
        // Up to 4 samples can play at once, on the music stream. The last argument is the
        // sample-rate quality.
        SoundPool pool = new SoundPool(4/*MAX_SIMULTANEOUS_SOUNDS*/, AudioManager.STREAM_MUSIC, 0);
        mPool = pool;
        mPoolMap = new SparseIntArray();
        
        Sound[] sounds = {
                new Sound(SOUND_PLAYING_NEW_TURN, R.raw.playing_new_turn),
                new Sound(SOUND_PLAYING_SPEED_UP, R.raw.playing_speed_up),
                new Sound(SOUND_PLAYING_TIME_OUT, R.raw.playing_time_out),
                new Sound(SOUND_PLAYING_END, R.raw.playing_end),
                new Sound(SOUND_MATCHING_JOIN, R.raw.matching_game_join) };
        for (int i = 0; i < sounds.length; i++) {
            final Sound sound = sounds[i];
            // load returns the pool's own sample ID, which differs from the SOUND_ constant, so
            // play must go through this map.
            mPoolMap.put(sound.getId(), pool.load(w_context, sound.getResourceId(), 1));
        }
    }

    public void play(int w_sound) {

        if (!mMyPreferences.sound())
        	return;
        
        if (mPool != null && mEnabled) {
            AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            // Volume is the music stream's current level over its maximum; for example, level 6 of
            // 15 gives 0.4 on both channels.
            float streamVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A constant that is not in the map yields 0 from SparseIntArray.
            int id = mPoolMap.get(w_sound);
            mPool.play(id, streamVolume, streamVolume, 1, 0, 1);
        }
    }

    public void release() {
        if (mPool != null) {
            mPool.release();
            mPool = null;
        }
    }
}
