/*
 * Binds the login layout's views to fields of AuthenticatorActivity, attaches debounced click
 * handlers that call its doLogin, doFacebookLogin, doSignup and doPassword methods, and copies
 * resource values into its fields. The constructor must run after the layout is in place, since
 * each findRequired call throws when a view is missing, quoting the description string. unbind
 * then clears the view fields and listeners and may be called only once.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AuthenticatorActivity_ViewBinding implements Unbinder {
  private AuthenticatorActivity target;

  /**
   * The clicked views are kept here so unbind can detach their listeners after the target's fields
   * are nulled.
   */
  private View loginButtonView;

  private View facebookLoginButtonView;

  private View signupLinkView;

  private View passwordLinkView;

  public AuthenticatorActivity_ViewBinding(final AuthenticatorActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'loginButton' and method 'doLogin'");
    target.loginButton = Utils.castView(view, R.id.btn_login, "field 'loginButton'", AppCompatButton.class);
    loginButtonView = view;
    // DebouncingOnClickListener drops further clicks that arrive before the current one has been
    // handled, so a quick double tap calls doLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook_login, "field 'loginFacebookButton' and method 'doFacebookLogin'");
    target.loginFacebookButton = Utils.castView(view, R.id.btn_facebook_login, "field 'loginFacebookButton'", AppCompatButton.class);
    facebookLoginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doFacebookLogin();
      }
    });
    target.handleInput = Utils.findRequiredViewAsType(source, R.id.input_handle, "field 'handleInput'", TextInputEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'passwordInput'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.link_signup, "field 'signupLink' and method 'doSignup'");
    target.signupLink = Utils.castView(view, R.id.link_signup, "field 'signupLink'", AppCompatTextView.class);
    signupLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doSignup();
      }
    });
    // The password link is bound to a method only, so no target field is set; the view is kept
    // only for unbind.
    view = Utils.findRequiredView(source, R.id.link_password, "method 'doPassword'");
    passwordLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doPassword();
      }
    });
    // Resource values are read once at bind time from the source view's context, and unbind leaves
    // them in place.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.deviceType = res.getInteger(R.integer.device_type);
    target.appNameText = res.getString(R.string.app_name);
    target.netErrorText = res.getString(R.string.net_error);
    target.incompatProtoText = res.getString(R.string.incompatible_protocol);
    target.maintText = res.getString(R.string.maintenance);
    target.progressText = res.getString(R.string.login_progress_msg);
    target.minText = res.getString(R.string.textinputedittext_min);
    target.maxText = res.getString(R.string.textinputedittext_max);
    target.permReqText = res.getString(R.string.login_permissions_required);
  }

  @Override
  public void unbind() {
    AuthenticatorActivity target = this.target;
    // Nulling target first makes a second unbind throw instead of touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginButton = null;
    target.loginFacebookButton = null;
    target.handleInput = null;
    target.passwordInput = null;
    target.signupLink = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    facebookLoginButtonView.setOnClickListener(null);
    facebookLoginButtonView = null;
    signupLinkView.setOnClickListener(null);
    signupLinkView = null;
    passwordLinkView.setOnClickListener(null);
    passwordLinkView = null;
  }
}
