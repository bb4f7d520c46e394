/*
 * Gives typed, non-null handles to the nine child views of the list_row_profile layout, so a
 * profile row can be filled without repeated id lookups. Both inflate overloads build the layout
 * and pass its root to bind. bind looks up each child by id and either returns a binding or
 * throws, naming the first id it could not find. A binding wraps exactly one view tree and never
 * changes after construction.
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

/**
 * Only bind creates instances, since the constructor is private, so an object exists only after
 * every lookup has succeeded.
 */
public final class ListRowProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gameListRowNameYou;

  @NonNull
  public final ImageView gameListRowProfileImg;

  /**
   * bind assigns the looked-up view to a PieChart local, so the layout view with this id must be
   * of that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final PieChart gameListRowProfilePieChart;

  @NonNull
  public final TextView gameListRowRatingYou;

  @NonNull
  public final ImageView gameListRowStarsYou;

  @NonNull
  public final TextView listRowProfileDrawn;

  @NonNull
  public final TextView listRowProfileDroped;

  @NonNull
  public final TextView listRowProfileLost;

  @NonNull
  public final TextView listRowProfileWon;

  private ListRowProfileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView gameListRowNameYou, @NonNull ImageView gameListRowProfileImg,
      @NonNull PieChart gameListRowProfilePieChart, @NonNull TextView gameListRowRatingYou,
      @NonNull ImageView gameListRowStarsYou, @NonNull TextView listRowProfileDrawn,
      @NonNull TextView listRowProfileDroped, @NonNull TextView listRowProfileLost,
      @NonNull TextView listRowProfileWon) {
    this.rootView = rootView;
    this.gameListRowNameYou = gameListRowNameYou;
    this.gameListRowProfileImg = gameListRowProfileImg;
    this.gameListRowProfilePieChart = gameListRowProfilePieChart;
    this.gameListRowRatingYou = gameListRowRatingYou;
    this.gameListRowStarsYou = gameListRowStarsYou;
    this.listRowProfileDrawn = listRowProfileDrawn;
    this.listRowProfileDroped = listRowProfileDroped;
    this.listRowProfileLost = listRowProfileLost;
    this.listRowProfileWon = listRowProfileWon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater builds no layout params for the root, so the root's layout_*
   * attributes are dropped; use the three-argument overload when the row goes into a ViewGroup.
   */
  @NonNull
  public static ListRowProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent to build layout params; the view is
    // added below, and only on request.
    View root = inflater.inflate(R.layout.list_row_profile, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so parent must be non-null in that case or this
      // call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    // Each step stores id before its lookup, so at a break id names the view that failed. For
    // example, if the first four views resolve but game_list_row_stars_you does not, id holds
    // R.id.game_list_row_stars_you and the last four views are never searched.
    missingId: {
      id = R.id.game_list_row_name_you;
      TextView gameListRowNameYou = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowNameYou == null) {
        break missingId;
      }

      id = R.id.game_list_row_profile_img;
      ImageView gameListRowProfileImg = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowProfileImg == null) {
        break missingId;
      }

      id = R.id.game_list_row_profile_pie_chart;
      PieChart gameListRowProfilePieChart = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowProfilePieChart == null) {
        break missingId;
      }

      id = R.id.game_list_row_rating_you;
      TextView gameListRowRatingYou = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowRatingYou == null) {
        break missingId;
      }

      id = R.id.game_list_row_stars_you;
      ImageView gameListRowStarsYou = ViewBindings.findChildViewById(rootView, id);
      if (gameListRowStarsYou == null) {
        break missingId;
      }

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

      // Reached only when all nine lookups return non-null; the cast also requires the root itself
      // to be a LinearLayout.
      return new ListRowProfileBinding((LinearLayout) rootView, gameListRowNameYou,
          gameListRowProfileImg, gameListRowProfilePieChart, gameListRowRatingYou,
          gameListRowStarsYou, listRowProfileDrawn, listRowProfileDroped, listRowProfileLost,
          listRowProfileWon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
