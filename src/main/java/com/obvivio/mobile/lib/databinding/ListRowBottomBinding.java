/*
 * Wraps the list_row_bottom layout in a holder that keeps its root LinearLayout and ten child
 * views as final fields. Both inflate overloads build the view tree and pass it to bind. bind
 * finds every child by id in a fixed order and only then calls the private constructor, so a
 * returned holder never has a null field. A missing child instead ends in an exception that names
 * its id.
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

public final class ListRowBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gameListRowActivity;

  @NonNull
  public final TextView gameListRowCfg;

  @NonNull
  public final ImageView gameListRowChatImageView;

  @NonNull
  public final TextView gameListRowName;

  @NonNull
  public final TextView gameListRowPercent;

  @NonNull
  public final ImageView gameListRowProfileImg;

  @NonNull
  public final LinearLayout gameListRowProgress;

  @NonNull
  public final TextView gameListRowRating;

  @NonNull
  public final ImageView gameListRowStars;

  @NonNull
  public final TextView gameListRowTime;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after all ten
   * lookups have succeeded.
   */
  private ListRowBottomBinding(@NonNull LinearLayout rootView,
      @NonNull TextView gameListRowActivity, @NonNull TextView gameListRowCfg,
      @NonNull ImageView gameListRowChatImageView, @NonNull TextView gameListRowName,
      @NonNull TextView gameListRowPercent, @NonNull ImageView gameListRowProfileImg,
      @NonNull LinearLayout gameListRowProgress, @NonNull TextView gameListRowRating,
      @NonNull ImageView gameListRowStars, @NonNull TextView gameListRowTime) {
    this.rootView = rootView;
    this.gameListRowActivity = gameListRowActivity;
    this.gameListRowCfg = gameListRowCfg;
    this.gameListRowChatImageView = gameListRowChatImageView;
    this.gameListRowName = gameListRowName;
    this.gameListRowPercent = gameListRowPercent;
    this.gameListRowProfileImg = gameListRowProfileImg;
    this.gameListRowProgress = gameListRowProgress;
    this.gameListRowRating = gameListRowRating;
    this.gameListRowStars = gameListRowStars;
    this.gameListRowTime = gameListRowTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from parent while leaving
    // the add to the step below, so the root is added at most once.
    View root = inflater.inflate(R.layout.list_row_bottom, parent, false);
    // When attachToParent is true, the root is appended as the last child of parent before
    // binding, so parent must be non-null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowBottomBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup jumps past the return with id still holding the id that failed. Lookups
    // run top to bottom, so only the first missing view is reported. For example, if
    // game_list_row_cfg is absent, the block is left after two lookups and the message names
    // game_list_row_cfg.
    missingId: {
      id = R.id.game_list_row_activity;
      TextView gameListRowActivity = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowActivity == null) {
        break missingId;
      }

      id = R.id.game_list_row_cfg;
      TextView gameListRowCfg = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowCfg == null) {
        break missingId;
      }

      id = R.id.game_list_row_chat_image_view;
      ImageView gameListRowChatImageView = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowChatImageView == null) {
        break missingId;
      }

      id = R.id.game_list_row_name;
      TextView gameListRowName = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowName == null) {
        break missingId;
      }

      id = R.id.game_list_row_percent;
      TextView gameListRowPercent = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowPercent == null) {
        break missingId;
      }

      id = R.id.game_list_row_profile_img;
      ImageView gameListRowProfileImg = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowProfileImg == null) {
        break missingId;
      }

      id = R.id.game_list_row_progress;
      // The result is assigned to a LinearLayout, so a view of another class under this id fails
      // here with a ClassCastException.
      LinearLayout gameListRowProgress = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowProgress == null) {
        break missingId;
      }

      id = R.id.game_list_row_rating;
      TextView gameListRowRating = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowRating == null) {
        break missingId;
      }

      id = R.id.game_list_row_stars;
      ImageView gameListRowStars = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowStars == null) {
        break missingId;
      }

      id = R.id.game_list_row_time;
      TextView gameListRowTime = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowTime == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null. The cast requires rootView itself to
      // be a LinearLayout.
      return new ListRowBottomBinding((LinearLayout) rootView, gameListRowActivity, gameListRowCfg,
          gameListRowChatImageView, gameListRowName, gameListRowPercent, gameListRowProfileImg,
          gameListRowProgress, gameListRowRating, gameListRowStars, gameListRowTime);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    // A layout that lacks a required view therefore fails at bind time, not at the first use of a
    // field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
