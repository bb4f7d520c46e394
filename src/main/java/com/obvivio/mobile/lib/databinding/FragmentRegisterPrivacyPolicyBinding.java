/*
 * Binds the fragment_register_privacy_policy layout, exposing its accept checkbox and its web view
 * as typed fields beside the ScrollView root. Both inflate overloads funnel into bind, which also
 * works on a view inflated elsewhere. bind looks up the checkbox first and then the web view. It
 * builds the binding only when both are found; otherwise it throws, naming the first one missing.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class FragmentRegisterPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox fragmentRegisterPrivacyPolicyAccept;

  @NonNull
  public final WebView fragmentRegisterPrivacyPolicyWebview;

  private FragmentRegisterPrivacyPolicyBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox fragmentRegisterPrivacyPolicyAccept,
      @NonNull WebView fragmentRegisterPrivacyPolicyWebview) {
    this.rootView = rootView;
    this.fragmentRegisterPrivacyPolicyAccept = fragmentRegisterPrivacyPolicyAccept;
    this.fragmentRegisterPrivacyPolicyWebview = fragmentRegisterPrivacyPolicyWebview;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root rather than the parent.
    // Here parent only supplies layout params, and the addView below does the attaching when
    // asked.
    View root = inflater.inflate(R.layout.fragment_register_privacy_policy, parent, false);
    // A true flag with a null parent fails at addView, so callers pass a parent whenever they ask
    // for attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterPrivacyPolicyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If a lookup fails, id already holds the id being searched, which the code after the block
      // turns into a readable resource name.
      id = R.id.fragment_register_privacy_policy_accept;
      CheckBox fragmentRegisterPrivacyPolicyAccept = ViewBindings.findChildViewById(rootView, id);
      if (fragmentRegisterPrivacyPolicyAccept == null) {
        break missingId;
      }

      id = R.id.fragment_register_privacy_policy_webview;
      WebView fragmentRegisterPrivacyPolicyWebview = ViewBindings.findChildViewById(rootView, id);
      if (fragmentRegisterPrivacyPolicyWebview == null) {
        break missingId;
      }

      // The unchecked cast requires the layout root to be a ScrollView; any other root type throws
      // ClassCastException here.
      return new FragmentRegisterPrivacyPolicyBinding((ScrollView) rootView,
          fragmentRegisterPrivacyPolicyAccept, fragmentRegisterPrivacyPolicyWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
