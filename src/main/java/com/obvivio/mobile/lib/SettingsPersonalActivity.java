/*
 * Shows the user's personal details (first and last name, email, gender, year, location) as
 * preference rows and edits one field at a time through MaterialDialog pickers. Each dialog
 * callback copies mUser into mUserCopy, changes one field and calls commitData, which shows a
 * progress dialog and sends all six values through dataApplication.requestPrefsPersonal. The reply
 * comes back through event() under State.PREFERENCES_PERSONAL and goes to parse(), which on
 * success writes mUserCopy's fields into the local user and refreshes the row summaries. mUserCopy
 * is the state shared between the dialog callbacks and parse, so it must still hold the pending
 * edit when the reply arrives.
 */
package com.obvivio.mobile.lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.mobile.lib.databinding.ActivitySettingsPersonalBinding;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPersonalActivity extends MyActivity
	implements Preference.OnPreferenceClickListener {
	
	/**
	 * Inflates the rows from R.xml.preferences_personal; onCreate finds this fragment by
	 * R.id.fragment and casts it, so the layout must host a PreferenceFragmentCompat under that
	 * id.
	 */
	public static class SettingsPersonalFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
			addPreferencesFromResource(R.xml.preferences_personal);
		}
	}

	private static final String TAG = "SettingsPersonalActivity";

	private ActivitySettingsPersonalBinding mBinding;
	private PreferenceFragmentCompat mPrefs;

	/**
	 * These keys must match the keys in preferences_personal; findPreference and the switch in
	 * onPreferenceClick both look rows up by them.
	 */
	private static final String KEY_FIRST_NAME = "personal_first_name";
	private static final String KEY_LAST_NAME = "personal_last_name";
	private static final String KEY_GENDER = "personal_gender";
	private static final String KEY_DOB = "personal_dob";
	private static final String KEY_EMAIL = "personal_email";
	private static final String KEY_LOCATION = "personal_location";

	/**
	 * getAgeList offers every value from AGE_START to AGE_STOP inclusive, 118 entries.
	 */
	private static final int AGE_START = 1900;
	private static final int AGE_STOP = 2017;

	private User mUser;
	/**
	 * Holds the edit in flight; parse copies from it, so a second edit sent before the first reply
	 * replaces what the first reply will apply.
	 */
	private User mUserCopy;
	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBinding = ActivitySettingsPersonalBinding.inflate(getLayoutInflater());
		setContentView(mBinding.getRoot());

		createActionBar(true, R.id.toolbar, getString(R.string.settings_personal_title));

		mPrefs = (PreferenceFragmentCompat)getSupportFragmentManager()
			.findFragmentById(R.id.fragment);

		// mUser must be set before setPreferenceSummary, which reads every field from it.
		mUser = dataApplication.getLocalUser();

		setPreferenceSummary();
		listenToPreferences();
	}

	/**
	 * The year-like age is sent as a decimal string, e.g. 1985 becomes "1985"; each call replaces
	 * mProgress, which parse or error dismisses.
	 */
	private void commitData(User user) {

		mProgress = ProgressDialog.show(this, null, getString(R.string.settings_personal_progress));
		dataApplication.requestPrefsPersonal(
			user.getFirstName(),
			user.getLastName(),
			user.getGender(),
			Integer.toString(user.getAge()),
			user.getLocation(),
			user.getEmail()
		);
	}
	
	private void editFirstName() {
		new MaterialDialog.Builder(this)
			.title(getString(R.string.settings_personal_first_name))
			.inputType(InputType.TYPE_CLASS_TEXT)
			.inputRange(2,20)
			.input("", mUser.getFirstName(), new MaterialDialog.InputCallback() {
				@Override
				public void onInput(@NonNull MaterialDialog materialDialog, CharSequence charSequence) {
					// Edits go to a copy so mUser and the summaries stay unchanged until the
					// server confirms.
					mUserCopy = new User(mUser);
					mUserCopy.setFirstName(charSequence.toString());
					commitData(mUserCopy);
				}
			})
			.show();
	}

	private void editLastName() {
		new MaterialDialog.Builder(this)
			.title(getString(R.string.settings_personal_last_name))
			.inputType(InputType.TYPE_CLASS_TEXT)
			.inputRange(2,20)
			.input("", mUser.getLastName(), new MaterialDialog.InputCallback() {
				@Override
				public void onInput(@NonNull MaterialDialog materialDialog, CharSequence charSequence) {
					mUserCopy = new User(mUser);
					mUserCopy.setLastName(charSequence.toString());
					commitData(mUserCopy);
				}
			})
			.show();
	}

	private void editEmail() {
		new MaterialDialog.Builder(this)
			.title(getString(R.string.settings_personal_email))
			.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
			.inputRange(3,50)
			.input("", mUser.getEmail(), new MaterialDialog.InputCallback() {
				@Override
				public void onInput(@NonNull MaterialDialog materialDialog, CharSequence charSequence) {
					mUserCopy = new User(mUser);
					mUserCopy.setEmail(charSequence.toString());
					commitData(mUserCopy);
				}
			})
			.show();
	}
	
	private void editGender() {
		ArrayList<Pair>genders = getGenderList();
		// indexOf matches through Pair.equals; when the stored gender is not found, position 2 is
		// preselected.
		int genderIndex = genders.indexOf(new Pair(mUser.getGender(), mUser.getGenderText(this)));
		if(genderIndex == -1) {
			genderIndex = 2;			
		}
		
		new MaterialDialog.Builder(this)
			.title(getString(R.string.settings_personal_gender))
			.items(R.array.account_create_gender)
			.itemsCallbackSingleChoice(genderIndex, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
					mUserCopy = new User(mUser);
					// position indexes genders, so R.array.account_create_gender must list the
					// same genders in the same order as the gender id arrays.
					mUserCopy.setGender(genders.get(position).getId());
					commitData(mUserCopy);
					return true;
				}
			})
			.positiveText(android.R.string.ok)
			.negativeText(android.R.string.cancel)
			.show();
	}
	
	private void editDateOfBirth() {
		ArrayList<String> ages = getAgeList();
		// Stays -1 when the stored value lies outside 1900 to 2017; unlike gender and location, no
		// fallback is chosen.
		int ageIndex = ages.indexOf(Integer.toString(mUser.getAge()));
		
		new MaterialDialog.Builder(this)
			.title(getString(R.string.settings_personal_yob))
			.items(ages)
			.itemsCallbackSingleChoice(ageIndex, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
					mUserCopy = new User(mUser);
					// parseInt cannot fail here because every entry was built from an int.
					mUserCopy.setAge(Integer.parseInt(ages.get(position)));
					commitData(mUserCopy);
					return true;
				}
			})
			.positiveText(android.R.string.ok)
			.negativeText(android.R.string.cancel)
			.show();
	}
	
	private void editLocation() {
		ArrayList<Pair> locations = getLocationList();
		int locationIndex = locations.indexOf(new Pair(mUser.getLocation(), mUser.getLocationText()));
		
		if(locationIndex == -1) {
			// The fallback comes from an integer resource and is used as a list position.
			locationIndex = getResources().getInteger(R.integer.settings_personal_location_default_id);
		}
			
		new MaterialDialog.Builder(this)
			.title(getString(R.string.settings_personal_location))
			.items(locations)
			.itemsCallbackSingleChoice(locationIndex, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
					mUserCopy = new User(mUser);
					mUserCopy.setLocation(locations.get(position).getId());
					// Both id and label are stored so setPreferenceSummary can show the label
					// without another lookup.
					mUserCopy.setLocationText(locations.get(position).getString());
					commitData(mUserCopy);
					return true;
				}
			})
			.positiveText(android.R.string.ok)
			.negativeText(android.R.string.cancel)
			.show();
	}

	private void error() {

		if(mProgress != null) {
			mProgress.dismiss();
		}
		toaster.toastLong(MyToaster.TYPE_STATUS, getString(R.string.settings_personal_error));
	}

	private ArrayList<String> getAgeList() {
		ArrayList<String> list = new ArrayList<>();

		for(int i = AGE_START; i <= AGE_STOP; i++) {
			list.add(String.valueOf(i));
		}

		return list;
	}
	
	private ArrayList<Pair> getGenderList() {
		ArrayList<Pair> list = new ArrayList<>();
		
		String genders[] = getResources().getStringArray(R.array.settings_personal_gender);
		String ids[] = getResources().getStringArray(R.array.settings_personal_gender_id);
		// Loops over the label array; the id array needs at least as many entries, each a
		// parseable integer, or this throws.
		for(int i=0;i<genders.length;i++) {
			list.add(new Pair(Integer.parseInt(ids[i]), genders[i]));
		}
		
		return list;
	}
	
	private ArrayList<Pair> getLocationList() {
		ArrayList<Pair> list = new ArrayList<>();
		
		String locations[] = getResources().getStringArray(R.array.settings_personal_location);
		String ids[] = getResources().getStringArray(R.array.settings_personal_location_id);
		for(int i=0;i<locations.length;i++) {
			list.add(new Pair(Integer.parseInt(ids[i]), locations[i]));
		}
		
		return list;
	}
	
	private void listenToPreferences() {
		// findPreference returns null for a key missing from the XML, which would make these calls
		// throw.
		mPrefs.findPreference(KEY_FIRST_NAME).setOnPreferenceClickListener(this);
		mPrefs.findPreference(KEY_LAST_NAME).setOnPreferenceClickListener(this);
		mPrefs.findPreference(KEY_EMAIL).setOnPreferenceClickListener(this);
		mPrefs.findPreference(KEY_GENDER).setOnPreferenceClickListener(this);
		mPrefs.findPreference(KEY_DOB).setOnPreferenceClickListener(this);
		mPrefs.findPreference(KEY_LOCATION).setOnPreferenceClickListener(this);
	}
	
	/**
	 * Dismisses the progress dialog before reading the reply, so it closes whichever branch
	 * follows.
	 */
	private void parse(final String data) {

		if(mProgress != null) {
			mProgress.dismiss();
		}

		try {
			JSONObject json = new JSONObject(data);
			// getBoolean throws JSONException when "result" is missing or not a boolean, which
			// lands in the general error.
			if(json.getBoolean("result")) {
				User user = dataApplication.getLocalUser();
				user.setFirstName(mUserCopy.getFirstName());
				user.setLastName(mUserCopy.getLastName());
				user.setEmail(mUserCopy.getEmail());
				user.setAge(mUserCopy.getAge());
				user.setGender(mUserCopy.getGender());
				user.setLocationText(mUserCopy.getLocationText());
				user.setLocation(mUserCopy.getLocation());
				// The fields are written into the object getLocalUser returns, and mUser then
				// points at it.
				mUser = user;
				
				toaster.toastLong(MyToaster.TYPE_STATUS, getString(R.string.settings_personal_success));
				setPreferenceSummary();
			}
			else {
				StringBuilder error = new StringBuilder();

				// A failed reply must carry a "list" array of messages; its absence is reported as
				// the general error.
				JSONArray array = json.getJSONArray("list");
				for(int i=0; i<array.length(); i++) {
					error.append(array.getString(i)).append("<br>");
				}
				// Drops the trailing "<br>" (4 chars), so ["a","b"] gives "a<br>b". An empty list
				// gets the general error.
				if(error.length() == 0) {
					error();
					return;
				}
				error = new StringBuilder(error.substring(0, error.length() - 4));
				toaster.toastLong(MyToaster.TYPE_STATUS, error.toString());
			}

		} catch (JSONException e) {
			Log.e(TAG, "Could not parse result", e);
			error();
		}
	}
	
	/**
	 * Fills each row's summary from mUser; called at startup and after a confirmed edit.
	 */
	private void setPreferenceSummary() {
		mPrefs.findPreference(KEY_FIRST_NAME).setSummary(mUser.getFirstName());
		mPrefs.findPreference(KEY_LAST_NAME).setSummary(mUser.getLastName());
		mPrefs.findPreference(KEY_EMAIL).setSummary(mUser.getEmail());
		mPrefs.findPreference(KEY_GENDER).setSummary(mUser.getGenderText(this));
		mPrefs.findPreference(KEY_DOB).setSummary(Integer.toString(mUser.getAge()));
		mPrefs.findPreference(KEY_LOCATION).setSummary(mUser.getLocationText());
	}

	@Override
	public void event(int intent, boolean progress, boolean result, Bundle extras) {
		super.event(intent, progress, result, extras);

		// Replies for other request codes are left to the superclass.
		switch (intent) {
			case State.PREFERENCES_PERSONAL:
				if(result) {
					parse(extras.getString("data"));
				}
				else {
					error();
				}
				break;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Returning true marks the click as handled; any other key returns false so the default
		// handling runs.
		switch(preference.getKey()){
			case KEY_FIRST_NAME:
				editFirstName();
				return true;
			case KEY_LAST_NAME:
				editLastName();
				return true;
			case KEY_EMAIL:
				editEmail();
				return true;
			case KEY_GENDER:
				editGender();
				return true;
			case KEY_DOB:
				editDateOfBirth();
				return true;
			case KEY_LOCATION:
				editLocation();
				return true;
		}
		
		return false;
	}
}
