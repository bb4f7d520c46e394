/*
 * Binds the friend_row_straight layout, whose LinearLayout root carries a name label, a profile
 * picture, a rating label and a stars picture as public final fields. It resolves the same four
 * view ids as the other friend-row bindings here, so the rows differ only in which layout file is
 * inflated. Both inflate overloads delegate to bind. bind either returns a fully populated binding
 * or throws a NullPointerException naming the first view id it could not find.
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

public final class FriendRowStraightBinding implements ViewBinding {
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

  private FriendRowStraightBinding(@NonNull LinearLayout rootView,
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
  public static FriendRowStraightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendRowStraightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call so the inflater hands back the row root that bind must
    // receive. A given parent still contributes layout params.
    View root = inflater.inflate(R.layout.friend_row_straight, parent, false);
    // parent may be null only while attachToParent is false; otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendRowStraightBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The four lookups share one id variable and stop at the first null. The id of that failed
      // lookup survives the break for the error message.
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

      // Construction happens only after every lookup passed. Casting the root to LinearLayout ties
      // this class to that root element in friend_row_straight.
      return new FriendRowStraightBinding((LinearLayout) rootView, friendRowNameTextView,
          friendRowProfileImageView, friendRowRatingTextView, friendRowStarsImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
