/*
 * Holds typed references to the opponent dialog's views: three text fields and two images under a
 * LinearLayout root. Inflation goes through one overload that can attach the tree to a parent,
 * then calls bind. bind resolves each child in a fixed order and either returns the filled holder
 * or throws, naming the first child it could not find. The fields are final, so a binding never
 * changes after bind returns.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class DialogOpponentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogOpponentFromTextView;

  @NonNull
  public final TextView dialogOpponentNameTextView;

  @NonNull
  public final ImageView dialogOpponentProfileImageView;

  @NonNull
  public final TextView dialogOpponentRatingTextView;

  @NonNull
  public final ImageView dialogOpponentStarsImageView;

  private DialogOpponentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogOpponentFromTextView,
      @NonNull TextView dialogOpponentNameTextView,
      @NonNull ImageView dialogOpponentProfileImageView,
      @NonNull TextView dialogOpponentRatingTextView,
      @NonNull ImageView dialogOpponentStarsImageView) {
    this.rootView = rootView;
    this.dialogOpponentFromTextView = dialogOpponentFromTextView;
    this.dialogOpponentNameTextView = dialogOpponentNameTextView;
    this.dialogOpponentProfileImageView = dialogOpponentProfileImageView;
    this.dialogOpponentRatingTextView = dialogOpponentRatingTextView;
    this.dialogOpponentStarsImageView = dialogOpponentStarsImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOpponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOpponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout parameters; attaching happens
    // explicitly below, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_opponent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOpponentBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the return and lands on the error path with id still
    // holding the failed ID. So if both the name and rating views are absent, the message names
    // the name view, because it is checked first.
    missingId: {
      id = R.id.dialog_opponent_from_text_view;
      TextView dialogOpponentFromTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogOpponentFromTextView == null) {
        break missingId;
      }

      id = R.id.dialog_opponent_name_text_view;
      TextView dialogOpponentNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogOpponentNameTextView == null) {
        break missingId;
      }

      id = R.id.dialog_opponent_profile_image_view;
      ImageView dialogOpponentProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogOpponentProfileImageView == null) {
        break missingId;
      }

      id = R.id.dialog_opponent_rating_text_view;
      TextView dialogOpponentRatingTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogOpponentRatingTextView == null) {
        break missingId;
      }

      id = R.id.dialog_opponent_stars_image_view;
      ImageView dialogOpponentStarsImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogOpponentStarsImageView == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a LinearLayout
      // surfaces as ClassCastException rather than as a missing-view error.
      return new DialogOpponentBinding((LinearLayout) rootView, dialogOpponentFromTextView,
          dialogOpponentNameTextView, dialogOpponentProfileImageView, dialogOpponentRatingTextView,
          dialogOpponentStarsImageView);
    }
    // getResourceName turns the numeric ID into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
