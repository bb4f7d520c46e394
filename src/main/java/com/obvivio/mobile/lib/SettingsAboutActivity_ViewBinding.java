/*
 * Binds a SettingsAboutActivity. Two text views are looked up by id in the source view, and the
 * screen title string is read from resources. unbind clears only the two views; a second unbind
 * throws because the stored activity is already null.
 */
package com.obvivio.mobile.lib;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsAboutActivity_ViewBinding implements Unbinder {
  private SettingsAboutActivity targetActivity;

  public SettingsAboutActivity_ViewBinding(SettingsAboutActivity targetActivity, View source) {
    this.targetActivity = targetActivity;

    targetActivity.authorsText = Utils.findRequiredViewAsType(source, R.id.settings_about_authors, "field 'authorsText'", AppCompatTextView.class);
    targetActivity.testContribText = Utils.findRequiredViewAsType(source, R.id.settings_about_test_contrib, "field 'testContribText'", AppCompatTextView.class);
    
    // The title is a plain string rather than a view, so unbind leaves it set.
    targetActivity.titleText = source.getContext().getResources().getString(R.string.settings_about_title);
  }

  @Override
  public void unbind() {
    SettingsAboutActivity target = this.targetActivity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetActivity = null;

    target.authorsText = null;
    target.testContribText = null;
  }
}
