/*
 * Launch screen that first checks Google Play services. If they are missing, it shows the
 * resolution dialog when the problem is user-resolvable, otherwise finishes. With services
 * present, an authenticated user goes straight to MainActivity; anyone else waits on SplashTask
 * for about three seconds and then goes to AuthenticatorActivity.
 */
package com.obvivio.mobile.lib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class SplashActivity extends MyActivity {

	private static final int SPLASH_DELAY = 3000;
	private static final int SLEEP_INTERVAL = 100;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private boolean checkPlayServices() {

		final GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
		int resultCode = gaa.isGooglePlayServicesAvailable(this);
		if(resultCode != ConnectionResult.SUCCESS) {
			if(gaa.isUserResolvableError(resultCode)) {
				final Dialog dialog
					= gaa.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
				// Cancelling or dismissing the resolution dialog both close the splash screen, so
				// nothing is launched from here afterwards.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
			}
			else {
				finish();
			}
			return false;			
		}
		
		return true;
	}

	private void start() {
		Intent intent = new Intent(this, AuthenticatorActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		if (checkPlayServices()) {
			if (preferences.isAuthenticated()) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} 
			else {
				new SplashTask().execute();
			}
		}
	}
	
	private class SplashTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// Sleeps in 100 ms steps until 3000 ms have passed, 30 sleeps in all, off the main
			// thread.
			for(int i=0; i<SPLASH_DELAY; i+= SLEEP_INTERVAL) {
				SystemClock.sleep(SLEEP_INTERVAL);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			start();
		}
	}
}
