/*
 * Keeps users in insertion order as an ArrayList, plus a Hashtable keyed by id for constant-time
 * lookup. add, clear and delete update both structures together. parse merges a JSON array by
 * adding unseen ids and re-parsing existing users in place, so callers holding those objects see
 * the new values.
 */
package com.obvivio.mobile.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends ArrayList<User> {
	private static final long serialVersionUID = 589641662416540616L;

	/**
	 * Only add, clear and delete here keep this index in step with the list.
	 */
	private Hashtable<Integer, User> mHashTable = new Hashtable<>();

	@Override
	public boolean add(User user) {
		// A duplicate id replaces the map entry, but the list keeps both objects.
		mHashTable.put(user.getId(), user);

		return super.add(user);
	}

	@Override
	public void clear() {
		super.clear();

		mHashTable.clear();
	}

	public void delete(int index) {
		User user = get(index);

		int id = user.getId();
		mHashTable.remove(id);

		remove(index);
	}

	public boolean exist(int userId) {
		User user = mHashTable.get(userId);

		return (user != null);
	}

	public User getFromId(int userId) {
		return mHashTable.get(userId);
	}

	public void parse(Context context, JSONArray usersJson) throws JSONException {
		for (int i = 0; i < usersJson.length(); ++i) {
			JSONObject userJson = usersJson.getJSONObject(i);

			User user = new User();
			// Every element is first parsed into a throwaway User just to read its id. A known id
			// is then parsed a second time into the existing object.
			user.parse(context, userJson);

			User existingUser = getFromId(user.getId());
			if (existingUser == null) {
				add(user);
			} else {
				existingUser.parse(context, userJson);
			}
		}
	}

	public void sort() {
		// Orders by User.compareTo, that is by case-insensitive handle. The id map needs no
		// change.
		Collections.sort(this);
	}
}
