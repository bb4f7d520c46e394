/*
 * Lazily built singleton that maps each letter string to its score, pairing the letters and
 * letters_score resource arrays by index.
 */
package com.obvivio.mobile.lib;

import android.content.res.Resources;

import java.util.HashMap;

public class TileScore {
    private final HashMap<String, Integer> mMap;
    private static TileScore mInstance;

    private TileScore() {
        Resources resources = MyApplication.getAppContext().getResources();
        String[] letters = resources.getStringArray(R.array.letters);
        int[] values = resources.getIntArray(R.array.letters_score);
        mMap = new HashMap<>();

        for (int i = 0; i < letters.length; i++)
            mMap.put(letters[i], values[i]);
    }

    public static TileScore getInstance() {
        if (mInstance == null)
            mInstance = new TileScore();

        return mInstance;
    }

    /**
     * Unboxes the stored Integer, so a key with no entry throws NullPointerException.
     */
    public int get(String key) {
        return mMap.get(key);
    }

    /**
     * Looks the char up as a one-character string, with the same rule as get(String).
     */
    public int get(char key) {
        return mMap.get(Character.toString(key));
    }
}
