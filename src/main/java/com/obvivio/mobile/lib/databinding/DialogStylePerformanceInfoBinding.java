/*
 * Wraps the style performance info layout, whose root LinearLayout is the only view the binding
 * keeps, so bind performs no child lookups.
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

public final class DialogStylePerformanceInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogStylePerformanceInfoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStylePerformanceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStylePerformanceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; when attachToParent is true, the parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_style_performance_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStylePerformanceInfoBinding bind(@NonNull View rootView) {
    // A null root is rejected with a message naming the argument; without this, the cast below
    // would accept null and produce a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DialogStylePerformanceInfoBinding((LinearLayout) rootView);
  }
}
