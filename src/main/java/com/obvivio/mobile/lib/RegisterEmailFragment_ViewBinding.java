/*
 * Binds RegisterEmailFragment with ButterKnife. The constructor finds the email input and its
 * layout under source, casting each to its widget type, then copies ten string resources into the
 * fragment's fields. unbind clears only the two view fields and detaches the target, so the
 * strings stay set.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegisterEmailFragment_ViewBinding implements Unbinder {
  private RegisterEmailFragment target;

  public RegisterEmailFragment_ViewBinding(RegisterEmailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description if the id is missing or the
    // view has another type, so the layout must hold both ids.
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'emailInput'", TextInputEditText.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.layout_email, "field 'emailLayout'", TextInputLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.minText = res.getString(R.string.textinputedittext_name_min);
    target.maxText = res.getString(R.string.textinputedittext_name_max);
    target.validateUrl = res.getString(R.string.url_validate_email);
    target.netErrorText = res.getString(R.string.net_error);
    target.incompatProtoText = res.getString(R.string.incompatible_protocol);
    target.maintText = res.getString(R.string.maintenance);
    target.questionText = res.getString(R.string.register_email_question);
    target.creatingText = res.getString(R.string.register_email_creating);
    target.incorrectText = res.getString(R.string.register_email_incorrect);
    target.takenText = res.getString(R.string.register_email_taken);
  }

  @Override
  public void unbind() {
    RegisterEmailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any second unbind call throws at the check above.
    this.target = null;

    target.emailInput = null;
    target.emailLayout = null;
  }
}
