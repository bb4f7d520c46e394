/*
 * Wraps the view tree of the fragment_register_personal layout and exposes its first-name and
 * last-name text fields, plus the input layouts around them, as typed final fields. Both inflate
 * overloads end in bind, and bind can also be called on a view that was inflated elsewhere. The
 * constructor is private, so bind is the one place an instance gets built. bind resolves every
 * field before constructing anything and throws if one is absent, so a returned binding never
 * holds a null view.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentRegisterPersonalBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText inputFirstName;

  @NonNull
  public final TextInputEditText inputLastName;

  @NonNull
  public final TextInputLayout layoutFirstName;

  @NonNull
  public final TextInputLayout layoutLastName;

  private FragmentRegisterPersonalBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText inputFirstName, @NonNull TextInputEditText inputLastName,
      @NonNull TextInputLayout layoutFirstName, @NonNull TextInputLayout layoutLastName) {
    this.rootView = rootView;
    this.inputFirstName = inputFirstName;
    this.inputLastName = inputLastName;
    this.layoutFirstName = layoutFirstName;
    this.layoutLastName = layoutLastName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterPersonalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterPersonalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false returns the layout's own root instead of the
    // parent, which bind needs. The parent, when given, still supplies the root's layout params;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_register_personal, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterPersonalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each id is stored in the outer variable before its lookup. When a break leaves the block,
      // id therefore still names the view that was not found.
      id = R.id.input_first_name;
      TextInputEditText inputFirstName = ViewBindings.findChildViewById(rootView, id);
      if (inputFirstName == null) {
        break missingId;
      }

      id = R.id.input_last_name;
      TextInputEditText inputLastName = ViewBindings.findChildViewById(rootView, id);
      if (inputLastName == null) {
        break missingId;
      }

      id = R.id.layout_first_name;
      TextInputLayout layoutFirstName = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirstName == null) {
        break missingId;
      }

      id = R.id.layout_last_name;
      TextInputLayout layoutLastName = ViewBindings.findChildViewById(rootView, id);
      if (layoutLastName == null) {
        break missingId;
      }

      return new FragmentRegisterPersonalBinding((ScrollView) rootView, inputFirstName,
          inputLastName, layoutFirstName, layoutLastName);
    }
    // Reached only through a break. The missing id's resource name goes into the message, and
    // because the lookups run in order, only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
