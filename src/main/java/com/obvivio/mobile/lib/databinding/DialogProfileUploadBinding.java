/*
 * Binds the profile upload dialog, a LinearLayout root and one ImageView, into an immutable
 * holder. Callers either inflate, which builds the tree and can attach it before binding, or call
 * bind on a tree they already hold. Either path ends in the same check for the image view.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class DialogProfileUploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dialogProfileUploadProfileImageView;

  private DialogProfileUploadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dialogProfileUploadProfileImageView) {
    this.rootView = rootView;
    this.dialogProfileUploadProfileImageView = dialogProfileUploadProfileImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; a true attachToParent needs a non-null parent,
    // because addView is called on it next.
    View root = inflater.inflate(R.layout.dialog_profile_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileUploadBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by name.
    int id;
    // Leaving this block by break skips the return, so control reaches the throw only when the
    // image view is absent.
    missingId: {
      id = R.id.dialog_profile_upload_profile_image_view;
      ImageView dialogProfileUploadProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogProfileUploadProfileImageView == null) {
        break missingId;
      }

      return new DialogProfileUploadBinding((LinearLayout) rootView,
          dialogProfileUploadProfileImageView);
    }
    // The ID is resolved to its resource name, so the message shows the layout entry rather than a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
