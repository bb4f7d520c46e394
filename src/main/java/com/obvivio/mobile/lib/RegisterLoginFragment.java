/*
 * The final wizard slide, which collects a handle and password and adds the values the activity
 * pushed in through the setters. A forward attempt here is blocked until both fields pass local
 * length checks; then a progress dialog appears and one registration request is posted. On a
 * successful reply the credentials are saved to the app's preferences and the wizard advances.
 * Otherwise the server's error code, or its list of messages, is shown in a snackbar.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvivio.mobile.lib.databinding.FragmentRegisterLoginBinding;
import com.google.android.material.snackbar.Snackbar;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import okhttp3.FormBody;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginFragment extends SlideFragment implements HttpAsync.HttpAsyncListener,
		OnNavigationBlockedListener {

	private int mPosition;
	/**
	 * Sent as the devicetype form value.
	 */
	private static final int DEVICE_TYPE_ANDROID = 1;
	private static final int MIN_LOGIN_LENGTH = 3;
	/**
	 * Inclusive bounds: the handle may be 3 to 12 characters and the password 3 to 50.
	 */
	private static final int MAX_LOGIN_LENGTH = 12;
	private static final int MIN_PASSWORD_LENGTH = 3;
	private static final int MAX_PASSWORD_LENGTH = 50;
	/**
	 * Separates the server's error messages; the trailing one is cut off before display.
	 */
	private static final String LINE_BREAK = "\n";

	private FragmentRegisterLoginBinding mBinding;
	private boolean mCanGoForward;
	private ProgressDialog mProgress;

	/**
	 * Filled by the activity through the setters before this slide is reached; until then strings
	 * stay null and ints stay 0.
	 */
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private int mGender;
	private int mAge;
	private int mLocation;

	public RegisterLoginFragment() {
	}

	public static RegisterLoginFragment newInstance(final int position) {
		RegisterLoginFragment fragment = new RegisterLoginFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * The setters only store fields, so they work before onCreateView has built any view.
	 */
	public void setEmail(String email) {
		mEmail = email;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public void setGender(int gender) {
		mGender = gender;
	}

	public void setAge(int age) {
		mAge = age;
	}

	public void setLocation(int location) {
		mLocation = location;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		mPosition = getArguments().getInt("position");
		mBinding = FragmentRegisterLoginBinding.inflate(getLayoutInflater());

		addOnNavigationBlockedListener(this);
		mCanGoForward = false;

		return mBinding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeOnNavigationBlockedListener(this);
	}

	@Override
	public void onNavigationBlocked(final int position, final int direction) {
		// The && chain short-circuits, so the password is checked only if the handle passes. At
		// most one error snackbar appears per attempt, and the request starts only when both
		// checks pass.
		if (position == mPosition && direction == IntroActivity.DIRECTION_FORWARD &&
				isLoginValidInput() &&
				isPasswordValidInput()) {
			beginTask();
			register();
		}
	}

	@Override
	public boolean canGoForward() {
		return mCanGoForward;
	}

	private boolean isLoginValidInput() {
		String handle = mBinding.inputHandle.getText().toString();
		// For example a 13-character handle passes this check and fails the next one, since 13 >
		// 12.
		if (handle.isEmpty() || handle.length() < MIN_LOGIN_LENGTH) {
			showError(String.format(
					getString(R.string.textinputedittext_name_min),
					mBinding.layoutHandle.getHint(), MIN_LOGIN_LENGTH));
			return false;
		}
		if (handle.length() > MAX_LOGIN_LENGTH) {
			showError(String.format(
					getString(R.string.textinputedittext_name_max),
					mBinding.layoutHandle.getHint(), MAX_LOGIN_LENGTH));
			return false;
		}

		return true;
	}

	private boolean isPasswordValidInput() {
		String password = mBinding.inputPassword.getText().toString();
		if (password.isEmpty() || password.length() < MIN_PASSWORD_LENGTH) {
			showError(String.format(
					getString(R.string.textinputedittext_name_min),
					mBinding.layoutPassword.getHint(), MIN_PASSWORD_LENGTH));
			return false;
		}
		if (password.length() > MAX_PASSWORD_LENGTH) {
			showError(String.format(
					getString(R.string.textinputedittext_name_max),
					mBinding.layoutPassword.getHint(), MAX_PASSWORD_LENGTH));
			return false;
		}

		return true;
	}

	/**
	 * Sends every collected field in one POST to the register URL. The ints go as decimal strings,
	 * and the handle and password are read from the views at send time.
	 */
	public void register() {
		// A form in the body, so the password stays out of the URL and its logs.
		HttpAsync.post(0, null, new FormBody.Builder()
				.add("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.add("firstname", mFirstName)
				.add("lastname", mLastName)
				.add("handle", mBinding.inputHandle.getText().toString())
				.add("password", mBinding.inputPassword.getText().toString())
				.add("email", mEmail)
				.add("gender", String.valueOf(mGender))
				.add("age", String.valueOf(mAge))
				.add("location", String.valueOf(mLocation))
				.add("devicetype", String.valueOf(DEVICE_TYPE_ANDROID))
				.build(), buildServerUrl(getString(R.string.url_register)), this);
	}

	/**
	 * Joins the server base string resource and the path as they are, so the path must carry its
	 * own separator; getContext() requires the fragment to be attached.
	 */
	protected String buildServerUrl(final String path) {
		final StringBuilder sb = new StringBuilder();
		sb.append(getContext().getResources().getString(R.string.server));
		sb.append(path);
		return sb.toString();
	}

	@Override
	public void httpTaskSuccess(int taskId, Object attachment, String response) {
		parse(response);
	}

	@Override
	public void httpTaskFail(int taskId, Object attachment) {
		// Clears the dialog from beginTask; the gate stays false, so pressing forward again
		// retries the request.
		endTask();
		showError(getString(R.string.net_error));
	}

	private void beginTask() {
		mProgress = ProgressDialog.show(getActivity(),
				null,
				getString(R.string.register_login_creating_account));
	}

	private void endTask() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	private void parse(final String response) {
		// Dismissing first clears the progress dialog on every outcome, including malformed JSON.
		endTask();
		JSONObject reply;
		try {
			reply = new JSONObject(response);
			if (reply.optBoolean("result")) {
				// switchLogin stores the credentials before the wizard moves on, and the gate is
				// open only for this one nextSlide call.
				mCanGoForward = true;
				switchLogin();
				nextSlide();
				mCanGoForward = false;
			} else {
				mCanGoForward = false;
				// A failure with a "code" is a service-level error. Without one a "list" of
				// messages is read, and if that is missing getJSONArray throws, which lands in the
				// generic error below.
				if (reply.has("code")) {
					String code = reply.getString("code");
					if (code.equals("maint")) {
						showError(getString(R.string.maintenance));
					} else if (code.equals("incompat_proto")) {
						showError(getString(R.string.incompatible_protocol));
					} else {
						showError(getString(R.string.net_error));
					}
				} else {
					String result = "";
					JSONArray list = reply.getJSONArray("list");
					// For example ["a","bb"] builds "a\nbb\n", and the substring drops the final
					// break to show "a\nbb". An empty list leaves "" and shows the generic error
					// instead.
					for (int i = 0; i < list.length(); i++) {
						result += list.getString(i) + LINE_BREAK;
					}
					showError(result.isEmpty() ? getString(R.string.net_error)
							: result.substring(0, result.length() - 1));
				}
			}
		} catch (JSONException e) {
			showError(getString(R.string.net_error));
		}
	}

	public void showError(String msg) {
		Snackbar snackbar = Snackbar.make(getIntroActivity().getContentView(), msg, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	private void switchLogin() {
		// Requires the application object to be MyDataApplication. The handle and password are
		// read from the fields as they are now, written to the preferences object and then
		// applied.
		MyPreferences pref = ((MyDataApplication)getContext().getApplicationContext()).getMyPreferences();
		pref.setHandle(mBinding.inputHandle.getText().toString());
		pref.setPassword(mBinding.inputPassword.getText().toString());
		pref.apply();
	}
}
