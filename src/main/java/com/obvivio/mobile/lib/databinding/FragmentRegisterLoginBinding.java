/*
 * Binds the fragment_register_login layout, rooted at a ScrollView, to two TextInputEditText
 * fields and two TextInputLayout fields. The inflate overloads create the views and call bind.
 * bind resolves all four ids before building the object, so every field is non-null once
 * construction succeeds. A root lacking any of the ids makes bind throw with that id's resource
 * name, and a root of another type makes it throw a ClassCastException.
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

public final class FragmentRegisterLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText inputHandle;

  @NonNull
  public final TextInputEditText inputPassword;

  @NonNull
  public final TextInputLayout layoutHandle;

  @NonNull
  public final TextInputLayout layoutPassword;

  private FragmentRegisterLoginBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText inputHandle, @NonNull TextInputEditText inputPassword,
      @NonNull TextInputLayout layoutHandle, @NonNull TextInputLayout layoutPassword) {
    this.rootView = rootView;
    this.inputHandle = inputHandle;
    this.inputPassword = inputPassword;
    this.layoutHandle = layoutHandle;
    this.layoutPassword = layoutPassword;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build suitable layout params without attaching. The
    // addView below then does the attaching, and it throws if parent is null while attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_register_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order input_handle, input_password, layout_handle, layout_password, and
    // only the first missing one is reported. For example, with both password ids absent, the
    // break happens at input_password.
    missingId: {
      id = R.id.input_handle;
      TextInputEditText inputHandle = ViewBindings.findChildViewById(rootView, id);
      if (inputHandle == null) {
        break missingId;
      }

      id = R.id.input_password;
      TextInputEditText inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.layout_handle;
      TextInputLayout layoutHandle = ViewBindings.findChildViewById(rootView, id);
      if (layoutHandle == null) {
        break missingId;
      }

      id = R.id.layout_password;
      TextInputLayout layoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutPassword == null) {
        break missingId;
      }

      // Reached only after all four views were found; the ScrollView cast fails with a
      // ClassCastException for any other root type.
      return new FragmentRegisterLoginBinding((ScrollView) rootView, inputHandle, inputPassword,
          layoutHandle, layoutPassword);
    }
    // id still holds the failed id here, and getResourceName turns it into readable text for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
