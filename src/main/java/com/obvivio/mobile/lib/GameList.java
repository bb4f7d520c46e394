/*
 * Keeps the games split into a visible and an invisible group, each held twice: a Hashtable keyed
 * by game id for lookup and an ArrayList for order. Game.isVisible, checked against the cleaned
 * date from MyPreferences, decides the group both when a game is added and when findAndHide or
 * findAndShow moves games across. The private helpers keep a group's table and list in step. Only
 * the visible list is indexed, counted and sorted for display, and setLocalUserId should come
 * before parsing so new games get the right user id.
 */
package com.obvivio.mobile.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameList {

    private MyPreferences mMyPreferences;
    /**
     * Handed to each Game built by the parse methods; stays 0 until setLocalUserId is called.
     */
    private int mLocalUserId;

    /**
     * Invariant: a game is in a group's table exactly when it is in that group's list.
     */
    private Hashtable<Integer, Game> mHashTableVisible;
    private Hashtable<Integer, Game> mHashTableInvisible;
    private ArrayList<Game> mListVisible;
    private ArrayList<Game> mListInvisible;

    public GameList(MyPreferences mMyPreferences) {
        this.mMyPreferences = mMyPreferences;
        this.mLocalUserId   = 0;
        this.mHashTableVisible      = new Hashtable<>();
        this.mHashTableInvisible    = new Hashtable<>();
        this.mListVisible   = new ArrayList<>();
        this.mListInvisible = new ArrayList<>();
    }

    private boolean addInvisible(Game game) {
        this.mHashTableInvisible.put(game.getId(), game);
        return this.mListInvisible.add(game);
    }

    private boolean addVisible(Game game) {
        this.mHashTableVisible.put(game.getId(), game);
        return this.mListVisible.add(game);
    }

    private void removeInvisible(Game game) {
        this.mHashTableInvisible.remove(game.getId());
        this.mListInvisible.remove(game);
    }

    private void removeVisible(Game game) {
        this.mHashTableVisible.remove(game.getId());
        this.mListVisible.remove(game);
    }

    /**
     * No duplicate check is made here; the parse methods call getFromId first so an id is added
     * once.
     */
    public void add(Game game) {
        if (game.isVisible(this.mMyPreferences.getGamesCleanedDate())) {
            this.addVisible(game);
            return;
        }

        this.addInvisible(game);
    }

    public void clear() {
        this.mHashTableVisible.clear();
        this.mHashTableInvisible.clear();
        this.mListVisible.clear();
        this.mListInvisible.clear();
    }

    /**
     * Visible games that no longer pass isVisible go to the end of the invisible list; the
     * iterator's own remove lets the list shrink while it is walked without a
     * ConcurrentModificationException.
     */
    public void findAndHide() {
        long cleanDate = this.mMyPreferences.getGamesCleanedDate();
        Iterator<Game> iterator = this.mListVisible.iterator();
        while (iterator.hasNext()) {
            Game game = iterator.next();
            if (!game.isVisible(cleanDate)) {
                iterator.remove();
                this.mHashTableVisible.remove(game.getId());
                this.addInvisible(game);
            }
        }
    }

    /**
     * Mirror of findAndHide; shown games are appended after the visible ones, so their place
     * depends on a later sort.
     */
    public void findAndShow() {
        long cleanDate = this.mMyPreferences.getGamesCleanedDate();
        Iterator<Game> iterator = this.mListInvisible.iterator();
        while (iterator.hasNext()) {
            Game game = iterator.next();
            if (game.isVisible(cleanDate)) {
                iterator.remove();
                this.mHashTableInvisible.remove(game.getId());
                this.addVisible(game);
            }
        }
    }

    /**
     * The visible table is checked first; returns null when neither table has the id.
     */
    public Game getFromId(int id) {
        if (this.mHashTableVisible.get(id) != null) {
            return this.mHashTableVisible.get(id);
        }

        return this.mHashTableInvisible.get(id);
    }

    public Game getVisible(int index) {
        return this.mListVisible.get(index);
    }

    public void parseMultiple(Context context, JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            JSONObject gameData = data.getJSONObject(i);
            Game game = new Game(context, this.mMyPreferences, this.mLocalUserId);
            game.parse(gameData);
            // A game whose id is already known is skipped, so the stored object keeps its old
            // data.
            if (this.getFromId(game.getId()) == null) {
                this.add(game);
            }
        }
    }

    /**
     * When the id is already held, the freshly parsed game is dropped and the stored one is
     * returned unchanged.
     */
    public Game parseSingle(Context context, JSONObject data) throws JSONException {
        Game game = new Game(context, this.mMyPreferences, this.mLocalUserId);
        game.parse(data);
        if (this.getFromId(game.getId()) == null) {
            this.add(game);
            return game;
        }

        return this.getFromId(game.getId());
    }

    /**
     * Both groups are checked, so the id is cleared wherever it sits; an unknown id does nothing.
     */
    public void remove(int id) {
        Game game = this.mHashTableVisible.get(id);
        if (game != null) {
            this.removeVisible(game);
        }
        game = this.mHashTableInvisible.get(id);
        if (game != null) {
            this.removeInvisible(game);
        }
    }

    public void setLocalUserId(int localUserId) {
        this.mLocalUserId = localUserId;
    }

    public int sizeVisible() {
        return this.mListVisible.size();
    }

    public void sort() {
        Collections.sort(this.mListVisible);
    }

    /**
     * The string is parsed before the lookup, so malformed JSON throws even for an unknown id; a
     * known game is re-parsed in place and keeps its group until findAndHide or findAndShow runs.
     */
    public void update(int id, String data) throws JSONException {
        JSONObject gameJson = new JSONObject(data);
        Game game = this.getFromId(id);
        if (game != null) {
            game.parse(gameJson);
        }
    }
}
