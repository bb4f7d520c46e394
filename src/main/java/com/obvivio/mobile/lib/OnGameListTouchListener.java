/*
 * Callback telling which part of a game list row was touched.
 */
package com.obvivio.mobile.lib;

public interface OnGameListTouchListener {
	
	int TOUCH_PROFILE = 1;
	int TOUCH_CHAT = 2;
	int TOUCH_GAME = 3;
	
	void onItemTouch(int touchType, int position);
	}
