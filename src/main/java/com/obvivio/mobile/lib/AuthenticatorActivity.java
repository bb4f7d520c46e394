/*
 * Login screen that signs in either with a handle and password or through Facebook, and opens
 * MainActivity on success. Both paths disable the inputs with beginTask and send a request through
 * HttpAsync, with this activity as the listener. The reply arrives in httpTaskSuccess or
 * httpTaskFail, which pick the parser by request id; endTask then re-enables the inputs. A
 * successful reply stores the user id and auth key in preferences. The Facebook path needs
 * onActivityResult to forward results to the CallbackManager. A Facebook account with no server
 * login leads to RegisterActivity, and its OK result triggers a normal login.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.obvivio.mobile.lib.databinding.ActivityAuthenticatorBinding;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity of login screen<br/>
 *
 */

public class AuthenticatorActivity extends MyActivity implements HttpAsync.HttpAsyncListener {

    private static final String TAG = "AuthenticatorActivity";

    /**
     * Request code for RegisterActivity, used by the sign-up link and by a Facebook login that has
     * no server account yet; checked in onActivityResult.
     */
    private static final int REGISTER_REQUEST = 1;

    // Editing limits for User Name and Password
    private static final int MIN_HANDLE_LENGTH = 3;
    /**
     * Both fields accept 3 to 50 characters inclusive; anything outside that range sets a field
     * error in validateHandleLength or validatePasswordLength.
     */
    private static final int MAX_HANDLE_LENGTH = 50;
    private static final int MIN_PASSWORD_LENGTH = 3;
    private static final int MAX_PASSWORD_LENGTH = 50;

    private ProgressDialog mProgress;
    private CallbackManager mCallbackManager;
    private ActivityAuthenticatorBinding mBinding;

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doLogin();
        }
    };

    View.OnClickListener signupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), RegisterActivity.class);
            // hasData false opens the registration form empty, unlike the Facebook path, which
            // passes the profile fields.
            intent.putExtra("hasData", false);

            startActivityForResult(intent, REGISTER_REQUEST);
        }
    };

    View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(),EmailPwdActivity.class);

            startActivity(intent);
        }
    };

    View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // beginTask(false) disables the controls without a progress dialog while the Facebook
            // login runs.
            beginTask(false);
            // Logs out first so a token from an earlier Facebook session is not reused for this
            // attempt.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(AuthenticatorActivity.this, Arrays.asList("email", "public_profile"));
        }
    };

    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            String accessToken = loginResult.getAccessToken().getToken();

            // Both requested permissions, email and public_profile, must be granted. If any is
            // declined, the user is logged out of Facebook and shown a message, and the server is
            // never contacted.
            if (loginResult.getAccessToken().getDeclinedPermissions().size() > 0) {
                LoginManager.getInstance().logOut();
                Alert.dialog(AuthenticatorActivity.this, getString(R.string.app_name), getString(R.string.login_permissions_required));
                endTask();
            } else
                httpDoFacebookLogin(accessToken);
        }

        @Override
        public void onCancel() {
            endTask();
        }

        @Override
        public void onError(FacebookException e) {
            Log.e(TAG, "Facebook login failed", e);
            endTask();
            failMessage();
        }
    };

    private AccessTokenTracker mAccessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        }
    };

    ProfileTracker profileTracker = new ProfileTracker() {
        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        }
    };

    /**
     * Common login methods
     */

    private void beginTask(boolean fullTask) {
        // Only the password login passes true and shows the progress dialog; endTask dismisses it
        // if it is showing.
        if (fullTask)
            mProgress = ProgressDialog.show(AuthenticatorActivity.this, null, getString(R.string.login_progress_msg));

        mBinding.btnLogin.setEnabled(false);
        mBinding.btnFacebookLogin.setEnabled(false);
        mBinding.linkSignup.setEnabled(false);
        mBinding.inputHandle.setEnabled(false);
        mBinding.inputPassword.setEnabled(false);
    }

    private void endTask() {
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();

        mBinding.btnLogin.setEnabled(true);
        mBinding.btnFacebookLogin.setEnabled(true);
        mBinding.linkSignup.setEnabled(true);
        mBinding.inputHandle.setEnabled(true);
        mBinding.inputPassword.setEnabled(true);
    }

    private void failMessage() {
        Alert.dialog(this, getString(R.string.app_name), getString(R.string.net_error));
    }

    /**
     * Routines for Facebook login
     */

    private void httpDoFacebookLogin(String accessToken) {
        // Sends the Facebook token as a GET query parameter along with the protocol version and
        // device type; the reply reaches parseFacebookLogin through the FACEBOOK_LOGIN id.
        String url = HttpUrl.parse(getServerUrl("login_facebook.php")).newBuilder()
                .addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
                .addQueryParameter("access_token", accessToken)
                .addQueryParameter("device_type", String.valueOf(getString(R.integer.device_type))).build().toString();

        HttpAsync.get(State.FACEBOOK_LOGIN, null, url, this);
    }

    private void initializeFacebook() {
        // The callback manager must exist before any login starts, since onActivityResult passes
        // every result to it.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, mCallback);

        mAccessTokenTracker.startTracking();
        profileTracker.startTracking();
    }

    private void loadLogin() {
        mBinding.inputHandle.setText(preferences.getHandle());
        mBinding.inputPassword.setText(preferences.getPassword());
    }

    /**
     * Routine for starting login
     */
    private void login() {
        beginTask(true);
        // Reads the credentials from preferences, not from the fields, so saveLogin must run
        // first, as doLogin does.
        httpGetAuthentication(preferences.getHandle(), preferences.getPassword());
    }

    private void parseFacebookLogin(String response) {
        // The Facebook session is dropped whatever the reply says, and the controls are re-enabled
        // before parsing.
        LoginManager.getInstance().logOut();
        endTask();

        try {
            JSONObject reply = new JSONObject(response);
            boolean result = reply.getBoolean("result");

            if (result) {
                preferences.setAuthenticated(true);
                preferences.setLocalUserId(reply.getInt("userid"));
                preferences.setAuthKey(reply.getString("authkey"));
                preferences.apply();

                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                String error_code = reply.optString("code");

                // create_login means the Facebook account has no server login yet. Registration
                // opens prefilled with the returned names and email, and a successful result logs
                // in through onActivityResult.
                if (error_code.equals("create_login")) {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("hasData", true);
                    intent.putExtra("first_name", reply.optString("first_name"));
                    intent.putExtra("last_name", reply.optString("last_name"));
                    intent.putExtra("email", reply.optString("email"));

                    startActivityForResult(intent, REGISTER_REQUEST);
                } else
                    failMessage();
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse facebook login", e);
            failMessage();
        }

    }

    /**
     * Routines for remote login
     * @param response The server response
     */
    private void parseLogin(String response) {
        endTask();

        try {
            JSONObject reply = new JSONObject(response);
            // optBoolean treats a missing result as false, so such a reply takes the error branch
            // instead of throwing.
            boolean result = reply.optBoolean("result");

            if (result) {
                preferences.setAuthenticated(true);
                preferences.setLocalUserId(reply.getInt("userid"));
                preferences.setAuthKey(reply.getString("authkey"));

                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                // A code marks a server condition: maint and incompat_proto show a long toast, and
                // any other code shows nothing.
                if (reply.has("code")) {
                    String code = reply.getString("code");

                    if (code.equals("maint")) {
                        toaster.toastLong(MyToaster.TYPE_MATCHING, getString(R.string.maintenance));
                    } else if (code.equals("incompat_proto")) {
                        toaster.toastLong(MyToaster.TYPE_MATCHING, getString(R.string.incompatible_protocol));
                    }
                } else {
                    // Without a code, the credentials were rejected. The list field holds the
                    // message text; if it is missing, the JSONException leads to the network error
                    // dialog.
                    preferences.setAuthenticated(false);

                    String list = reply.getString("list");
                    toaster.toast(MyToaster.TYPE_SYSTEM, list);
                }
            }
            // One apply saves whatever preference changes the branches above made.
            preferences.apply();
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse login", e);
            failMessage();
        }
    }

    /**
     * Save current login credentials to local storage
     *
     */
    private void saveLogin() {
        preferences.setHandle(mBinding.inputHandle.getText().toString());
        preferences.setPassword(mBinding.inputPassword.getText().toString());

        preferences.apply();
    }

    /**
     * Validation of handle
     *
     * @return Whether the handle UI input is valid
     */
    private boolean validateHandleLength() {
        String handle = mBinding.inputHandle.getText().toString();

        // Check if handle is too short or long
        if (handle.isEmpty() || handle.length() < MIN_HANDLE_LENGTH) {
            mBinding.inputHandle.setError(String.format(getString(R.string.textinputedittext_min), MIN_HANDLE_LENGTH));

            return false;
        } else if (handle.length() > MAX_HANDLE_LENGTH) {
            mBinding.inputHandle.setError(String.format(getString(R.string.textinputedittext_max), MAX_HANDLE_LENGTH));

            return false;
        } else {
            mBinding.inputHandle.setError(null);
            return true;
        }

    }

    /**
     * Validation of password
     *
     * @return Whether the password UI input is valid
     */
    private boolean validatePasswordLength() {
        String password = mBinding.inputPassword.getText().toString();

        // Check if password is too short or long
        if (password.isEmpty() || password.length() < MIN_PASSWORD_LENGTH) {
            mBinding.inputPassword.setError(String.format(getString(R.string.textinputedittext_min), MIN_PASSWORD_LENGTH));

            return false;
        } else if (password.length() > MAX_PASSWORD_LENGTH) {
            mBinding.inputPassword.setError(String.format(getString(R.string.textinputedittext_max), MAX_PASSWORD_LENGTH));

            return false;
        } else {
            mBinding.inputPassword.setError(null);

            return true;
        }
    }

    /**
     * Method to initiate login request
     */
    public void doLogin() {
        // Both validators run before the check so each field shows its own error at once; calling
        // them directly inside && would skip the handle check when the password fails.
        boolean passwordValid = validatePasswordLength();
        boolean handleValid = validateHandleLength();

        if (passwordValid && handleValid) {
            saveLogin();

            login();
        }
    }

    /**
     * Remote call to login server-side script
     */
    public void httpGetAuthentication(String handle, String password) {
        String url = getServerUrl("login.php");
        // Sent as a form in the body, so the password stays out of the URL and its logs.
        FormBody body = new FormBody.Builder()
                .add("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
                .add("username", handle)
                .add("password", password).build();

        HttpAsync.post(State.LOGIN, null, body, url, this);
    }

    @Override
    public void httpTaskFail(int id, Object object) {
        // A failed Facebook request also logs out of Facebook, so the next attempt starts fresh.
        if (id == State.FACEBOOK_LOGIN) {
            LoginManager.getInstance().logOut();
        }
        endTask();
        failMessage();
    }

    @Override
    public void httpTaskSuccess(int id, Object object, String result) {
        switch (id) {
            case State.LOGIN:
                // Remote login
                parseLogin(result);
                break;

            case State.FACEBOOK_LOGIN:
                // Login with Facebook
                parseFacebookLogin(result);
                break;

            default:
                break;
        }
    }

    /**
     * If the signup gives CANCELED result, we just ignore that.
     * If the signup fails or is cancelled, then user will have to login manually
     *
     * @param requestCode Result id to define kind of operation
     * @param resultCode Result of operation
     * @param data Extra data to be given as result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to the Facebook SDK
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // After a successful registration, the handle and password found in preferences are loaded
        // into the fields and submitted without retyping.
        if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK) {
            loadLogin();
            doLogin();
        }
    }

    /**
     * Sets up the login screen, its click handlers and Facebook login.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBinding = ActivityAuthenticatorBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.linkSignup.setOnClickListener(signupClickListener);
        mBinding.btnLogin.setOnClickListener(loginClickListener);
        mBinding.linkPassword.setOnClickListener(passwordClickListener);
        mBinding.btnFacebookLogin.setOnClickListener(facebookClickListener);
        initializeFacebook();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refills the fields from preferences each time the screen comes back, for example after
        // EmailPwdActivity closes.
        loadLogin();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mAccessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }
}
