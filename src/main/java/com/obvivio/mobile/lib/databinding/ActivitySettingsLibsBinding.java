/*
 * Binds R.layout.activity_settings_libs: inflate loads the layout detached from any parent and
 * passes its root to bind, which refuses null and casts it to LinearLayout. No view inside the
 * layout is looked up, so only the root's class is checked; getRoot returns that root for the
 * caller to show or attach.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obvivio.mobile.lib.R;

/**
 * Binds R.layout.activity_settings_libs. The toolbar and the fragment container are reached by
 * id, so only the root is kept.
 */
public final class ActivitySettingsLibsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivitySettingsLibsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, the class bind checked by its cast.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsLibsBinding inflate(@NonNull LayoutInflater inflater) {
    // Called with no parent and no attaching, so the root comes back detached and its layout_
    // attributes stay unused until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsLibsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so bind always sees the layout's own root.
    // A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_settings_libs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsLibsBinding bind(@NonNull View rootView) {
    // With no lookups, nothing else here would touch rootView, so this check is what rejects a
    // null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a LinearLayout, or this cast throws a ClassCastException.
    return new ActivitySettingsLibsBinding((LinearLayout) rootView);
  }
}
