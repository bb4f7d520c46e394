/*
 * Wires a RegisterPersonalFragment to its layout. The constructor finds the two name inputs and
 * their wrapping TextInputLayouts inside the given source view and stores them on the fragment. It
 * then reads the minimum and maximum name-length messages from the context's resources. unbind may
 * run only once after that: it drops the stored fragment and clears the four view fields, leaving
 * the two strings in place.
 */
package com.obvivio.mobile.lib;

import android.content.res.Resources;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegisterPersonalFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind runs; once it is null, the bindings count as cleared.
   */
  private RegisterPersonalFragment targetFragment;

  public RegisterPersonalFragment_ViewBinding(RegisterPersonalFragment targetFragment, View source) {
    this.targetFragment = targetFragment;

    // Each lookup throws if the id is absent from the source view or if the view has a different
    // type, so a layout without these views fails here.
    targetFragment.firstNameInput = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'firstNameInput'", TextInputEditText.class);
    targetFragment.lastNameInput = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'lastNameInput'", TextInputEditText.class);
    targetFragment.firstNameLayout = Utils.findRequiredViewAsType(source, R.id.layout_first_name, "field 'firstNameLayout'", TextInputLayout.class);
    targetFragment.lastNameLayout = Utils.findRequiredViewAsType(source, R.id.layout_last_name, "field 'lastNameLayout'", TextInputLayout.class);
    
    Resources res = source.getContext().getResources();
    targetFragment.minText = res.getString(R.string.textinputedittext_name_min);
    targetFragment.maxText = res.getString(R.string.textinputedittext_name_max);
  }

  @Override
  public void unbind() {
    RegisterPersonalFragment target = this.targetFragment;
    // A second unbind call finds null here and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetFragment = null;

    target.firstNameInput = null;
    target.lastNameInput = null;
    target.firstNameLayout = null;
    target.lastNameLayout = null;
  }
}
