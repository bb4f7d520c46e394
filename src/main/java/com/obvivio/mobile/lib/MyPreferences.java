/*
 * Wraps the app's default SharedPreferences behind typed getters and setters for account data,
 * game list order, playing options, sound, vibration and push notification settings. Getters read
 * stored values with a fixed default per key. Setters only stage changes on one shared Editor, and
 * these are written when apply is called. The constructor first checks a stored compatibility
 * number; on a mismatch it wipes the file but carries the login data over. Reads go to mPrefs and
 * not to the Editor, so a value that has been set but not yet applied is not seen by the getters.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

public class MyPreferences {
	
	/**
	 * Keys in the default preference file. They are public so that other code reading or writing
	 * the same file can use the same names.
	 */
	public static final String PREFS_FIELD_ALERT_SHOWN = "alert_shown";
	public static final String PREFS_FIELD_AUTH = "auth";
	public static final String PREFS_FIELD_AUTH_KEY = "auth_key";
	public static final String PREFS_FIELD_GAMES_CLEANED_DATE = "list_games_cleaned_date";
	public static final String PREFS_FIELD_HANDLE = "handle";
	public static final String PREFS_FIELD_PASSWORD = "password";
	public static final String PREFS_FIELD_USER_ID = "user_id";
	public static final String PREFS_FIELD_VERSION = "version";
	public static final String PREFS_FIELD_AD_COUNTER = "ad_counter";
	public static final String PREFS_FIELD_MSG_PLACEMENT = "msg_toast_placement";
	public static final String PREFS_FIELD_PRIVACY_POLICE_DISPLAYED = "privacy_policy_displayed";
	public static final String PREFS_FIELD_RATING_OPENED = "rating_opened";
	public static final String PREFS_FIELD_RATING_REMINDER = "rating_reminder";
	public static final String PREFS_FIELD_START_MSG_ID = "start_msg_id";
	public static final String PREFS_FIELD_LAST_ACCESS = "last_access";
	public static final String PREFS_FIELD_COMPAT = "compat";
	public static final String PREFS_FIELD_GAME_LIST_ORDER_END = "game_list_order_end";
	public static final String PREFS_FIELD_GAME_LIST_ORDER_THEY = "game_list_order_they";
	public static final String PREFS_FIELD_GAME_LIST_ORDER_YOU = "game_list_order_you";
	public static final String PREFS_FIELD_SIG_VIBRATOR = "sig_vibrator";
	public static final String PREFS_FIELD_SIG_SOUND = "sig_sounds";
	public static final String PREFS_FIELD_PLAYING_3DFX = "playing_3dfx";
	public static final String PREFS_FIELD_PLAYING_KEEP_SCREEN_ON = "playing_keep_screen_on";
	public static final String PREFS_FIELD_PLAYING_SHAKE = "playing_shake";
	public static final String PREFS_FIELD_PLAYING_SWAP_TILES = "playing_swap_tiles";
	public static final String PREFS_FIELD_PLAYING_PERFORMANCE_CHECK = "playing_performance_check";
	public static final String PREFS_FIELD_PLAYING_PERFORMANCE = "playing_performance";
	public static final String PREFS_FIELD_PLAYING_BOARD_TYPE = "playing_board_type";
	public static final String PREFS_FIELD_PLAYING_CALC_WORD_SCORE = "playing_calc_word_score";
	public static final String PREFS_FIELD_STYLE_PERFOMANCE_INFO = "playing_style_performance_info";
	public static final String PREFS_FIELD_PUSH_NOTIFY = "push_notify";
	public static final String PREFS_FIELD_PUSH_NOTIFY_LIGHT = "push_notify_light";
	public static final String PREFS_FIELD_PUSH_NOTIFY_SOUND = "push_notify_sound";
	public static final String PREFS_FIELD_PUSH_NOTIFY_VIBRATE = "push_notify_vibrate";
	public static final String PREFS_FIELD_PUSH_NOTIFY_CHAT_COUNT = "push_notify_chat_count";
	public static final String PREFS_FIELD_PUSH_NOTIFY_EVENT_COUNT = "push_notify_event_count";
	public static final String PREFS_FIELD_NOTIFICATION_ID = "notification_id";
	
	/**
	 * Layout number of the stored preferences. When the stored compat value differs from
	 * PREFS_COMPAT, the constructor resets the file. PREFS_VERSION is only written here, never
	 * checked.
	 */
	private static final int PREFS_COMPAT = 18;
	private static final int PREFS_VERSION = 18;
	
	/**
	 * One Editor for the object's whole lifetime. Every setter stages into it, and nothing reaches
	 * storage until apply is called.
	 */
	private final SharedPreferences mPrefs;
	private final SharedPreferences.Editor mEditor;
	
	public MyPreferences(Context w_context) {
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(w_context);
		mEditor = mPrefs.edit();
		
		// inkompatibel?
		final int compat = mPrefs.getInt(PREFS_FIELD_COMPAT, 0);
		// A fresh install reads 0 here, so it also takes this branch and gets the compat and
		// version numbers written.
		if (compat != PREFS_COMPAT) {
			
			// Werte sichern
			String authKey = getAuthKey();
			// The login values are read from the old file before the clear, so they survive the
			// reset. Every other key returns to its default.
			boolean auth = isAuthenticated();
			String handle = getHandle();
			String password = getPassword();
			int userId = getLocalUserId();
			
			// alle Werte löschen
			mEditor.clear();
			
			// Werte setzen
			mEditor.putInt(PREFS_FIELD_COMPAT, PREFS_COMPAT);
			mEditor.putInt(PREFS_FIELD_VERSION, PREFS_VERSION);
			setAuthKey(authKey);
			setAuthenticated(auth);
			setHandle(handle);
			setPassword(password);
			setLocalUserId(userId);
			// Unlike the setters, the reset writes at once, so the new compat number is stored
			// before any later read.
			mEditor.apply();
		}
	}
	
	public boolean hasAlertShown() {
		// Defaults to true, so a missing key counts as already shown.
		return mPrefs.getBoolean(PREFS_FIELD_ALERT_SHOWN, true);
	}

	public void setAlertShown(boolean value) {
		mEditor.putBoolean(PREFS_FIELD_ALERT_SHOWN, value);
	}

	public boolean hasDisplayedPrivacyPolicy() {
		return mPrefs.getBoolean(PREFS_FIELD_PRIVACY_POLICE_DISPLAYED, false);
	}

	public void setDisplayedPrivacyPolicy() {
		mEditor.putBoolean(PREFS_FIELD_PRIVACY_POLICE_DISPLAYED, true);
	}

	public boolean hasDisplayedRatingReminder() {
		return mPrefs.getBoolean(PREFS_FIELD_RATING_REMINDER, false);
	}

	public void ratingReminderDisplayed() {
		mEditor.putBoolean(PREFS_FIELD_RATING_REMINDER, true);
	}
	
	public long getGamesCleanedDate() {
		return mPrefs.getLong(PREFS_FIELD_GAMES_CLEANED_DATE, 0);
	}
	
	public void setGamesCleanedDate(long w_date) {
		mEditor.putLong(PREFS_FIELD_GAMES_CLEANED_DATE, w_date);
	}
	
	public boolean isAuthenticated() {
		return mPrefs.getBoolean(PREFS_FIELD_AUTH, false);
	}
	
	public void setAuthenticated(boolean w_auth) {
		mEditor.putBoolean(PREFS_FIELD_AUTH, w_auth);
	}
	
	public String getAuthKey() {
		return mPrefs.getString(PREFS_FIELD_AUTH_KEY, "");
	}
	
	public void setAuthKey(String w_key) {
		mEditor.putString(PREFS_FIELD_AUTH_KEY, w_key);
	}
	
	public String getHandle() {
		return mPrefs.getString(PREFS_FIELD_HANDLE, "");
	}
	
	public void setHandle(String w_handle) {
		mEditor.putString(PREFS_FIELD_HANDLE, w_handle);
	}
	
	public String getPassword() {
		return mPrefs.getString(PREFS_FIELD_PASSWORD, "");
	}
	
	public void setPassword(String w_password) {
		mEditor.putString(PREFS_FIELD_PASSWORD, w_password);
	}

	public int getLocalUserId() {
		return mPrefs.getInt(PREFS_FIELD_USER_ID, 0);
	}
	
	public void setLocalUserId(int w_userId) {
		mEditor.putInt(PREFS_FIELD_USER_ID, w_userId);
	}
	
	public int getAdCounter() {
		return mPrefs.getInt(PREFS_FIELD_AD_COUNTER, 0);
	}
	
	public void setAdCounter(int w_value) {
		mEditor.putInt(PREFS_FIELD_AD_COUNTER, w_value);
	}
	
	public int getRatingOpened() {
		return mPrefs.getInt(PREFS_FIELD_RATING_OPENED, 1);
	}
	
	public void incRatingOpened() {
		// Counts from the stored value, not from a pending one. With 3 stored, two calls before
		// apply both stage 4.
		int value = mPrefs.getInt(PREFS_FIELD_RATING_OPENED, 0);
		mEditor.putInt(PREFS_FIELD_RATING_OPENED, ++value);
	}
	
	/**
	 * MyToaster maps 0, 1 and 2 to top, centre and bottom placement. The default of 1 gives
	 * centred messages.
	 */
	public int getMsgPlacement() {
		return mPrefs.getInt(PREFS_FIELD_MSG_PLACEMENT, 1);
	}
	
	public int getStartMsgId() {
		return mPrefs.getInt(PREFS_FIELD_START_MSG_ID, 0);
	}
	
	public void setStartMsgId(int w_id) {
		mEditor.putInt(PREFS_FIELD_START_MSG_ID, w_id);
	}
	
	/**
	 * Stored as an int, unlike the games cleaned date, which is kept as a long.
	 */
	public int getLastAccess() {
		return mPrefs.getInt(PREFS_FIELD_LAST_ACCESS, 0);
	}
	
	public void setLastAccess(int w_time) {
		mEditor.putInt(PREFS_FIELD_LAST_ACCESS, w_time);
	}
	
	/**
	 * These order settings are kept as strings and parsed here. Integer.parseInt throws
	 * NumberFormatException if a non-numeric string was stored. The end and they lists default to
	 * 0, the you list to 1.
	 */
	public int getGameListOrderEnd() {
		String value = mPrefs.getString(PREFS_FIELD_GAME_LIST_ORDER_END, String.valueOf(0));
		return Integer.parseInt(value);
	}
	public int getGameListOrderThey() {
		String value = mPrefs.getString(PREFS_FIELD_GAME_LIST_ORDER_THEY, String.valueOf(0));
		return Integer.parseInt(value);
	}
	public int getGameListOrderYou() {
		String value = mPrefs.getString(PREFS_FIELD_GAME_LIST_ORDER_YOU, String.valueOf(1));
		return Integer.parseInt(value);
	}
	public boolean vibrate() {
		return mPrefs.getBoolean(PREFS_FIELD_SIG_VIBRATOR, true);
	}
	public boolean sound() {
		return mPrefs.getBoolean(PREFS_FIELD_SIG_SOUND, true);
	}
	
	public boolean is3dfxEnabled() {
		return mPrefs.getBoolean(PREFS_FIELD_PLAYING_3DFX, true);
	}
	
	public boolean keepScreenOn() {
		return mPrefs.getBoolean(PREFS_FIELD_PLAYING_KEEP_SCREEN_ON, true);
	}
	
	public boolean playingShake() {
		return mPrefs.getBoolean(PREFS_FIELD_PLAYING_SHAKE, false);
	}
	
	public boolean playingSwapTiles() {
		return mPrefs.getBoolean(PREFS_FIELD_PLAYING_SWAP_TILES, true);
	}
	
	public boolean getPerformanceCheck() {
		return mPrefs.getBoolean(PREFS_FIELD_PLAYING_PERFORMANCE_CHECK, false);
	}
	
	public void setPerformanceCheck(boolean w_bad) {
		mEditor.putBoolean(PREFS_FIELD_PLAYING_PERFORMANCE_CHECK, w_bad);
	}
	
	/**
	 * Stored as a string, so setPerformance converts with Integer.toString and this getter parses
	 * it back; for example, 2 is kept as "2". Defaults to 1.
	 */
	public int getPerformance() {
		String value = mPrefs.getString(PREFS_FIELD_PLAYING_PERFORMANCE, String.valueOf(1));
		return Integer.parseInt(value);
		}
	
	public void setPerformance(int w_value) {
		mEditor.putString(PREFS_FIELD_PLAYING_PERFORMANCE, Integer.toString(w_value));
		}
	
	/**
	 * Like the performance value, read as a string and parsed. The default board type is 1.
	 */
	public int getBoardType() {
		String value = mPrefs.getString(PREFS_FIELD_PLAYING_BOARD_TYPE, String.valueOf(1));
		return Integer.parseInt(value);
		}
	
	public boolean calcWordScore() {
		return mPrefs.getBoolean(PREFS_FIELD_PLAYING_CALC_WORD_SCORE, true);
		}
	
	public boolean hasDisplayedStylePerfomanceInfo() {
		return mPrefs.getBoolean(PREFS_FIELD_STYLE_PERFOMANCE_INFO, false);
		}
	
	public void stylePerfomanceInfoDisplayed() {
		mEditor.putBoolean(PREFS_FIELD_STYLE_PERFOMANCE_INFO, true);
		}
	
	// push notifications
	
	public boolean pushNotify() {
		return mPrefs.getBoolean(PREFS_FIELD_PUSH_NOTIFY, true);
	}
	
	public String getPushNotifySound() {
		// Without a stored choice, falls back to the system's default notification sound URI as a
		// string. MyRingtonePreference offers the same URI as its default entry.
		return mPrefs.getString(PREFS_FIELD_PUSH_NOTIFY_SOUND, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}
	
	public boolean pushNotifyVibrate() {
		return mPrefs.getBoolean(PREFS_FIELD_PUSH_NOTIFY_VIBRATE, true);
	}
	
	public boolean pushNotifyLight() {
		return mPrefs.getBoolean(PREFS_FIELD_PUSH_NOTIFY_LIGHT, true);
	}
	
	/**
	 * Both counters default to 1 when unset.
	 */
	public int getPushNotifyChatCounter() {
		return mPrefs.getInt(PREFS_FIELD_PUSH_NOTIFY_CHAT_COUNT, 1);
	}
	
	public int getPushNotifyEventCounter() {
		return mPrefs.getInt(PREFS_FIELD_PUSH_NOTIFY_EVENT_COUNT, 1);
	}
	
	public void setPushNotifyChatCounter(int w_counter) {
		mEditor.putInt(PREFS_FIELD_PUSH_NOTIFY_CHAT_COUNT, w_counter);
	}
	
	public void setPushNotifyEventCounter(int w_counter) {
		mEditor.putInt(PREFS_FIELD_PUSH_NOTIFY_EVENT_COUNT, w_counter);
	}
	
	/**
	 * The caller supplies the default, which is used when no ID has been stored yet.
	 */
	public int getNotificationId(int w_default) {
		return mPrefs.getInt(PREFS_FIELD_NOTIFICATION_ID, w_default);
	}
	
	public void setNotificationId(int w_id) {
		mEditor.putInt(PREFS_FIELD_NOTIFICATION_ID, w_id);
	}
	
	/**
	 * Writes all staged changes asynchronously through Editor.apply. Without this call the setters
	 * have no lasting effect.
	 */
	public void apply() {
		mEditor.apply();
	}
}
