/*
 * Binds the privacy policy dialog layout, a FrameLayout root holding one WebView that callers
 * reach through a public final field. inflate creates the view tree and hands it to bind. bind
 * throws NullPointerException with the WebView's resource name if the layout lacks it.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class DialogPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView dialogPrivacyPolicyWebView;

  private DialogPrivacyPolicyBinding(@NonNull FrameLayout rootView,
      @NonNull WebView dialogPrivacyPolicyWebView) {
    this.rootView = rootView;
    this.dialogPrivacyPolicyWebView = dialogPrivacyPolicyWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater size the root for that parent
    // without adding it; the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_privacy_policy_web_view;
      WebView dialogPrivacyPolicyWebView = ViewBindings.findChildViewById(rootView, id);
      if (dialogPrivacyPolicyWebView == null) {
        break missingId;
      }

      // The FrameLayout cast happens only once the WebView is found, so a root of another type
      // throws ClassCastException here.
      return new DialogPrivacyPolicyBinding((FrameLayout) rootView, dialogPrivacyPolicyWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
