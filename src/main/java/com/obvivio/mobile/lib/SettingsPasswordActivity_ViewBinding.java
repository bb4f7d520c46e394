/*
 * Binds a SettingsPasswordActivity. The constructor finds the current, new and repeat password
 * fields in the source view. It attaches a click handler to the commit button that calls doCommit
 * on the activity, and it loads the screen's title, progress, result and length-limit messages.
 * The button reference is kept so that unbind can remove the listener; unbind must be called only
 * once, and a repeat call throws.
 */
package com.obvivio.mobile.lib;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsPasswordActivity_ViewBinding implements Unbinder {
  private SettingsPasswordActivity targetActivity;

  /**
   * Kept only so that unbind can detach the click listener set in the constructor.
   */
  private View commitButton;

  /**
   * targetActivity is final so that the anonymous listener below can capture it.
   */
  public SettingsPasswordActivity_ViewBinding(final SettingsPasswordActivity targetActivity, View source) {
    this.targetActivity = targetActivity;

    targetActivity.currentText = Utils.findRequiredViewAsType(source, R.id.input_current, "field 'currentText'", EditText.class);
    targetActivity.newText = Utils.findRequiredViewAsType(source, R.id.input_new, "field 'newText'", EditText.class);
    targetActivity.repeatText = Utils.findRequiredViewAsType(source, R.id.input_repeat, "field 'repeatText'", EditText.class);

    View view;
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'doCommit'");
    commitButton = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap reaches doCommit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            targetActivity.doCommit();
          }
        });

    Resources res = source.getContext().getResources();
    targetActivity.titleText = res.getString(R.string.settings_password_title);
    targetActivity.progressText = res.getString(R.string.settings_password_progress);
    targetActivity.matchText = res.getString(R.string.settings_password_match);
    targetActivity.changedText = res.getString(R.string.settings_password_changed);
    targetActivity.currentWrongText = res.getString(R.string.settings_password_current_wrong);
    targetActivity.errorText = res.getString(R.string.settings_password_error);
    targetActivity.minText = res.getString(R.string.textinputedittext_min);
    targetActivity.maxText = res.getString(R.string.textinputedittext_max);
  }

  @Override
  public void unbind() {
    SettingsPasswordActivity target = this.targetActivity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetActivity = null;

    target.currentText = null;
    target.newText = null;
    target.repeatText = null;

    // Removing the listener keeps the button from holding a reference to the activity through the
    // anonymous listener.
    commitButton.setOnClickListener(null);
    commitButton = null;
  }
}
