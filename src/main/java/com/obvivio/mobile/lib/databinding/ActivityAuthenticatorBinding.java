/*
 * Wraps the activity_authenticator layout so callers get its six named child views as typed final
 * fields instead of repeated lookups. Either inflate overload builds the view tree and passes its
 * root to bind, which finds each view by ID in a fixed order and builds the binding only when all
 * six are present. bind can also be called directly on a root inflated elsewhere, as long as that
 * root is a LinearLayout.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Each instance is immutable: the root and all six views are set once by the private constructor,
 * so a binding stays tied to the one view tree it was built from.
 */
public final class ActivityAuthenticatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnFacebookLogin;

  @NonNull
  public final AppCompatButton btnLogin;

  @NonNull
  public final TextInputEditText inputHandle;

  @NonNull
  public final TextInputEditText inputPassword;

  @NonNull
  public final AppCompatTextView linkPassword;

  @NonNull
  public final AppCompatTextView linkSignup;

  private ActivityAuthenticatorBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnFacebookLogin, @NonNull AppCompatButton btnLogin,
      @NonNull TextInputEditText inputHandle, @NonNull TextInputEditText inputPassword,
      @NonNull AppCompatTextView linkPassword, @NonNull AppCompatTextView linkSignup) {
    this.rootView = rootView;
    this.btnFacebookLogin = btnFacebookLogin;
    this.btnLogin = btnLogin;
    this.inputHandle = inputHandle;
    this.inputPassword = inputPassword;
    this.linkPassword = linkPassword;
    this.linkSignup = linkSignup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout parameters are not resolved against any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters for the
    // root from parent, while attaching is left to the explicit addView below. Parent must be
    // non-null whenever attachToParent is true, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_authenticator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthenticatorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still set
    // to the missing view. For example, if btn_facebook_login is found but btn_login is not, id
    // holds R.id.btn_login when the block is left, and the message names that resource.
    missingId: {
      id = R.id.btn_facebook_login;
      AppCompatButton btnFacebookLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnFacebookLogin == null) {
        break missingId;
      }

      id = R.id.btn_login;
      AppCompatButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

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

      id = R.id.link_password;
      AppCompatTextView linkPassword = ViewBindings.findChildViewById(rootView, id);
      if (linkPassword == null) {
        break missingId;
      }

      id = R.id.link_signup;
      AppCompatTextView linkSignup = ViewBindings.findChildViewById(rootView, id);
      if (linkSignup == null) {
        break missingId;
      }

      return new ActivityAuthenticatorBinding((LinearLayout) rootView, btnFacebookLogin, btnLogin,
          inputHandle, inputPassword, linkPassword, linkSignup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
