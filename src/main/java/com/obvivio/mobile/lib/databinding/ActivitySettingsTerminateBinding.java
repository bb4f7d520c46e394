/*
 * Gives typed access to R.layout.activity_settings_terminate: inflate loads the layout detached
 * and hands the root to bind, which looks up btn_commit and then input_current and builds the
 * binding only when both exist, or throws naming the first one missing. R.id values are shared by
 * name across the package's layouts, so these are the same ids the password binding uses; each
 * binding searches only under its own root. getRoot returns that LinearLayout root.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds typed references to the two views of R.layout.activity_settings_terminate. All fields
 * are non-null once bind returns.
 */
public final class ActivitySettingsTerminateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCommit;

  @NonNull
  public final TextInputEditText inputCurrent;

  private ActivitySettingsTerminateBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCommit, @NonNull TextInputEditText inputCurrent) {
    this.rootView = rootView;
    this.btnCommit = btnCommit;
    this.inputCurrent = inputCurrent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsTerminateBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsTerminateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so bind always sees the layout's own root.
    // A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_settings_terminate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsTerminateBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      // Checked in this order; only the first missing id is named in the exception.
      id = R.id.btn_commit;
      // The generic lookup's result is cast on assignment, so a view of another class under
      // btn_commit throws ClassCastException instead of being returned.
      AppCompatButton btnCommit = ViewBindings.findChildViewById(rootView, id);
      if (btnCommit == null) {
        break missingId;
      }

      id = R.id.input_current;
      TextInputEditText inputCurrent = ViewBindings.findChildViewById(rootView, id);
      if (inputCurrent == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ActivitySettingsTerminateBinding((LinearLayout) rootView, btnCommit,
          inputCurrent);
    }
    // The id kept at the break picks the name: a missing input_current gives a message ending in
    // id/input_current, even though btn_commit was found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
