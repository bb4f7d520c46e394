/*
 * Inflates or wraps the chat toast layout and exposes its LinearLayout root and one TextView as
 * typed, final fields. Both inflate overloads end in bind, which checks that the text view exists
 * before it builds the holder.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class ChatToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind passes one cast view for both; rootView
   * backs getRoot and this field is the public handle.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView text;

  private ChatToastBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.root = root;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters; attaching is
    // left to addView below, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.chat_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatToastBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by name.
    LinearLayout root = (LinearLayout) rootView;

    int id;
    // The root is cast before this lookup, so a root that is not a LinearLayout fails with
    // ClassCastException before any missing-child check.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ChatToastBinding((LinearLayout) rootView, root, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
