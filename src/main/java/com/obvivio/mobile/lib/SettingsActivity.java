/*
 * Runs the app's settings screen and handles what its preference entries trigger. At creation it
 * fills in the version and purchase summaries and hooks click handling to selected keys. Clicks
 * then open other settings activities, the remove-ads purchase, the system notification settings
 * or the profile picture context menu. Changes to preferences re-sort the game list or, before
 * Android O, refresh the notification options. A picture upload runs from the context menu to the
 * image picker, the cropper and an upload request, and a removal runs from a confirmation dialog
 * to a request; both replies come back through event(), and mImageUri and mProgress carry state
 * between these steps.
 */
package com.obvivio.mobile.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.system.ErrnoException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.obvivio.mobile.lib.databinding.ActivitySettingsBinding;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity listens to every shared preference change once onCreate registers it, but it gets
 * clicks only from the preferences that configure() hooks to it.
 */
public class SettingsActivity
        extends MyActivity
        implements
                    SharedPreferences.OnSharedPreferenceChangeListener,
                    Preference.OnPreferenceClickListener
{

    //--- internal class SettingsFragment -------------------------------------

    public static class SettingsFragment
            extends PreferenceFragmentCompat
    {
        /**
         * The activity finds this fragment by R.id.fragment and looks up its entries by key, so
         * every key the activity uses must exist in R.xml.preferences, or findPreference returns
         * null.
         */
        @Override
        public void onCreatePreferences(
            Bundle savedInstanceState,
            String rootKey)
        {
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    //--- constants -----------------------------------------------------------

    private final static String TAG = "SettingsActivity";

    /**
     * Each key must match a key in R.xml.preferences; onPreferenceClick switches on these same
     * strings.
     */
    private final static String KEY_VERSION_NAME
        = "version_name";
    private final static String KEY_VERSION_CODE
        = "version_code";
    private final static String KEY_VERSION_BUILD_DATE
        = "version_build_date";

    private final static String KEY_VERSION_USED_LIB
            = "version_used_libs";
    private final static String KEY_VERSION_ABOUT
            = "version_about";

    private final static String KEY_PURCHASE_REMOVE_ADS
            = "purchase_remove_ads";

    private final static String KEY_USER_PROFILE_PICTURE
        = "user_profile_picture";
    private final static String KEY_USER_INFO
        = "user_info";

    private final static String KEY_USER_PASSWORD
        = "user_password";
    private final static String KEY_USER_TERMINATE
        = "user_terminate";

    private static final String KEY_PUSH_NOTIFY_CHANNEL_SETTINGS
        = "push_notify_channel";

    /**
     * This is the JPEG quality handed to the cropper, on its 0 to 100 scale.
     */
    private static final int JPEG_COMPRESS_QUALITY
        = 92;
    /**
     * The width and height set both the crop aspect ratio (90:110) and the size the output is
     * scaled to fit inside.
     */
    private static final int IMAGE_WIDTH
            = 90;
    private static final int IMAGE_HEIGHT
            = 110;

    //--- member --------------------------------------------------------------

    private PreferenceFragmentCompat  mPrefs;
    /**
     * Holds the cropped file's Uri from a successful crop until the upload reply or the error path
     * shows and deletes that file.
     */
    private Uri                       mImageUri;
    /**
     * This is the blocking dialog for an upload or a removal; every reply and error handler
     * dismisses it, and it is null before the first request.
     */
    private ProgressDialog            mProgress;
    private ActivitySettingsBinding   mBinding;
    /**
     * Created in onCreate and used only to start the remove-ads purchase.
     */
    private MyBilling                 mMyBilling;

    //--- public --------------------------------------------------------------

    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode , data);

        // Picker results are passed on to the cropper, and crop results to the upload. Other
        // request codes, such as the 0 used for the settings sub-activities, are ignored.
        switch (requestCode) {
            case CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE:
                onActivityResultPickImageRequest(data, resultCode);
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                onActivityResultCropImageActivityRequest(data, resultCode);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // The picker's result returns to onActivityResult with PICK_IMAGE_CHOOSER_REQUEST_CODE.
        if (item.getItemId() == R.id.settings_picture_upload) {
            CropImage
                    .startPickImageActivity(this);
            return true;
        }
        if (item.getItemId() == R.id.settings_picture_remove) {
            removeProfilePicture();
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        createActionBar(true, R.id.toolbar, getString(R.string.settings_title));

        // mPrefs must be set before configure(), which reads every preference and the fragment
        // view through it.
        mPrefs = (PreferenceFragmentCompat) getSupportFragmentManager().findFragmentById(R.id.fragment);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is registered here and unregistered in onDestroy, so the two calls stay
        // paired over the activity's life.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        configure();

        mMyBilling = new MyBilling(dataApplication);
        mMyBilling.initialize(this);
    }

    @Override
    public void event(int code, boolean update, boolean result, Bundle data) {
        super.event(code, update, result, data);
        // PREFERENCES_PICTURE carries the reply to a picture upload and PREFERENCES_PICTURE_REMOVE
        // the reply to a removal. The "data" string is the JSON body.
        if (code == State.PREFERENCES_PICTURE) {
            if (result) {
                parsePrefsPicture(data.getString("data"));
            } else {
                profilePictureError();
            }
        } else if (code == State.PREFERENCES_PICTURE_REMOVE) {
            if (result) {
                parsePrefsProfilePictureRemove(data.getString("data"));
            } else {
                profilePictureRemoveError();
            }
        }
    }

    @Override
    public void onCreateContextMenu(
        ContextMenu menu,
        View v,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The same menu serves both upload and remove. It is registered on the fragment view in
        // configure() and opened from onPreferenceClick.
        menu.setHeaderTitle(getString(R.string.prefs_user_profile_picture_title));
        getMenuInflater().inflate(R.menu.settings_picture_context_menu, menu);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every handled key returns true. Remove-ads starts a purchase only when ads are not yet
        // removed, and the channel key acts only on O or later, where it is also the only place it
        // is hooked. Sub-activities use request code 0, which onActivityResult ignores.
        switch (preference.getKey()) {
            case KEY_PURCHASE_REMOVE_ADS:
                if (!dataApplication.hasRemovedAds()) {
                    mMyBilling.buySku(this, getString(R.string.purchase_sku_remove_ads));
                }
                return true;
            case KEY_USER_TERMINATE:
                startActivityForResult(new Intent(this, SettingsTeminateActivity.class), 0);
                return true;
            case KEY_USER_PROFILE_PICTURE:
                openContextMenu(mPrefs.getView());
                return true;
            case KEY_USER_INFO:
                startActivityForResult(new Intent(this, SettingsPersonalActivity.class), 0);
                return true;
            case KEY_PUSH_NOTIFY_CHANNEL_SETTINGS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());

                    startActivity(settings);
                }
                return true;
            case KEY_VERSION_ABOUT:
                startActivityForResult(new Intent(this, SettingsAboutActivity.class), 0);
                return true;
            case KEY_USER_PASSWORD:
                startActivityForResult(new Intent(this, SettingsPasswordActivity.class), 0);
                return true;
            case KEY_VERSION_USED_LIB:
                startActivityForResult(new Intent(this, SettingsLibsActivity.class), 0);
                return true;
        }
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences,
            String key)
    {
        // These keys change the game list order, so the list is sorted again at once. Before O,
        // the notification keys also refresh the summary or the enabled state.
        switch (key) {
            case "playing_performance":
            case "game_list_order_you":
            case "game_list_order_they":
            case "game_list_order_end":
                dataApplication.getGameList().sort();
                break;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            switch (key) {
                case "push_notify":
                    setNotificationConfiguration();
                    break;
                case "push_notify_sound":
                    setNotificationSoundSummary();
                    break;
            }
        }
    }

    //--- protected -----------------------------------------------------------

    protected void onActivityResultPickImageRequest(Intent data, int resultCode) {
        // On RESULT_OK this resolves the picked Uri and requests storage read permission when it
        // is not granted and the Uri cannot be opened without it. It then starts the cropper,
        // whose result comes back with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                               != PackageManager.PERMISSION_GRANTED
            ) {
                if (isUriRequiresPermissions(imageUri)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            }

            // With RESIZE_INSIDE the crop keeps its 90:110 ratio and is scaled so neither side
            // exceeds the bound, so a 900x1100 crop becomes 90x110 before it is saved as JPEG.
            CropImage.activity(imageUri)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setOutputCompressQuality(JPEG_COMPRESS_QUALITY)
                    .setAspectRatio(IMAGE_WIDTH, IMAGE_HEIGHT)
                    .setRequestedSize(IMAGE_WIDTH, IMAGE_HEIGHT, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                    .start(this);
        }
    }

    //--- private -------------------------------------------------------------

    private void configure() {
        //noinspection ConstantConditions
        mPrefs.findPreference(KEY_VERSION_NAME)
                .setSummary(getAppVersionName());
        //noinspection ConstantConditions
        mPrefs.findPreference(KEY_VERSION_CODE)
                .setSummary(Integer.toString(getAppVersionCode()));
        //noinspection ConstantConditions
        mPrefs.findPreference(KEY_VERSION_BUILD_DATE)
                .setSummary(getAppBuildDate());
        // The summary reflects the purchase state at the moment the screen is created.
        setInAppRemoveAdsSummary();
        // Before O the sound summary and the enabled states are set here, because
        // onSharedPreferenceChanged updates them only after a change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setNotificationSoundSummary();
            setNotificationConfiguration();
        }

        // This registration lets openContextMenu(mPrefs.getView()) in onPreferenceClick show the
        // picture menu.
        registerForContextMenu(mPrefs.getView());

        // Only the keys hooked here reach onPreferenceClick.
        mPrefs.findPreference(KEY_VERSION_USED_LIB)
                .setOnPreferenceClickListener(this);
        mPrefs.findPreference(KEY_VERSION_ABOUT)
                .setOnPreferenceClickListener(this);
        mPrefs.findPreference(KEY_USER_PROFILE_PICTURE)
                .setOnPreferenceClickListener(this);
        mPrefs.findPreference(KEY_USER_INFO)
                .setOnPreferenceClickListener(this);
        mPrefs.findPreference(KEY_USER_PASSWORD)
                .setOnPreferenceClickListener(this);
        mPrefs.findPreference(KEY_USER_TERMINATE)
                .setOnPreferenceClickListener(this);
        mPrefs.findPreference(KEY_PURCHASE_REMOVE_ADS)
                .setOnPreferenceClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPrefs.findPreference(KEY_PUSH_NOTIFY_CHANNEL_SETTINGS).setOnPreferenceClickListener(this);
        }
    }

    //---

    private String getAppBuildDate() {
        // The date is built by formatting a fixed millisecond timestamp as yyyy-MM-dd kk:mm in the
        // current locale, where kk counts hours 1 to 24. The result is "" if formatting throws.
        String date = "";
        try {
            Date time = new Date(1727211759000L);
            date =  new SimpleDateFormat(
                    "yyyy-MM-dd kk:mm",
                    getResources().getConfiguration().locale
            ).format(time);
        } catch (Exception e) {
            Log.e(TAG, "Could not get date", e);
        }
        return date;
    }

    @SuppressWarnings("unused")
    private int getAppVersionCode() {
        // The method returns 0 when the package info cannot be found.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get app version code", e);
        }
        return versionCode;
    }

    private String getAppVersionName() {
        // The method returns "" when the package info cannot be found.
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get app version name", e);
        }
        return version;
    }

    //---

    private void onActivityResultCropImageActivityRequest(
            Intent data,
            int resultCode)
    {
        // A cancelled crop, whose code is neither RESULT_OK nor the error code, leaves everything
        // unchanged.
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        // On success the cropped file is uploaded while the user is blocked by the progress
        // dialog. The reply comes back through event() with code PREFERENCES_PICTURE.
        if (resultCode == RESULT_OK) {
            mImageUri = result.getUri();
            // upload on server and block user
            mProgress = ProgressDialog.show(
                    this,
                    null,
                    getString(R.string.settings_picture_upload_progress)
            );
            // A false return means the request was not sent, so the error path dismisses the
            // dialog just shown and deletes the cropped file.
            if (!dataApplication.requestPrefsPicture(mImageUri)) {
                profilePictureError();
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            profilePictureError();
        }
    }

    /**
     * The reply is expected as a JSON object with a boolean "result". A body that cannot be
     * parsed, or one without that key, goes to profilePictureError.
     */
    private void parsePrefsPicture(String data) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getBoolean("result")) {
                // The file is deleted only after showProfilePictureDialog has loaded the bitmap
                // from mImageUri; deleting it earlier would make that load fail.
                File file = new File(mImageUri.getPath());
                showProfilePictureDialog();
                // The local user is read again, so the avatar shown follows the upload.
                dataApplication.requestUserList(State.USER_LIST, Integer.toString(getLocalUserId()));
                if (file.exists()) {
                    if (!file.delete()) {
                        Log.e(TAG, "Could not delete file");
                    }
                }
            } else {
                // On a false result only a toast is shown, and the cropped file is left in place.
                toaster.toastLong(MyToaster.TYPE_SYSTEM, getString(R.string.settings_error_picture));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse picture data", e);
            profilePictureError();
        }
    }

    /**
     * The reply is parsed the same way as the upload reply, and a success also clears the local
     * user's avatar so it is no longer shown.
     */
    private void parsePrefsProfilePictureRemove(String data) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getBoolean("result")) {
                toaster.toastLong(MyToaster.TYPE_SYSTEM, getString(R.string.settings_picture_remove));
                dataApplication.getLocalUser().setAvatar("");
            } else {
                profilePictureRemoveError();
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse profile picture remove", e);
            profilePictureRemoveError();
        }
    }

    /**
     * This failure path serves the upload, the crop and the preview. Besides the toast, it deletes
     * the cropped file when one was recorded.
     */
    private void profilePictureError() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        toaster.toastLong(MyToaster.TYPE_SYSTEM, getString(R.string.settings_upload_failed));
        if (mImageUri != null) {
            File file = new File(mImageUri.getPath());
            if (file.exists()) {
                if (!file.delete()) {
                    Log.e(TAG, "Could not delete file");
                }
            }
        }
    }

    private void profilePictureRemoveError() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        toaster.toastLong(MyToaster.TYPE_SYSTEM, getString(R.string.settings_picture_remove_failed));
    }

    /**
     * Progress is shown and the removal request sent only after "yes". The reply arrives in
     * event() with code PREFERENCES_PICTURE_REMOVE.
     */
    private void removeProfilePicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.settings_picture_question_remove)
                .setPositiveButton(R.string.alert_yes, (dialog, which) -> {
                    mProgress = ProgressDialog.show(
                            this,
                            null,
                            getString(R.string.settings_progress)
                    );
                    dataApplication.requestPrefsPictureRemove();
                })
                .setNegativeButton(R.string.alert_no, null)
                .show();
    }

    /**
     * The summary is chosen only from dataApplication.hasRemovedAds().
     */
    private void setInAppRemoveAdsSummary() {
        Preference preference = mPrefs.findPreference(KEY_PURCHASE_REMOVE_ADS);
        if (dataApplication.hasRemovedAds()) {
            //noinspection ConstantConditions
            preference.setSummary(getString(R.string.settings_purchase_removed_ads));
        } else {
            //noinspection ConstantConditions
            preference.setSummary(getString(R.string.settings_purchase_no_removed_ads));
        }
    }

    /**
     * The vibrate, sound and light entries are enabled together when push notifications are on,
     * and disabled together when they are off.
     */
    private void setNotificationConfiguration() {
        Preference pushNotifyVibrate = mPrefs.findPreference("push_notify_vibrate");
        Preference pushNotifySound = mPrefs.findPreference("push_notify_sound");
        Preference pushNotifyLight = mPrefs.findPreference("push_notify_light");
        if (getMyPreferences().pushNotify()) {
            //noinspection ConstantConditions
            pushNotifyVibrate.setEnabled(true);
            //noinspection ConstantConditions
            pushNotifySound.setEnabled(true);
            //noinspection ConstantConditions
            pushNotifyLight.setEnabled(true);
        } else {
            //noinspection ConstantConditions
            pushNotifyVibrate.setEnabled(false);
            //noinspection ConstantConditions
            pushNotifySound.setEnabled(false);
            //noinspection ConstantConditions
            pushNotifyLight.setEnabled(false);
        }
    }

    @SuppressWarnings("IfCanBeSwitch")
    private void setNotificationSoundSummary() {
        // Summary is the title of the stored sound. The none and default Uris map to fixed labels,
        // and a sound that no ringtone resolves falls back to the standard label.
        Uri ringtoneUri = Uri.parse(preferences.getPushNotifySound());
        String sound;
        if (ringtoneUri.equals(MyRingtonePreference.noneUri)) {
            sound = getString(R.string.my_ringtone_preference_none);
        } else if (ringtoneUri.equals(MyRingtonePreference.defaultUri)) {
            Ringtone defaultRingtone = RingtoneManager.getRingtone(this, ringtoneUri);
            if (defaultRingtone == null) {
                sound = getString(R.string.my_ringtone_preference_standard);
            } else {
                sound = defaultRingtone.getTitle(this);
            }
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
            sound = ringtone == null ? getString(R.string.my_ringtone_preference_standard) : ringtone.getTitle(this);
        }
        //noinspection ConstantConditions
        mPrefs.findPreference("push_notify_sound").setSummary(sound);
    }

    /**
     * The cropped image is shown in a confirmation dialog. If the bitmap cannot be read, the error
     * path shows the failure toast and deletes the file.
     */
    private void showProfilePictureDialog() {
        @SuppressLint("InflateParams") View layout = View.inflate(this, R.layout.dialog_profile_upload, null);
        ImageView imageView = layout.findViewById(R.id.dialog_profile_upload_profile_image_view);
        try {
            imageView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri));
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout)
                    .setTitle(getString(R.string.settings_picture_upload_done))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (IOException e) {
            Log.e(TAG, "Could not get mediastore", e);
            profilePictureError();
        }
    }

    //---

    public boolean isUriRequiresPermissions(Uri uri) {
        // Opening and closing a stream tests access to the Uri. Only a FileNotFoundException
        // caused by an ErrnoException counts as needing permission; a successful open or any other
        // failure returns false.
        try {
            ContentResolver resolver = getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
