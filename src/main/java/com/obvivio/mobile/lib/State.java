/*
 * Integer request and event codes passed as the intent argument of event(); the activities switch
 * on them to tell which reply has arrived, e.g. PREFERENCES_PERSONAL (113) for personal settings.
 * Codes are grouped by tens: 10s push, 30s board actions, 40s game creation, 50s chat, 90s friends
 * and ignore lists, 110s preferences, 150s login.
 */
package com.obvivio.mobile.lib;

public class State {
	public static final int NONE                  =  0;
	public static final int AUTHENTICATE          =  1;
	public static final int AUTHENTICATE_FAILED   =  2;
	public static final int MAINTENANCE           =  3;
	public static final int INCOMPATIBLE_PROTOCOL =  4;
	public static final int NET_ERROR             =  5;
	public static final int REGISTER_DEVICE_ID    =  6;
	/**
	 * USER_LIST is 24 rather than 7, between REGISTER_DEVICE_ID and GAME_LIST_USER_LIST; order
	 * here does not follow the values.
	 */
	public static final int USER_LIST             = 24;
	public static final int GAME_LIST_USER_LIST   =  8;
	public static final int GAME_DATA             =  9;

	public static final int PUSH_ERROR            = 10;
	public static final int PUSH_GAME_MOVE        = 11;
	public static final int PUSH_GAME_START       = 12;
	/**
	 * 13 has no constant in the push group.
	 */
	public static final int PUSH_GAME_REQUEST     = 14;

	public static final int BOARD_WORD            = 30;
	public static final int BOARD_SWAP            = 31;
	public static final int BOARD_PASS            = 32;
	public static final int BOARD_QUIT            = 33;

	public static final int CREATE_DATER_GAME     = 40;
	public static final int CREATE_GAMER_GAME     = 41;
	public static final int CREATE_VERSUS_GAME    = 42;
	public static final int CREATE_VERSUS_REQUEST = 43;
	public static final int CREATE_VERSUS_REQUEST_REJECT = 44;
	public static final int CREATE_VERSUS_REQUEST_ACCEPT = 45;
	public static final int CREATE_VERSUS_FIND    = 46;

	public static final int CHAT_SET              = 50;
	public static final int CHAT_GET              = 51;
	public static final int CHAT_GET_INGAME       = 52;
	public static final int CHAT_READ             = 53;
	public static final int CHAT_VIEW             = 54;

	public static final int PUSH_CHAT             = 60;

	public static final int WEB_LINK_OPEN         = 70;

	public static final int FRIEND_ADD            = 90;
	public static final int FRIEND_DEL            = 91;
	public static final int FRIEND_LIST           = 92;

	public static final int IGNORE_ADD            = 95;
	public static final int IGNORE_DEL            = 96;
	public static final int IGNORE_LIST           = 97;

	public static final int USER_FIND             = 100;

	public static final int PREFERENCES_PICTURE        = 110;
	public static final int PREFERENCES_PICTURE_REMOVE = 111;
	public static final int PREFERENCES_PASSWORD       = 112;
	public static final int PREFERENCES_PERSONAL       = 113;
	public static final int PREFERENCES_USERINFO       = 114;
	public static final int PREFERENCES_TERMINATE      = 115;

	public static final int FACEBOOK_LOGIN             = 150;
	public static final int LOGIN                      = 151;

	/**
	 * Every value in the class is currently distinct; a new code must not repeat one, because two
	 * equal constants in one switch fail to compile.
	 */
	public static final int ALERT                 = 20;
}
