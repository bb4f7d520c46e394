/*
 * Lets the user change the password by checking the three fields locally and sending them while a
 * progress dialog blocks input. The reply returns through event(); on success the new password and
 * the returned auth key are stored and the screen closes. Otherwise a current-password message,
 * the server's own messages or a general error is shown, and mProgress links the request to
 * whichever handler runs.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvivio.mobile.lib.databinding.ActivitySettingsPasswordBinding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPasswordActivity
    extends MyActivity
{

    //--- constants -----------------------------------------------------------

    private static final int MIN_PASSWORD_LENGTH
        = 3;
    /**
     * Both bounds are inclusive, so lengths 3 to 50 pass.
     */
    private static final int MAX_PASSWORD_LENGTH
        = 50;

    //--- member --------------------------------------------------------------

    private ActivitySettingsPasswordBinding mBinding;
    private ProgressDialog mProgress;

    //--- public --------------------------------------------------------------

    @Override
    public void event(int code, boolean update, boolean result, Bundle data)
    {
        super.event(code, update, result, data);
        // PREFERENCES_PASSWORD carries the reply to a password change request.
        if (code == State.PREFERENCES_PASSWORD)
        {
            if (result) {
                parse(data.getString("data"));
            } else {
                error();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySettingsPasswordBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        createActionBar(true, R.id.toolbar, getString(R.string.settings_password_title));
        mBinding.btnCommit.setOnClickListener(commitClickListener);
    }

    //--- private / protected -------------------------------------------------

    View.OnClickListener commitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Invalid input sends no request, and the field errors set by validate() stay visible.
            if (!validate()) {
                return;
            }

            mProgress = ProgressDialog.show(
                v.getContext(),
                null,
                getString(R.string.settings_password_progress)
            );

            // The reply comes back through event() with code PREFERENCES_PASSWORD.
            dataApplication.requestPrefsPasswordWithCurrent(
                mBinding.inputCurrent.getText().toString(),
                mBinding.inputNew.getText().toString(),
                mBinding.inputRepeat.getText().toString()
            );
        }
    };

    //---

    private void changePassword(String authKey) {
        // The new password is taken from the field again, so it must be unchanged since the
        // request. The stored values are applied before dataApplication.setAuthKey() runs.
        preferences.setPassword(mBinding.inputNew.getText().toString());
        preferences.setAuthKey(authKey);
        preferences.apply();
        dataApplication.setAuthKey();
    }

    private void error() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        toaster.toastLong(
            MyToaster.TYPE_STATUS,
            getString(R.string.settings_password_error)
        );
    }

    private void parse(String data) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "result" or "authkey" throws JSONException and ends in error().
            if (jsonObject.getBoolean("result")) {
                toaster.toastLong(
                    MyToaster.TYPE_STATUS,
                    getString(R.string.settings_password_changed)
                );
                changePassword(jsonObject.getString("authkey"));
                finish();
            } else if (jsonObject.optString("code").equals("invalid_current_password")) {
                toaster.toastLong(
                    MyToaster.TYPE_STATUS,
                    getString(R.string.activity_settings_password_current)
                );
            } else {
                // Messages are joined with "<br>" and the trailing 4 characters removed, e.g.
                // ["a","b"] becomes "a<br>b"; an empty list gets the general error.
                String errors = "";
                // A missing "list" throws JSONException, which leads to error().
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    errors += jsonArray.getString(i) + "<br>";
                }
                if (errors.isEmpty()) {
                    error();
                    return;
                }
                errors = errors.substring(0, errors.length() - 4);
                toaster.toastLong(
                    MyToaster.TYPE_STATUS,
                    errors
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error();
        }
    }

    private boolean validate() {
        // All three checks run before they are combined, so every bad field gets its own error
        // message.
        boolean currentValid = validateLength(
            mBinding.inputCurrent.getText().toString(),
            mBinding.inputCurrent
        );
        boolean newValid = validateLength(
            mBinding.inputNew.getText().toString(),
            mBinding.inputNew
        );
        boolean repeatValid = validateLength(
            mBinding.inputRepeat.getText().toString(),
            mBinding.inputRepeat
        );

        // The match is tested only when both lengths pass; a mismatch such as "abc" against "abd"
        // flags both fields.
        if (newValid && repeatValid) {
            if (!mBinding.inputNew.getText().toString()
                    .equals(mBinding.inputRepeat.getText().toString()))
            {
                mBinding.inputNew.setError(getString(R.string.settings_password_match));
                mBinding.inputRepeat.setError(getString(R.string.settings_password_match));
                return false;
            } else {
                mBinding.inputNew.setError(null);
                mBinding.inputRepeat.setError(null);
            }
        }
        return currentValid && newValid && repeatValid;
    }

    private boolean validateLength(
        String value,
        EditText input)
    {
        // "ab" fails with the minimum message for 3, and a 51-character value fails with the
        // maximum message for 50.
        if (value.isEmpty() || value.length() < MIN_PASSWORD_LENGTH) {
            input.setError(String.format(
                getString(R.string.textinputedittext_min),
                MIN_PASSWORD_LENGTH
            ));
            return false;
        }
        if (value.length() > MAX_PASSWORD_LENGTH) {
            input.setError(String.format(
                getString(R.string.textinputedittext_max),
                MAX_PASSWORD_LENGTH
            ));
            return false;
        }
        input.setError(null);
        return true;
    }
}
