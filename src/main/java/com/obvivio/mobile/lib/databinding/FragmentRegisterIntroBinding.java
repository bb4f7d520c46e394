/*
 * Wraps the fragment_register_intro layout, whose root is a LinearLayout, and exposes no child
 * views, only that root. inflate creates the tree and passes it to bind, which checks for null and
 * casts.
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

public final class FragmentRegisterIntroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentRegisterIntroBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned even when a parent is given, and attaching is done manually
    // afterwards.
    View root = inflater.inflate(R.layout.fragment_register_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterIntroBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation and does not stop a null argument, so this check fails early
    // with the message rootView instead of passing null into the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the root is not a LinearLayout; no child ids are checked
    // because the class holds none.
    return new FragmentRegisterIntroBinding((LinearLayout) rootView);
  }
}
