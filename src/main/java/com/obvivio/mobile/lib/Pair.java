/*
 * Holds an integer ID with a display string. Equality and hash use both fields, and toString
 * returns the string, so list widgets display it.
 */
package com.obvivio.mobile.lib;

import androidx.annotation.NonNull;

public class Pair {

	private final int mId;
	private String mString;

	public Pair(int w_id, final String w_toString) {
		mId = w_id;
		mString = w_toString;
		}

	public boolean equals(Object w_object) {
		
		if (w_object instanceof Pair) {
			Pair pair = (Pair)w_object;
			return ((mId == pair.mId) && (mString.equals(pair.mString)));
			}
		return false;
		}

	public int hashCode() {
		return 31 * mId + mString.hashCode();
		}

	public int getId() {
		return mId;
		}
	
	public String getString() {
		return mString;
		}
	
	/**
	 * Changing the string changes equals and hashCode results for Pairs already stored in hash
	 * collections.
	 */
	public void setString(final String w_toString) {
		mString = w_toString;
		}
	
	@NonNull
	public String toString() {
		return mString;
		}
	}
