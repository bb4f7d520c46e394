/*
 * Collects an email address on one slide and holds the wizard there until the server accepts it.
 * Forward navigation stays blocked while canGoForward is false, and each blocked attempt reaches
 * onNavigationBlocked. That runs a local length check, then asks the user to confirm the address
 * in a dialog. On confirmation the email goes to the host activity and a validation request is
 * sent. A successful reply lifts the block just long enough to move one slide, so every later
 * forward attempt repeats the whole round.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.obvivio.mobile.lib.databinding.FragmentRegisterEmailBinding;
import com.google.android.material.snackbar.Snackbar;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import okhttp3.HttpUrl;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEmailFragment extends SlideFragment implements
		HttpAsync.HttpAsyncListener,
		OnNavigationBlockedListener {

	/**
	 * Inclusive bounds in characters: lengths 3 and 50 both pass, 2 and 51 fail.
	 */
	private static final int MIN_LENGTH = 3;
	private static final int MAX_LENGTH = 50;

	private FragmentRegisterEmailBinding mBinding;
	private ProgressDialog mProgress;
	/**
	 * Gate read by canGoForward; false except for the moment around nextSlide() in parse.
	 */
	private boolean mCanGoForward;
	private View mView;
	/**
	 * This slide's index in the activity's list, so blocked-navigation events for other slides are
	 * ignored.
	 */
	private int mPosition;
	private OnEmailListener mCallback;
	public interface OnEmailListener {
		void OnEmailData(String email);
	}

	public RegisterEmailFragment() {
	}

	public static RegisterEmailFragment newInstance(final int position) {
		RegisterEmailFragment fragment = new RegisterEmailFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// The host activity must implement OnEmailListener, or this cast throws ClassCastException
		// on attach.
		mCallback = (OnEmailListener) context;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Needs the arguments set by newInstance.
		mPosition = getArguments().getInt("position");
		super.onCreateView(inflater, container, savedInstanceState);
		mBinding = FragmentRegisterEmailBinding.inflate(getLayoutInflater());

		// Paired with the removal in onDestroyView, so each view registers the listener exactly
		// once.
		addOnNavigationBlockedListener(this);
		mCanGoForward = false;

		mView = mBinding.getRoot();
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeOnNavigationBlockedListener(this);
	}

	@Override
	public void onNavigationBlocked(final int position, final int direction) {
		// Only forward attempts on this slide start validation; going back, or events for other
		// slides, do nothing.
		if (position == mPosition && direction == IntroActivity.DIRECTION_FORWARD) {
			validate();
		}
	}
	public void validate() {
		if (isValidInput()) {
			askForEmail();
		} else {
			mCanGoForward = false;
		}
	}

	@Override
	public boolean canGoForward() {
		return mCanGoForward;
	}

	private boolean isValidInput() {
		String email = mBinding.inputEmail.getText().toString();
		// For example "ab" has length 2 < 3, so the minimum-length message is shown with the
		// field's hint and 3 filled in.
		if (email.isEmpty() || email.length() < MIN_LENGTH) {
			showError(String.format(
					getString(R.string.textinputedittext_name_min),
					mBinding.layoutEmail.getHint(), MIN_LENGTH));
			return false;
		}
		if (email.length() > MAX_LENGTH) {
			showError(String.format(
					getString(R.string.textinputedittext_name_max),
					mBinding.layoutEmail.getHint(), MAX_LENGTH));
			return false;
		}

		return true;
	}

	public void serverValidate() {
		// Sends a GET with the protocol version and the typed email as query parameters; the URL
		// builder percent-encodes them. The task id 0 and null attachment are ignored by parse.
		HttpAsync.get(0, null, HttpUrl.parse(buildServerUrl(getString(R.string.url_validate_email)))
				.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("email", mBinding.inputEmail.getText().toString())
				.build().toString(), this);
	}

	/**
	 * Joins the server base string resource and the path as they are, so the path must carry any
	 * separator it needs. getContext() requires the fragment to be attached.
	 */
	protected String buildServerUrl(final String path) {
		final StringBuilder sb = new StringBuilder();
		sb.append(getContext().getResources().getString(R.string.server));
		sb.append(path);
		return sb.toString();
	}

	@Override
	public void httpTaskSuccess(int taskId, Object attachment, String response) {
		parse(taskId, attachment, response);
	}

	@Override
	public void httpTaskFail(int taskId, Object attachment) {
		// Dismisses the progress dialog shown on confirmation before reporting the error; the gate
		// stays false, so pressing forward again retries.
		endTask();
		failed();
	}

	private void failed() {
		showError(getString(R.string.net_error));
	}

	private void beginTask() {
		mProgress = ProgressDialog.show(getActivity(),
				null,
				getString(R.string.register_email_creating));
	}

	private void endTask() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	private void parse(@SuppressWarnings("unused") final int taskId, @SuppressWarnings("unused") final Object attachment,
					   final String response) {
		// Dismissing first means every outcome, including malformed JSON, clears the progress
		// dialog.
		endTask();
		JSONObject reply;
		try {
			reply = new JSONObject(response);
			final String errCode = reply.optString("code");
			// A missing or non-boolean "result" counts as failure, because optBoolean returns
			// false then.
			if (reply.optBoolean("result")) {
				// The gate is raised only around nextSlide(), then lowered, so coming back to this
				// slide and going forward again needs a fresh validation.
				mCanGoForward = true;
				Utils.hideSoftKeyboard(mView.getContext(), mView);
				nextSlide();
				mCanGoForward = false;
			} else {
				mCanGoForward = false;
				int errCodeEnum;
				// Maps the server code to a number, then the number to a message. A missing code
				// gives "" from optString and, like any unknown code, becomes -1 and the generic
				// network error.
				switch (errCode) {
					case "exists":
						errCodeEnum = 3;
						break;
					case "invalid":
						errCodeEnum = 2;
						break;
					case "incompat_proto":
						errCodeEnum = 1;
						break;
					case "maint":
						errCodeEnum = 0;
						break;
					default:
						errCodeEnum = -1;
						break;
				}
				switch (errCodeEnum) {
					case 0:
						showError(getString(R.string.maintenance));
						break;
					case 1:
						showError(getString(R.string.incompatible_protocol));
						break;
					case 2:
						showError(getString(R.string.register_email_incorrect));
						break;
					case 3:
						showError(getString(R.string.register_email_taken));
						break;
					default:
						failed();
						break;
				}
			}
		} catch (JSONException e) {
			failed();
		}
	}

	public void showError(String msg) {
		Snackbar snackbar = Snackbar.make(getIntroActivity().getContentView(), msg, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	/**
	 * Shared by both dialog buttons. On yes the email reaches the activity before the server has
	 * checked it, so the login slide holds this value even if validation then fails. On no the
	 * slide stays blocked.
	 */
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					mCallback.OnEmailData(mBinding.inputEmail.getText().toString());
					beginTask();
					serverValidate();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					mCanGoForward = false;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shows the entered address back in a confirmation question; nothing is sent until the
	 * positive button is pressed.
	 */
	private void askForEmail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(String.format(getString(R.string.register_email_question),mBinding.inputEmail.getText().toString()));
		builder.setPositiveButton(R.string.alert_yes, dialogListener);
		builder.setNegativeButton(R.string.alert_no, dialogListener);
		builder.show();
	}
}
