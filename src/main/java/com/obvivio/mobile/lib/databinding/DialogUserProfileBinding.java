/*
 * Binds the user profile dialog, holding sixteen child views under a LinearLayout root: thirteen
 * text views, two images and a pie chart from the charting library. inflate builds the tree, can
 * attach it to a parent, and always finishes in bind. bind resolves the children one by one in a
 * fixed order and keeps the ID of the current lookup. On the first absent child it jumps to an
 * error path that throws with that child's resource name. Only a fully resolved tree yields a
 * binding, and its final fields never change afterwards.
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
import com.github.mikephil.charting.charts.PieChart;

public final class DialogUserProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogUserProfileBingosTextView;

  @NonNull
  public final TextView dialogUserProfileDrawnTextView;

  @NonNull
  public final TextView dialogUserProfileDropedTextView;

  @NonNull
  public final TextView dialogUserProfileFromTextView;

  @NonNull
  public final TextView dialogUserProfileGamesTextView;

  @NonNull
  public final TextView dialogUserProfileGenderTextView;

  @NonNull
  public final ImageView dialogUserProfileImageView;

  @NonNull
  public final TextView dialogUserProfileLostTextView;

  /**
   * This is the one field typed from the charting library, so callers get a PieChart they can
   * configure directly without casting.
   */
  @NonNull
  public final PieChart dialogUserProfilePieChartImageView;

  @NonNull
  public final TextView dialogUserProfileRatingTextView;

  @NonNull
  public final ImageView dialogUserProfileStarsImageView;

  @NonNull
  public final TextView dialogUserProfileWonTextView;

  /**
   * These four list-row views are required just like the dialog views; a layout that lacks any of
   * them makes bind throw.
   */
  @NonNull
  public final TextView listRowProfileDrawn;

  @NonNull
  public final TextView listRowProfileDroped;

  @NonNull
  public final TextView listRowProfileLost;

  @NonNull
  public final TextView listRowProfileWon;

  /**
   * Only bind calls this private constructor, and it does so only after every lookup has returned
   * a view, so no field here is ever null.
   */
  private DialogUserProfileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogUserProfileBingosTextView,
      @NonNull TextView dialogUserProfileDrawnTextView,
      @NonNull TextView dialogUserProfileDropedTextView,
      @NonNull TextView dialogUserProfileFromTextView,
      @NonNull TextView dialogUserProfileGamesTextView,
      @NonNull TextView dialogUserProfileGenderTextView,
      @NonNull ImageView dialogUserProfileImageView,
      @NonNull TextView dialogUserProfileLostTextView,
      @NonNull PieChart dialogUserProfilePieChartImageView,
      @NonNull TextView dialogUserProfileRatingTextView,
      @NonNull ImageView dialogUserProfileStarsImageView,
      @NonNull TextView dialogUserProfileWonTextView, @NonNull TextView listRowProfileDrawn,
      @NonNull TextView listRowProfileDroped, @NonNull TextView listRowProfileLost,
      @NonNull TextView listRowProfileWon) {
    // Each field is assigned once and is final, so a binding reflects the views found at bind
    // time; a re-inflated tree needs a new binding.
    this.rootView = rootView;
    this.dialogUserProfileBingosTextView = dialogUserProfileBingosTextView;
    this.dialogUserProfileDrawnTextView = dialogUserProfileDrawnTextView;
    this.dialogUserProfileDropedTextView = dialogUserProfileDropedTextView;
    this.dialogUserProfileFromTextView = dialogUserProfileFromTextView;
    this.dialogUserProfileGamesTextView = dialogUserProfileGamesTextView;
    this.dialogUserProfileGenderTextView = dialogUserProfileGenderTextView;
    this.dialogUserProfileImageView = dialogUserProfileImageView;
    this.dialogUserProfileLostTextView = dialogUserProfileLostTextView;
    this.dialogUserProfilePieChartImageView = dialogUserProfilePieChartImageView;
    this.dialogUserProfileRatingTextView = dialogUserProfileRatingTextView;
    this.dialogUserProfileStarsImageView = dialogUserProfileStarsImageView;
    this.dialogUserProfileWonTextView = dialogUserProfileWonTextView;
    this.listRowProfileDrawn = listRowProfileDrawn;
    this.listRowProfileDroped = listRowProfileDroped;
    this.listRowProfileLost = listRowProfileLost;
    this.listRowProfileWon = listRowProfileWon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root that bind received, typed as LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static DialogUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout parameters; the explicit addView
    // then attaches the tree, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserProfileBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by name.
    int id;
    // The labeled block is the single exit for every failed lookup: each break skips the remaining
    // lookups and the return, leaving id at the failed lookup's ID.
    missingId: {
      // Order matters for the error message: if the games and won views are both absent, games is
      // checked fifth and won twelfth, so the exception names the games view.
      id = R.id.dialog_user_profile_bingos_text_view;
      TextView dialogUserProfileBingosTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileBingosTextView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_drawn_text_view;
      TextView dialogUserProfileDrawnTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileDrawnTextView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_droped_text_view;
      TextView dialogUserProfileDropedTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileDropedTextView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_from_text_view;
      TextView dialogUserProfileFromTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileFromTextView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_games_text_view;
      TextView dialogUserProfileGamesTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileGamesTextView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_gender_text_view;
      TextView dialogUserProfileGenderTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileGenderTextView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_image_view;
      ImageView dialogUserProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileImageView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_lost_text_view;
      TextView dialogUserProfileLostTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileLostTextView == null) {
        break missingId;
      }

      // If a view with this ID exists but is not a PieChart, the implicit cast from the generic
      // lookup fails with ClassCastException instead of taking the missing-view path.
      id = R.id.dialog_user_profile_pie_chart_image_view;
      PieChart dialogUserProfilePieChartImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfilePieChartImageView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_rating_text_view;
      TextView dialogUserProfileRatingTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileRatingTextView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_stars_image_view;
      ImageView dialogUserProfileStarsImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileStarsImageView == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_won_text_view;
      TextView dialogUserProfileWonTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfileWonTextView == null) {
        break missingId;
      }

      // From here the lookups switch to list-row IDs, which must also appear among the root's
      // descendants, since findChildViewById searches below the root.
      id = R.id.list_row_profile_drawn;
      TextView listRowProfileDrawn = ViewBindings.findChildViewById(rootView, id);
      if (listRowProfileDrawn == null) {
        break missingId;
      }

      id = R.id.list_row_profile_droped;
      TextView listRowProfileDroped = ViewBindings.findChildViewById(rootView, id);
      if (listRowProfileDroped == null) {
        break missingId;
      }

      id = R.id.list_row_profile_lost;
      TextView listRowProfileLost = ViewBindings.findChildViewById(rootView, id);
      if (listRowProfileLost == null) {
        break missingId;
      }

      id = R.id.list_row_profile_won;
      TextView listRowProfileWon = ViewBindings.findChildViewById(rootView, id);
      if (listRowProfileWon == null) {
        break missingId;
      }

      // The root is cast only here, after all sixteen lookups succeed, so a root of another type
      // throws ClassCastException instead of the missing-view error.
      return new DialogUserProfileBinding((LinearLayout) rootView, dialogUserProfileBingosTextView,
          dialogUserProfileDrawnTextView, dialogUserProfileDropedTextView,
          dialogUserProfileFromTextView, dialogUserProfileGamesTextView,
          dialogUserProfileGenderTextView, dialogUserProfileImageView,
          dialogUserProfileLostTextView, dialogUserProfilePieChartImageView,
          dialogUserProfileRatingTextView, dialogUserProfileStarsImageView,
          dialogUserProfileWonTextView, listRowProfileDrawn, listRowProfileDroped, listRowProfileLost,
          listRowProfileWon);
    }
    // getResourceName yields the package-qualified name of the failed ID, so the message shows the
    // layout's own ID rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
