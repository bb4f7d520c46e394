/*
 * Gives typed access to three views of the activity_email_pwd layout: a button, an edit text and a
 * Material TextInputLayout. inflate creates the hierarchy and hands its root to bind, which finds
 * the three ids in order and throws on the first missing one, so a returned binding has all three
 * fields set.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityEmailPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSend;

  /**
   * inputEmail and layoutEmail are looked up separately by their own ids; the binding does not
   * check that one sits inside the other.
   */
  @NonNull
  public final AppCompatEditText inputEmail;

  @NonNull
  public final TextInputLayout layoutEmail;

  private ActivityEmailPwdBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnSend,
      @NonNull AppCompatEditText inputEmail, @NonNull TextInputLayout layoutEmail) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.inputEmail = inputEmail;
    this.layoutEmail = layoutEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmailPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmailPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here. A true attachToParent is handled by addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_email_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmailPwdBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    // The order btn_send, input_email, layout_email decides which id the error names when more
    // than one is absent.
    missingId: {
      id = R.id.btn_send;
      AppCompatButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.input_email;
      AppCompatEditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.layout_email;
      TextInputLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout, even when all three
      // children exist.
      return new ActivityEmailPwdBinding((LinearLayout) rootView, btnSend, inputEmail,
          layoutEmail);
    }
    // Reached only through a break; the message carries the resource name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
