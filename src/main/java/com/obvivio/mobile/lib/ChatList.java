/*
 * Keeps chats in arrival order, as an ArrayList, with a Hashtable index from chat id to chat. JSON
 * chats are parsed one at a time, and a chat is appended only if its id is new and it is not
 * flagged as ignored.
 */
package com.obvivio.mobile.lib;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatList extends ArrayList<Chat> {

    /**
     * Filled only by add(Chat), so getFromId finds only chats that were added through that method.
     */
    private final Hashtable<Integer, Chat>  mHashTable;

    public ChatList() {

        super();

        mHashTable = new Hashtable<>();
    }

    @Override // ArrayList
    public boolean add(Chat chat) {
        mHashTable.put(chat.getId(), chat);
        return super.add(chat);
    }

    public Chat getFromId(final int id) {
        return mHashTable.get(id);
    }

    /**
     * Returns the timestamp of the last chat in list order, or 0 when the list is empty.
     */
    public long getLastTimeStamp() {

        if (size() > 0) {

            Chat chat = get(size() - 1);

            return chat.getTimeStamp();
        }

        return 0;
    }

    public void parseMultiple(final JSONArray array) throws JSONException {

        for (int i = 0; i < array.length(); ++i) {
            parseSingle(array.getJSONObject(i));
        }
    }

    public void parseSingle(final JSONObject object) throws JSONException {

        Chat chat = new Chat();

        chat.parse(object);

        // Checking the id first means re-parsing the same array appends nothing new.
        Chat storedChat = getFromId(chat.getId());

        if (storedChat == null && !chat.isIgnored()) {
            add(chat);
        }
    }
}
