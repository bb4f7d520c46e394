/*
 * Binds RegisterLoginFragment with ButterKnife. The constructor finds the handle and password
 * inputs and their two layouts under source, casting each to its widget type. It then copies seven
 * string resources, including the register URL, into the fragment. unbind clears only the four
 * view fields and detaches the target; the strings remain.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegisterLoginFragment_ViewBinding implements Unbinder {
  private RegisterLoginFragment target;

  public RegisterLoginFragment_ViewBinding(RegisterLoginFragment target, View source) {
    this.target = target;

    // Each lookup fails with its quoted field description if the id is missing from the layout or
    // has the wrong widget type.
    target.handleInput = Utils.findRequiredViewAsType(source, R.id.input_handle, "field 'handleInput'", TextInputEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'passwordInput'", TextInputEditText.class);
    target.handleLayout = Utils.findRequiredViewAsType(source, R.id.layout_handle, "field 'handleLayout'", TextInputLayout.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.layout_password, "field 'passwordLayout'", TextInputLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.minText = res.getString(R.string.textinputedittext_name_min);
    target.maxText = res.getString(R.string.textinputedittext_name_max);
    target.netErrorText = res.getString(R.string.net_error);
    target.incompatProtoText = res.getString(R.string.incompatible_protocol);
    target.maintText = res.getString(R.string.maintenance);
    target.registerUrl = res.getString(R.string.url_register);
    target.creatingAccountText = res.getString(R.string.register_login_creating_account);
  }

  @Override
  public void unbind() {
    RegisterLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind throw at the check above instead of running
    // twice.
    this.target = null;

    target.handleInput = null;
    target.passwordInput = null;
    target.handleLayout = null;
    target.passwordLayout = null;
  }
}
