/*
 * Gives typed access to R.layout.activity_settings_password: inflate loads the layout detached and
 * passes the root to bind, which fetches the commit button and the inputs input_current, input_new
 * and input_repeat by id, in that order, and builds the binding only when all four exist. The
 * first missing view stops the lookups and throws with its resource name, so later ids are not
 * checked. getRoot returns the LinearLayout root bind received.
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
 * Holds typed references to the four views of R.layout.activity_settings_password. All fields
 * are non-null once bind returns.
 */
public final class ActivitySettingsPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCommit;

  @NonNull
  public final TextInputEditText inputCurrent;

  @NonNull
  public final TextInputEditText inputNew;

  @NonNull
  public final TextInputEditText inputRepeat;

  private ActivitySettingsPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCommit, @NonNull TextInputEditText inputCurrent,
      @NonNull TextInputEditText inputNew, @NonNull TextInputEditText inputRepeat) {
    this.rootView = rootView;
    this.btnCommit = btnCommit;
    this.inputCurrent = inputCurrent;
    this.inputNew = inputNew;
    this.inputRepeat = inputRepeat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so bind always sees the layout's own root.
    // A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_settings_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsPasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      // Checked in this order; only the first missing id is named in the exception.
      id = R.id.btn_commit;
      // findChildViewById is generic, so the assignment casts its result; a view of another class
      // under this id throws ClassCastException here rather than giving null.
      AppCompatButton btnCommit = ViewBindings.findChildViewById(rootView, id);
      if (btnCommit == null) {
        break missingId;
      }

      id = R.id.input_current;
      // Each input below is looked up the same way and must be a TextInputEditText for its
      // assignment to succeed.
      TextInputEditText inputCurrent = ViewBindings.findChildViewById(rootView, id);
      if (inputCurrent == null) {
        break missingId;
      }

      id = R.id.input_new;
      TextInputEditText inputNew = ViewBindings.findChildViewById(rootView, id);
      if (inputNew == null) {
        break missingId;
      }

      id = R.id.input_repeat;
      TextInputEditText inputRepeat = ViewBindings.findChildViewById(rootView, id);
      if (inputRepeat == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ActivitySettingsPasswordBinding((LinearLayout) rootView, btnCommit, inputCurrent,
          inputNew, inputRepeat);
    }
    // Example: if only input_new is absent, id still holds R.id.input_new after the break, and the
    // message ends in its resource name, of the form package:id/input_new.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
