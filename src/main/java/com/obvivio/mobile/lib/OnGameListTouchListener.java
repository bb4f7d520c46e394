package com.obvivio.mobile.lib;

public interface OnGameListTouchListener {
	
	int TOUCH_PROFILE = 1;
	int TOUCH_CHAT = 2;
	int TOUCH_GAME = 3;
	
	void onItemTouch(int w_touch, int w_gameId);
	}
