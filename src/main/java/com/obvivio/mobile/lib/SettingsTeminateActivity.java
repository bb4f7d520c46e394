/*
 * Asks for the current password and sends a terminate request for the account. The commit button
 * checks the length, shows a progress dialog and calls dataApplication.requestPrefsTerminate. The
 * reply arrives through event() under State.PREFERENCES_TERMINATE and goes to parse: success
 * clears the authenticated flag and closes with FINISH_ALL, a "invalid_current_password" code
 * clears the password field, and other failures show the server's messages.
 */
package com.obvivio.mobile.lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.obvivio.mobile.lib.databinding.ActivitySettingsTerminateBinding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTeminateActivity extends MyActivity {

	private static final String TAG = "SettingsTerminateActivity";

	private static final int MIN_PASSWORD_LENGTH = 3;
	private static final int MAX_PASSWORD_LENGTH = 50;

	private ActivitySettingsTerminateBinding mBinding;
	private PreferenceFragmentCompat mPrefs;

	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBinding = ActivitySettingsTerminateBinding.inflate(getLayoutInflater());
		setContentView(mBinding.getRoot());

		createActionBar(true, R.id.toolbar, getString(R.string.settings_terminate_title));

		mBinding.btnCommit.setOnClickListener(commitListener);
	}

	private void error() {
		if(mProgress != null) {
			mProgress.dismiss();
		}
		toaster.toastLong(MyToaster.TYPE_STATUS, getString(R.string.settings_terminate_error));
	}

	/**
	 * The flag is applied before finishing so a later launch sees the signed-out state; FINISH_ALL
	 * is handed to the activity that started this one.
	 */
	private void logOut() {
		preferences.setAuthenticated(false);
		preferences.apply();

		setResult(FINISH_ALL, null);
		finish();
	}

	private void parse(String data) {

		if(mProgress != null) {
			mProgress.dismiss();
		}

		try {
			JSONObject json = new JSONObject(data);

			if(json.getBoolean("result") == true) {
				toaster.toastLong(MyToaster.TYPE_STATUS, getString(R.string.settings_terminate_done));
				logOut();
			}
			else {
				// optString returns "" when "code" is absent, so equals needs no null check.
				if(json.optString("code").equals("invalid_current_password")) {
					toaster.toastLong(MyToaster.TYPE_STATUS, getString(R.string.activity_settings_terminate_invalid));
					mBinding.inputCurrent.getText().clear();
					return;
				}
				String error = "";

				JSONArray array = json.getJSONArray("list");
				for(int i=0; i<array.length(); i++) {
					error += array.getString(i) + "<br>";
				}
				// Strips the trailing "<br>" (4 chars); an empty list gets the general error.
				if(error.isEmpty()) {
					error();
					return;
				}
				error = error.substring(0, error.length() - 4);

				toaster.toastLong(MyToaster.TYPE_STATUS, error);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			error();
		}
	}

	@Override
	public void event(int intent, boolean progress, boolean result, Bundle extras) {
		super.event(intent, progress, result, extras);

		switch (intent) {
			case State.PREFERENCES_TERMINATE:
				if(result) {
					parse(extras.getString("data"));
				}
				else {
					error();
				}
				break;
		}
	}

	View.OnClickListener commitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Accepts 3 to 50 characters; shorter or longer input sets a field error and sends
			// nothing.
			int passwordLen = mBinding.inputCurrent.getText().toString().length();
			if(passwordLen < MIN_PASSWORD_LENGTH || passwordLen > MAX_PASSWORD_LENGTH) {
				mBinding.inputCurrent.setError(String.format(getString(R.string.textinputedittext_min), MIN_PASSWORD_LENGTH));
				return;
			}

			// The dialog stays up until parse or error dismisses it.
			mProgress = ProgressDialog.show(
				v.getContext(), null, getString(R.string.settings_terminate_progress));

			dataApplication.requestPrefsTerminate(mBinding.inputCurrent.getText().toString());
		}
	};
}
