/*
 * Binds the friend_row_one layout and exposes four views under its LinearLayout root: name text,
 * profile image, rating text and stars image. The view ids and field names match the other
 * friend-row bindings in this package; only the inflated layout resource differs. Either inflate
 * overload leads to bind. bind checks the four lookups one by one and constructs the binding only
 * after all succeed, so every public field is non-null for the binding's whole life.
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

public final class FriendRowOneBinding implements ViewBinding {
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

  private FriendRowOneBinding(@NonNull LinearLayout rootView,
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
  public static FriendRowOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendRowOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the call return the row rather than the parent. Attaching,
    // when requested, happens explicitly on the next lines.
    View root = inflater.inflate(R.layout.friend_row_one, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendRowOneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is assigned before each search so that, after any break out of the labeled block, it
      // identifies exactly the view that came back null.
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

      // Reached only when all four lookups succeeded. The cast requires the layout's root element
      // to be a LinearLayout.
      return new FriendRowOneBinding((LinearLayout) rootView, friendRowNameTextView,
          friendRowProfileImageView, friendRowRatingTextView, friendRowStarsImageView);
    }
    // Only a break arrives here. getResourceName turns the failing numeric id into its
    // package-qualified name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
