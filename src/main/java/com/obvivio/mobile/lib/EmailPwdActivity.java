/*
 * Screen where the user enters an email address to ask for a new password. Send first validates
 * the length, then opens a progress dialog and issues a GET to the server's newpwd.php with the
 * protocol version and the email. HttpAsync reports back through httpTaskSuccess or httpTaskFail,
 * and both paths close the progress dialog held in mProgress. A positive result shows the server's
 * message in a dialog whose OK button finishes the activity. Every failure ends in a Snackbar
 * message.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvivio.mobile.lib.databinding.ActivityEmailPwdBinding;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailPwdActivity
extends MyActivity
implements HttpAsync.HttpAsyncListener {

    private ActivityEmailPwdBinding mBinding;

    private ProgressDialog mProgress;

    /**
     * The bounds are inclusive: a 3-character address passes, and a 51-character one is rejected.
     */
    private static final int MIN_LENGTH = 3;
    private static final int MAX_LENGTH = 50;

    View.OnClickListener mSendClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {

            if (isValidInput()) {
                beginTask();
                httpEmailPwd();
            }
        }
    };

    /**
     * Show the progress dialog.
     */
    private void beginTask() {
        // The dialog is kept in a field so endTask can dismiss it from the HTTP callbacks.
        mProgress = ProgressDialog.show(this, null, getString(R.string.email_pwd_progress_msg));
    }

    /**
     * Dismiss the progress dialog.
     */
    private void endTask() {
        // The null check covers the case where no task was ever started.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * Issue a generic error message when HTTP request fails.
     */
    private void error() {
        endTask();
        showError(getString(R.string.email_pwd_error));
    }

    /**
     * Issue the http request for a new password.
     */
    private void httpEmailPwd() {
        // The server base URL comes from resources; the script name is appended directly to it.
        HttpUrl url = HttpUrl.parse(dataApplication.getResources().getString(R.string.server) + "newpwd.php");
        HttpUrl.Builder b = url.newBuilder();

        // Adding the parameters through the builder URL-encodes them, so characters such as '+' or
        // '@' in the email survive.
        b.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION));
        b.addQueryParameter("email", mBinding.inputEmail.getText().toString());

        // Task id 0 and null info are passed; both callbacks ignore them.
        HttpAsync.get(0, null, b.build().toString(), this);
    }

    /**
     * Check if user entered a proper email.
     * @return true if all input is valid. False otherwise.
     */
    private boolean isValidInput()
    {
        String  sEmail = mBinding.inputEmail.getText().toString();
        int     iLen = sEmail.length();

        // Any length below 3, including empty, shows the minimum-length message built from the
        // field's hint and the number 3.
        if (sEmail.isEmpty() || iLen < MIN_LENGTH) {
            showError(String.format(getString(R.string.textinputedittext_name_min), mBinding.layoutEmail.getHint(), MIN_LENGTH));
            return false;
        }
        if (iLen > MAX_LENGTH) {
            showError(String.format(getString(R.string.textinputedittext_name_max), mBinding.layoutEmail.getHint(), MAX_LENGTH));
            return false;
        }
        return true;
    }

    /**
     * Parse out the response.
     *
     * @param response the JSON data.
     * @throws JSONException
     */
    private void parse(String response)
        throws JSONException
    {
        // The progress dialog is dismissed before parsing, so it closes even when the JSON turns
        // out malformed.
        endTask();

        JSONObject json = new JSONObject(response);

        // getBoolean throws if "result" is missing. httpTaskSuccess catches that and shows the
        // generic error.
        boolean result = json.getBoolean("result");

        if (result)
        {
            // On success the "list" field carries the message text to display.
            String msg = json.getString("list");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            // Pressing OK closes this screen and returns to the previous one.
                            finish();
                        }
                    });
            builder.show();
        }
        else
        {
            // A "code" field marks a server state; the codes "maint" and "incompat_proto" map to
            // localized messages.
            if (json.has("code")) {
                String code = json.getString("code");

                if (code.equals("maint"))
                    showError(getString(R.string.maintenance));
                else if (code.equals("incompat_proto"))
                    showError(getString(R.string.incompatible_protocol));
            } else {
                // Without a code, the server's own "list" text is shown as the error.
                String list = json.getString("list");

                showError(list);
            }
        }
    }

    /**
     * Display an error message.
     * @param errorMessage The error message to display
     */
    private void showError(String errorMessage)
    {
        // The activity's content root serves as the Snackbar's anchor view.
        View view = findViewById(android.R.id.content);
        Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Display the error message.
     *
     * @param task not used.
     * @param info not used.
     */
    @Override public void httpTaskFail(int task, Object info) {
        error();
    }

    /**
     * Handle the new password response.
     *
     * @param task not used.
     * @param info not used.
     * @param response the JSON data
     */
    @Override public void httpTaskSuccess(int task, Object info, String response) {
        try {
            // A JSON error here leads to the same generic message as a network failure.
            parse(response);
        } catch (JSONException e) {
            error();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View binding inflates the layout and provides typed access to inputEmail, layoutEmail
        // and btnSend.
        mBinding = ActivityEmailPwdBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);

        mBinding.btnSend.setOnClickListener(mSendClickListener);
    }
}
