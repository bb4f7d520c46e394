/*
 * Base activity that takes the shared toaster, preferences and vibrator from the application in
 * onCreate and listens for data events from onStart to onStop. A static count of started
 * activities controls push notifications: they are off while any of these activities is started
 * and back on when the count returns to zero. event() maps numeric types to handlers for alerts,
 * fatal server states, push errors and versus requests. The fatal handlers finish with FINISH_ALL,
 * which onActivityResult passes up the chain so that parent activities close as well.
 */
package com.obvivio.mobile.lib;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends AppCompatActivity implements DataListener
{
    private static final String TAG = "MyActivity";

    /**
     * Shared by all subclasses: onStart increments it and onStop decrements it.
     */
    private static int mActivityCounter;

    public static final int FINISH_PREVIOUS = 0x1;
    /**
     * Result code that makes a parent which started this activity for a result set the same code
     * and finish, so the whole chain unwinds.
     */
    public static final int FINISH_ALL = 0x2;

    protected boolean started;
    protected MyDataApplication dataApplication;
    protected MyPreferences preferences;
    protected MyToaster toaster;
    protected MyVibrator vibrator;


    /**
     * Expects args "data" to hold a JSON object with "alert" and "title" strings. The shown flag
     * is saved before the dialog opens; a missing key or bad JSON only logs, with no flag saved
     * and no dialog shown.
     */
    private void alert(Bundle args)
    {
        String data = args.getString("data");

        try
        {
            JSONObject alert = new JSONObject(data);
            String message = alert.getString("alert");
            String title = alert.getString("title");

            preferences.setAlertShown(true);
            preferences.apply();

            Alert.dialog(this, title, message);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Could not parse alert", e);
        }
    }

    /**
     * Clears the stored authenticated state, then finishes with FINISH_ALL so parent activities
     * close too.
     */
    private void authenticationFailed()
    {
        preferences.setAuthenticated(false);
        preferences.apply();

        toaster.toastLong(MyToaster.TYPE_MATCHING, R.string.authentication_failed);

        setResult(FINISH_ALL, null);
        finish();
    }

    /**
     * event() passes its success flag here, not its completed flag.
     */
    private void createVsFind(boolean success, Bundle args)
    {
        if (success)
        {
            try
            {
                parseVsFind(args);
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Couldnot parse VS find", e);
            }
        }
    }

    /**
     * Follows the same shutdown pattern as authenticationFailed but leaves preferences untouched;
     * maintenance below does the same with its own message.
     */
    private void incompatibleProtocol()
    {
        toaster.toastLong(MyToaster.TYPE_MATCHING, R.string.incompatible_protocol);

        setResult(FINISH_ALL, null);
        finish();
    }

    private void maintenance()
    {
        toaster.toastLong(MyToaster.TYPE_MATCHING, R.string.maintenance);

        setResult(FINISH_ALL, null);
        finish();
    }

    /**
     * Each element of the JSON array in args "data" opens its own versus request dialog. A parse
     * error stops at that element, and the dialogs already opened stay.
     */
    private void parseVsFind(Bundle args) throws JSONException
    {
        String data = args.getString("data");

        JSONArray requests = new JSONArray(data);

        for (int i = 0; i < requests.length(); ++i)
        {
            DialogVsRequest.display(this, requests.getJSONObject(i));
        }
    }

    /**
     * Unrecognised error codes keep the unknown-error message, and a missing "error" key shows
     * nothing at all.
     */
    private void pushError(Bundle args)
    {
        String error = args.getString("error");

        if (error != null)
        {
            int id = R.string.push_unknown_error;

            switch (error)
            {
                case "AUTHENTICATION_FAILED":
                    id = R.string.push_authentication_failed;
                    break;
                case "TOO_MANY_REGISTRATIONS":
                    id = R.string.push_too_many_registrations;
                    break;
                case "ACCOUNT_MISSING":
                    id = R.string.push_account_missing;
                    break;
                case "SERVICE_NOT_AVAILABLE":
                    id = R.string.push_service_not_available;
                    break;
            }

            Alert.dialog(this, R.string.app_name, id);
        }
    }

    /**
     * The payload is a single JSON object that opens one versus request dialog; bad JSON only
     * logs.
     */
    private void pushGameRequest(Bundle args)
    {
        String payload = args.getString("payload");

        try
        {
            JSONObject request = new JSONObject(payload);

            DialogVsRequest.display(this, request);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Could not parse game request", e);
        }
    }

    /**
     * Runs on every resume, so notifications and their counters are cleared whenever the user
     * returns to any of these activities.
     */
    private void stopNotification()
    {
        dataApplication.notificationCancelAll();
        dataApplication.resetNotificationCounters();
    }

    /**
     * Shorthand for the three-argument version with an empty title.
     */
    public void createActionBar(boolean homeAsUp, int toolbarId)
    {
        createActionBar(homeAsUp, toolbarId, "");
    }


    /**
     * A toolbar id of 0 means no toolbar, so nothing is set up. Setup also stops if no action bar
     * exists after setSupportActionBar.
     */
    public void createActionBar(boolean homeAsUp, int toolbarId, String title)
    {
        if (toolbarId != 0)
        {
            Toolbar toolbar  = findViewById(toolbarId);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar == null)
                return;

            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setTitle(title);

            if (homeAsUp)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Unlisted type numbers do nothing here. MainActivity calls this before forwarding the event
     * to its fragment.
     */
    @Override
    public void event(int type, boolean completed, boolean success, Bundle args)
    {
        switch (type)
        {
            case 20:
                alert(args);
                break;

            case 2:
                authenticationFailed();
                break;

            case 4:
                incompatibleProtocol();
                break;

            case 3:
                maintenance();
                break;

            case 10:
                pushError(args);
                break;

            case 14:
                pushGameRequest(args);
                break;

            case 46:
                createVsFind(success, args);
                break;

            default:
                break;
        }
    }

    /**
     * Returns 0 while preferences is still unset, that is, before onCreate has run.
     */
    public int getLocalUserId()
    {
        if (preferences != null)
            return preferences.getLocalUserId();

        return 0;
    }

    public MyPreferences getMyPreferences()
    {
        return preferences;
    }

    public boolean isFullApplication()
    {
        return getResources().getBoolean(R.bool.full_application);
    }

    /**
     * Joins the base server string from resources and dataUrl with no separator, so dataUrl has to
     * supply any needed slash.
     */
    protected String getServerUrl(String dataUrl)
    {
        return dataApplication.getResources().getString(R.string.server) + dataUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == FINISH_ALL)
        {
            setResult(FINISH_ALL, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dataApplication = (MyDataApplication)getApplication();
        toaster = dataApplication.getMyToaster();
        preferences = dataApplication.getMyPreferences();
        vibrator = dataApplication.getMyVibrator();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home or up in the toolbar simply finishes this activity.
        if (item.getItemId() == android.R.id.home)
        {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        stopNotification();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        started = true;
        ++mActivityCounter;

        // Registering here and unregistering in onStop limit event delivery to the period when the
        // activity is started.
        dataApplication.registerDataListener(this);
        dataApplication.setPushNotification(false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        started = false;
        --mActivityCounter;

        if (mActivityCounter == 0)
            dataApplication.setPushNotification(true);

        dataApplication.unregisterDataListener(this);
    }
}
