/*
 * Binds the friend_row_bottom layout, whose LinearLayout root holds a name label, a profile image,
 * a rating label and a stars image, all exposed as final public fields. It binds the same four
 * view ids as the other friend-row bindings in this package and differs from them only in the
 * layout resource it inflates. Code that fills one row type can therefore fill this one field for
 * field. Inflating always goes through bind, which either returns a binding with every field set
 * or throws, naming the missing id.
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

public final class FriendRowBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView friendRowNameTextView;

  @NonNull
  public final ImageView friendRowProfileImageView;

  @NonNull
  public final TextView friendRowRatingTextView;

  @NonNull
  public final ImageView friendRowStarsImageView;

  private FriendRowBottomBinding(@NonNull LinearLayout rootView,
      @NonNull TextView friendRowNameTextView, @NonNull ImageView friendRowProfileImageView,
      @NonNull TextView friendRowRatingTextView, @NonNull ImageView friendRowStarsImageView) {
    this.rootView = rootView;
    this.friendRowNameTextView = friendRowNameTextView;
    this.friendRowProfileImageView = friendRowProfileImageView;
    this.friendRowRatingTextView = friendRowRatingTextView;
    this.friendRowStarsImageView = friendRowStarsImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendRowBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendRowBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach forced to false, the call returns the row itself, which bind expects. The
    // parent, when given, still shapes the row's layout params.
    View root = inflater.inflate(R.layout.friend_row_bottom, parent, false);
    // attachToParent true needs a non-null parent, since addView is invoked on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendRowBottomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in field order: name, profile image, rating, stars. If several are missing,
      // only the first in this order ends up in the exception.
      id = R.id.friend_row_name_text_view;
      TextView friendRowNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendRowNameTextView == null) {
        break missingId;
      }

      id = R.id.friend_row_profile_image_view;
      ImageView friendRowProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (friendRowProfileImageView == null) {
        break missingId;
      }

      id = R.id.friend_row_rating_text_view;
      TextView friendRowRatingTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendRowRatingTextView == null) {
        break missingId;
      }

      id = R.id.friend_row_stars_image_view;
      ImageView friendRowStarsImageView = ViewBindings.findChildViewById(rootView, id);
      if (friendRowStarsImageView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so friend_row_bottom must keep a LinearLayout as its top
      // element or this line throws ClassCastException.
      return new FriendRowBottomBinding((LinearLayout) rootView, friendRowNameTextView,
          friendRowProfileImageView, friendRowRatingTextView, friendRowStarsImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
