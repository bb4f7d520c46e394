/*
 * Vibrates the device for SHORT, 100 milliseconds, but only when the vibration preference is on,
 * which it is by default.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.os.Vibrator;

public class MyVibrator {
	
	private static final int SHORT = 100;

	private final Vibrator mVibrator;
	private final MyPreferences mMyPreferences;
	
	public MyVibrator(Context w_context, MyPreferences w_preferences) {
		
	    mVibrator = (Vibrator)w_context.getSystemService(Context.VIBRATOR_SERVICE);
	    mMyPreferences = w_preferences;
	    }

	public void vibrateShort() {

		if (mMyPreferences.vibrate())
			mVibrator.vibrate(SHORT);
		}
	}
