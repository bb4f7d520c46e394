/*
 * Holds typed references to the views of the list_row_top_you layout, whose root is a
 * LinearLayout. inflate builds the view tree and passes its root to bind, which finds the ten
 * child views by id and hands them to the private constructor. A binding exists only once every
 * view has been found: if any lookup fails, bind throws NullPointerException instead of returning
 * a partial object. The fields are final and set once, so they stay valid for the life of the
 * binding.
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

public final class ListRowTopYouBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the passed view to LinearLayout, so a root of
   * any other type throws ClassCastException.
   */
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
   * findChildViewById is generic, so a view of another type under this id fails with
   * ClassCastException when bind assigns it.
   */
  @NonNull
  public final LinearLayout gameListRowProgress;

  @NonNull
  public final TextView gameListRowRating;

  @NonNull
  public final ImageView gameListRowStars;

  @NonNull
  public final TextView gameListRowTime;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null.
   */
  private ListRowTopYouBinding(@NonNull LinearLayout rootView,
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
  public static ListRowTopYouBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root layout params are not applied, and the row is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowTopYouBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so inflate returns the row root rather than the parent,
    // which bind needs; parent only supplies layout params.
    View root = inflater.inflate(R.layout.list_row_top_you, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowTopYouBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks out with id still holding the id that failed, and success returns
    // from inside, so the code after the block runs only on failure.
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

      // Arguments follow the constructor's order; several share a type, so swapping two would
      // compile yet bind the wrong views.
      return new ListRowTopYouBinding((LinearLayout) rootView, gameListRowActivity, gameListRowCfg,
          gameListRowChatImageView, gameListRowName, gameListRowPercent, gameListRowProfileImg,
          gameListRowProgress, gameListRowRating, gameListRowStars, gameListRowTime);
    }
    // getResourceName gives the full package:type/entry name, so a missing time view is reported
    // as its game_list_row_time entry rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
