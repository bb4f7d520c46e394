/*
 * Loads a SettingsPersonalActivity's resource values. These are a default location id integer plus
 * strings for the title, progress, each profile field label, success and error messages, the app
 * name and the network error message. No views are looked up: the View constructor just forwards
 * its context, and unbind is empty.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

public class SettingsPersonalActivity_ViewBinding implements Unbinder {

  /**
   * @param target ctor binds to
   * @param source ctor takes view from
   *
   * @deprecated
   */
  @Deprecated
  public SettingsPersonalActivity_ViewBinding(SettingsPersonalActivity target, View source) {
    this(target, source.getContext());
  }
  
  public SettingsPersonalActivity_ViewBinding(SettingsPersonalActivity target, Context context) {
    Resources res = context.getResources();
    
    // Read with getInteger, so the entry must be an integer resource; a missing id throws
    // Resources.NotFoundException while the binding is being built.
    target.mLocationDefaultId = res.getInteger(R.integer.settings_personal_location_default_id);
    target.titleText = res.getString(R.string.settings_personal_title);
    target.progressText = res.getString(R.string.settings_personal_progress);
    
    target.yobText = res.getString(R.string.settings_personal_yob);
    target.locationText = res.getString(R.string.settings_personal_location);
    target.genderText = res.getString(R.string.settings_personal_gender);
    target.firstNameText = res.getString(R.string.settings_personal_first_name);
    target.lastNameText = res.getString(R.string.settings_personal_last_name);
    target.emailText = res.getString(R.string.settings_personal_email);
    
    target.successText = res.getString(R.string.settings_personal_success);
    target.errorText = res.getString(R.string.settings_personal_error);
    target.appName = res.getString(R.string.app_name);
    target.netErrorMessage = res.getString(R.string.net_error);
  }

  @Override
  public void unbind() {}
}
