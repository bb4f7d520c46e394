/*
 * Gives typed, non-null handles to the ten child views of the list_row_straight layout: text
 * views, image views and a LinearLayout named gameListRowProgress. The inflate overloads create
 * the view tree from that layout and pass its root to bind, and bind can also be called on a root
 * inflated elsewhere. bind resolves the ten ids one after another and throws as soon as one is
 * missing, so a returned binding always holds all ten views.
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

public final class ListRowStraightBinding implements ViewBinding {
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

  /**
   * The layout view with this id must be a LinearLayout or a subclass; for any other type, bind's
   * assignment fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout gameListRowProgress;

  @NonNull
  public final TextView gameListRowRating;

  @NonNull
  public final ImageView gameListRowStars;

  @NonNull
  public final TextView gameListRowTime;

  private ListRowStraightBinding(@NonNull LinearLayout rootView,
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

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers can use LinearLayout
   * methods on the row without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowStraightBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached; the caller is responsible for adding getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowStraightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the layout params matched to the parent's
    // type. The add is left to the next step, which is skipped when attachToParent is false.
    View root = inflater.inflate(R.layout.list_row_straight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowStraightBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    // The lookups follow the alphabetical order of the id names, so when several views are missing
    // the error names the alphabetically first one. For example, game_list_row_cfg is reported
    // before game_list_row_time if both are absent.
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

      // Arguments go to the constructor in the order of its parameters. Swapping two of the same
      // type, such as two TextViews, would still compile but bind the wrong views.
      return new ListRowStraightBinding((LinearLayout) rootView, gameListRowActivity,
          gameListRowCfg, gameListRowChatImageView, gameListRowName, gameListRowPercent,
          gameListRowProfileImg, gameListRowProgress, gameListRowRating, gameListRowStars,
          gameListRowTime);
    }
    // getResourceName returns the full package:type/entry form, so for a missing time view the
    // message ends with id/game_list_row_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
