package com.obvivio.mobile.lib;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

public class SettingsLibsActivity_ViewBinding implements Unbinder {

  /**
   * @param target ctor binds to
   * @param source ctor takes view from
   *
   * @deprecated
   */
  @Deprecated
  public SettingsLibsActivity_ViewBinding(SettingsLibsActivity target, View source) {
    this(target, source.getContext());
  }
  
  /**
   * Only titleText is set. unbind is a no-op because nothing is kept.
   */
  public SettingsLibsActivity_ViewBinding(SettingsLibsActivity target, Context context) {
    target.titleText = context.getResources().getString(R.string.settings_libs_title);
  }

  @Override
  public void unbind() {}
}
