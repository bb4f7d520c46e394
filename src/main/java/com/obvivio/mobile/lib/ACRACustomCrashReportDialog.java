/*
 * Shows a dark-themed dialog after a crash that asks the user for a comment, then sends the report
 * with that comment and the stored user email and closes itself. init creates the preferences
 * factory before showing the dialog, because both the input and the cancel paths end in
 * sendCrashWithComment, which reads from it.
 */
package com.obvivio.mobile.lib;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import org.acra.ACRA;
import org.acra.dialog.BaseCrashReportDialog;
import org.acra.prefs.SharedPreferencesFactory;

public class ACRACustomCrashReportDialog extends BaseCrashReportDialog {
	private SharedPreferencesFactory preferencesFactory;

	@Override
	protected void init(Bundle savedInstanceState) {
		preferencesFactory = new SharedPreferencesFactory(getApplicationContext(), getConfig());

		showCrashDialog();
	}


	protected void showCrashDialog() {
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

		// A resource id of 0 means the config sets no title or icon, so that builder call is
		// skipped.
		final int title = getConfig().resDialogTitle();
		if (title != 0) { builder.a(title); }

		final int icon = getConfig().resDialogIcon();
		if (icon != 0) {
			builder.a(ContextCompat.a(this, icon));
		}

		builder
			.b(getText(getConfig().resDialogText()))
			.theme(Theme.DARK)
			.cancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					// Cancelling still sends the report, just with an empty comment.
					sendCrashWithComment("");
				}
			})
			.e(1)
			.input(getConfig().resDialogCommentPrompt(), 0, new MaterialDialog.InputCallback() {
				@Override
				public void onInput(MaterialDialog dialog, CharSequence input) {
					sendCrashWithComment(input.toString());
				}
			})
			.c();
	}

	protected void sendCrashWithComment(String comment) {
		// The email falls back to an empty string when none is stored, and the activity finishes
		// right after the report is sent.
		sendCrash(comment, preferencesFactory.create().getString(ACRA.PREF_USER_EMAIL_ADDRESS, ""));
		finish();
	}
}
