/*
 * Binds the start message dialog, exposing its button and WebView beneath a LinearLayout root.
 * bind looks up the button first and then the WebView, stops at the first absent one, and builds
 * the holder only when both exist. inflate produces the tree and routes it through bind.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class DialogStartMsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogStartMsgBtn;

  @NonNull
  public final WebView dialogStartMsgWebView;

  private DialogStartMsgBinding(@NonNull LinearLayout rootView, @NonNull Button dialogStartMsgBtn,
      @NonNull WebView dialogStartMsgWebView) {
    this.rootView = rootView;
    this.dialogStartMsgBtn = dialogStartMsgBtn;
    this.dialogStartMsgWebView = dialogStartMsgWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStartMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStartMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflation only borrows the parent's layout parameters; addView
    // does the attaching and fails on a null parent.
    View root = inflater.inflate(R.layout.dialog_start_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStartMsgBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_start_msg_btn;
      Button dialogStartMsgBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogStartMsgBtn == null) {
        break missingId;
      }

      // This is reached only when the button was found; if both views are missing, id still names
      // the button, because the break above fires first.
      id = R.id.dialog_start_msg_web_view;
      WebView dialogStartMsgWebView = ViewBindings.findChildViewById(rootView, id);
      if (dialogStartMsgWebView == null) {
        break missingId;
      }

      return new DialogStartMsgBinding((LinearLayout) rootView, dialogStartMsgBtn,
          dialogStartMsgWebView);
    }
    // getResourceName converts the stored ID into its qualified resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
