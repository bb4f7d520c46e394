/*
 * Binds the friend_row_top layout, exposing the name label, profile image, rating label and stars
 * image found under its LinearLayout root. The ids bound are identical to those of the other
 * friend-row bindings in this package; this class differs only in the layout it inflates.
 * Instances come only from bind, reached directly or through either inflate overload. bind refuses
 * to build a partial binding: any missing view aborts with an exception naming it.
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

public final class FriendRowTopBinding implements ViewBinding {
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

  private FriendRowTopBinding(@NonNull LinearLayout rootView,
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
  public static FriendRowTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendRowTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the row root instead of the parent.
    // The optional attach step follows separately.
    View root = inflater.inflate(R.layout.friend_row_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendRowTopBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Order matters for reporting: name, profile image, rating, then stars. With the name view
      // and the stars view both absent, the message names only the name view's id.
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

      // All lookups succeeded at this point. The root must be a LinearLayout for this cast to
      // hold.
      return new FriendRowTopBinding((LinearLayout) rootView, friendRowNameTextView,
          friendRowProfileImageView, friendRowRatingTextView, friendRowStarsImageView);
    }
    // id still carries the value set just before the failed lookup. Its resource name becomes the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
