/*
 * Gives typed access to the views of the activity_create_vs layout: a toolbar, a list, an edit
 * text, a button, a progress bar and several text, image and layout views. Callers either use one
 * of the inflate overloads or hand an already inflated root to bind, and both paths end in bind.
 * bind looks up each required id in a fixed order and throws at the first one it cannot find, so a
 * binding object exists only when every view was found. The result holds the root and each view as
 * final fields for the caller to read.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.EmptyRecyclerView;
import com.obvivio.mobile.lib.R;

/**
 * Immutable holder: every field is final and set once by the private constructor, which only bind
 * reaches.
 */
public final class ActivityCreateVsBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to LinearLayout; kept private and exposed only through getRoot,
   * as ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is non-null by construction, because bind throws before calling the
   * constructor if any id lookup returns null.
   */
  @NonNull
  public final LinearLayout createVsFriendEmptyLinearLayout;

  @NonNull
  public final ProgressBar createVsFriendEmptyProgressBar;

  @NonNull
  public final TextView createVsFriendEmptyTextView;

  /**
   * Typed as the app's own EmptyRecyclerView, so the view under create_vs_friend_recycler_view
   * must be that class or a subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final EmptyRecyclerView createVsFriendRecyclerView;

  @NonNull
  public final ImageView createVsSearchAddArrowImageView;

  @NonNull
  public final LinearLayout createVsSearchAddLinearLayout;

  @NonNull
  public final TextView createVsSearchAddTextView;

  @NonNull
  public final ImageView createVsSearchArrowImageView;

  @NonNull
  public final AppCompatButton createVsSearchButton;

  @NonNull
  public final TextView createVsSearchDescTextView;

  @NonNull
  public final EditText createVsSearchEditText;

  @NonNull
  public final LinearLayout createVsSearchLinearLayout;

  @NonNull
  public final TextView createVsSearchNameTextView;

  @NonNull
  public final ImageView createVsSearchProfileImageView;

  @NonNull
  public final TextView createVsSearchRatingTextView;

  @NonNull
  public final ImageView createVsSearchStarsImageView;

  @NonNull
  public final LinearLayout createVsSearchUserLinearLayout;

  @NonNull
  public final Toolbar createVsToolbar;

  /**
   * Private so that instances come only from bind. The parameter order must match the argument
   * order in bind's constructor call, and several parameters share a type, such as five TextViews
   * and four ImageViews, so a swapped pair would still compile.
   */
  private ActivityCreateVsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout createVsFriendEmptyLinearLayout,
      @NonNull ProgressBar createVsFriendEmptyProgressBar,
      @NonNull TextView createVsFriendEmptyTextView,
      @NonNull EmptyRecyclerView createVsFriendRecyclerView,
      @NonNull ImageView createVsSearchAddArrowImageView,
      @NonNull LinearLayout createVsSearchAddLinearLayout,
      @NonNull TextView createVsSearchAddTextView, @NonNull ImageView createVsSearchArrowImageView,
      @NonNull AppCompatButton createVsSearchButton, @NonNull TextView createVsSearchDescTextView,
      @NonNull EditText createVsSearchEditText,
      @NonNull LinearLayout createVsSearchLinearLayout,
      @NonNull TextView createVsSearchNameTextView,
      @NonNull ImageView createVsSearchProfileImageView,
      @NonNull TextView createVsSearchRatingTextView,
      @NonNull ImageView createVsSearchStarsImageView,
      @NonNull LinearLayout createVsSearchUserLinearLayout, @NonNull Toolbar createVsToolbar) {
    this.rootView = rootView;
    this.createVsFriendEmptyLinearLayout = createVsFriendEmptyLinearLayout;
    this.createVsFriendEmptyProgressBar = createVsFriendEmptyProgressBar;
    this.createVsFriendEmptyTextView = createVsFriendEmptyTextView;
    this.createVsFriendRecyclerView = createVsFriendRecyclerView;
    this.createVsSearchAddArrowImageView = createVsSearchAddArrowImageView;
    this.createVsSearchAddLinearLayout = createVsSearchAddLinearLayout;
    this.createVsSearchAddTextView = createVsSearchAddTextView;
    this.createVsSearchArrowImageView = createVsSearchArrowImageView;
    this.createVsSearchButton = createVsSearchButton;
    this.createVsSearchDescTextView = createVsSearchDescTextView;
    this.createVsSearchEditText = createVsSearchEditText;
    this.createVsSearchLinearLayout = createVsSearchLinearLayout;
    this.createVsSearchNameTextView = createVsSearchNameTextView;
    this.createVsSearchProfileImageView = createVsSearchProfileImageView;
    this.createVsSearchRatingTextView = createVsSearchRatingTextView;
    this.createVsSearchStarsImageView = createVsSearchStarsImageView;
    this.createVsSearchUserLinearLayout = createVsSearchUserLinearLayout;
    this.createVsToolbar = createVsToolbar;
  }

  /**
   * Returns the same LinearLayout that bind received, so attaching it to a window or parent shows
   * exactly the views these fields point to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root gets no layout params from a parent and is not attached, so
   * the caller must attach it, for example via getRoot.
   */
  @NonNull
  public static ActivityCreateVsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateVsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // fixed to false here and done by hand below, so the root is added at most once.
    View root = inflater.inflate(R.layout.activity_create_vs, parent, false);
    // A true attachToParent with a null parent reaches parent.addView and throws a
    // NullPointerException, so callers must pair true with a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing-id failure still leaves the root added to the
    // parent.
    return bind(root);
  }

  /**
   * Works on any hierarchy already inflated from this layout. Lookups run against the views under
   * rootView, and rootView itself must be a LinearLayout.
   */
  @NonNull
  public static ActivityCreateVsBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    // The labeled block lets each failed lookup jump straight to the shared error path with a
    // single break, instead of repeating the throw for every view.
    missingId: {
      // Lookups run in this fixed order, so if several ids are absent only the first one here is
      // reported. For example, with both the progress bar and the toolbar missing, the error names
      // the progress bar id.
      id = R.id.create_vs_friend_empty_linear_layout;
      // The target type is inferred from the variable, so a view of the wrong class under this id
      // ends in a ClassCastException here rather than in a null.
      LinearLayout createVsFriendEmptyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (createVsFriendEmptyLinearLayout == null) {
        break missingId;
      }

      id = R.id.create_vs_friend_empty_progress_bar;
      ProgressBar createVsFriendEmptyProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (createVsFriendEmptyProgressBar == null) {
        break missingId;
      }

      id = R.id.create_vs_friend_empty_text_view;
      TextView createVsFriendEmptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (createVsFriendEmptyTextView == null) {
        break missingId;
      }

      id = R.id.create_vs_friend_recycler_view;
      EmptyRecyclerView createVsFriendRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (createVsFriendRecyclerView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_add_arrow_image_view;
      ImageView createVsSearchAddArrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchAddArrowImageView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_add_linear_layout;
      LinearLayout createVsSearchAddLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchAddLinearLayout == null) {
        break missingId;
      }

      id = R.id.create_vs_search_add_text_view;
      TextView createVsSearchAddTextView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchAddTextView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_arrow_image_view;
      ImageView createVsSearchArrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchArrowImageView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_button;
      AppCompatButton createVsSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchButton == null) {
        break missingId;
      }

      id = R.id.create_vs_search_desc_text_view;
      TextView createVsSearchDescTextView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchDescTextView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_edit_text;
      EditText createVsSearchEditText = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchEditText == null) {
        break missingId;
      }

      id = R.id.create_vs_search_linear_layout;
      LinearLayout createVsSearchLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchLinearLayout == null) {
        break missingId;
      }

      id = R.id.create_vs_search_name_text_view;
      TextView createVsSearchNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchNameTextView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_profile_image_view;
      ImageView createVsSearchProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchProfileImageView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_rating_text_view;
      TextView createVsSearchRatingTextView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchRatingTextView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_stars_image_view;
      ImageView createVsSearchStarsImageView = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchStarsImageView == null) {
        break missingId;
      }

      id = R.id.create_vs_search_user_linear_layout;
      LinearLayout createVsSearchUserLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (createVsSearchUserLinearLayout == null) {
        break missingId;
      }

      // Last required view; reaching the return below means all eighteen lookups succeeded.
      id = R.id.create_vs_toolbar;
      Toolbar createVsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (createVsToolbar == null) {
        break missingId;
      }

      // The root is only checked here: a root of any other class makes bind throw
      // ClassCastException even after every child was found.
      return new ActivityCreateVsBinding((LinearLayout) rootView, createVsFriendEmptyLinearLayout,
          createVsFriendEmptyProgressBar, createVsFriendEmptyTextView, createVsFriendRecyclerView,
          createVsSearchAddArrowImageView, createVsSearchAddLinearLayout, createVsSearchAddTextView,
          createVsSearchArrowImageView, createVsSearchButton, createVsSearchDescTextView,
          createVsSearchEditText, createVsSearchLinearLayout, createVsSearchNameTextView,
          createVsSearchProfileImageView, createVsSearchRatingTextView, createVsSearchStarsImageView,
          createVsSearchUserLinearLayout, createVsToolbar);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name in
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null lets every field and the return type be declared
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
