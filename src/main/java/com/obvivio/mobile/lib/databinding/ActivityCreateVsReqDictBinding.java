/*
 * Gives typed access to the views of the activity_create_vs_req_dict layout. It looks up the same
 * eight ids, with the same types and field names, as ActivityCreateVsReqBinding; the only
 * difference in code is the layout that inflate reads. Because the ids are shared, that layout
 * must define every one of them with the matching view class, or bind throws. As in the other
 * bindings, inflate feeds its root into bind, which either returns a fully populated binding or
 * throws on the first absent id.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.MySpinner;
import com.obvivio.mobile.lib.R;

/**
 * All fields are final and non-null, assigned once in the private constructor.
 */
public final class ActivityCreateVsReqDictBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A view of another class under create_vs_req_board_spinner makes bind throw ClassCastException
   * rather than store a mismatched reference.
   */
  @NonNull
  public final MySpinner createVsReqBoardSpinner;

  @NonNull
  public final AppCompatButton createVsReqButton;

  @NonNull
  public final TextView createVsReqNameTextView;

  @NonNull
  public final ImageView createVsReqProfileImageView;

  @NonNull
  public final TextView createVsReqRatingTextView;

  @NonNull
  public final ImageView createVsReqStarsImageView;

  @NonNull
  public final Toolbar createVsReqToolbar;

  @NonNull
  public final MySpinner createVsReqWordlistSpinner;

  /**
   * Reachable only from bind. Parameters follow the field order, which is also the lookup order in
   * bind.
   */
  private ActivityCreateVsReqDictBinding(@NonNull LinearLayout rootView,
      @NonNull MySpinner createVsReqBoardSpinner, @NonNull AppCompatButton createVsReqButton,
      @NonNull TextView createVsReqNameTextView, @NonNull ImageView createVsReqProfileImageView,
      @NonNull TextView createVsReqRatingTextView, @NonNull ImageView createVsReqStarsImageView,
      @NonNull Toolbar createVsReqToolbar, @NonNull MySpinner createVsReqWordlistSpinner) {
    this.rootView = rootView;
    this.createVsReqBoardSpinner = createVsReqBoardSpinner;
    this.createVsReqButton = createVsReqButton;
    this.createVsReqNameTextView = createVsReqNameTextView;
    this.createVsReqProfileImageView = createVsReqProfileImageView;
    this.createVsReqRatingTextView = createVsReqRatingTextView;
    this.createVsReqStarsImageView = createVsReqStarsImageView;
    this.createVsReqToolbar = createVsReqToolbar;
    this.createVsReqWordlistSpinner = createVsReqWordlistSpinner;
  }

  /**
   * Returns the LinearLayout passed to bind, the one view not looked up by id.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateVsReqDictBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root keeps no parent layout params and is left unattached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateVsReqDictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Reads activity_create_vs_req_dict, not activity_create_vs_req. The parent only supplies
    // layout params here, since attachToRoot is false.
    View root = inflater.inflate(R.layout.activity_create_vs_req_dict, parent, false);
    // A true flag with a null parent throws at addView before any lookup is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateVsReqDictBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    // Single exit for failures: any break skips the return and falls through to the throw with id
    // set.
    missingId: {
      id = R.id.create_vs_req_board_spinner;
      MySpinner createVsReqBoardSpinner = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqBoardSpinner == null) {
        break missingId;
      }

      id = R.id.create_vs_req_button;
      AppCompatButton createVsReqButton = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqButton == null) {
        break missingId;
      }

      id = R.id.create_vs_req_name_text_view;
      TextView createVsReqNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqNameTextView == null) {
        break missingId;
      }

      id = R.id.create_vs_req_profile_image_view;
      ImageView createVsReqProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqProfileImageView == null) {
        break missingId;
      }

      id = R.id.create_vs_req_rating_text_view;
      TextView createVsReqRatingTextView = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqRatingTextView == null) {
        break missingId;
      }

      id = R.id.create_vs_req_stars_image_view;
      ImageView createVsReqStarsImageView = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqStarsImageView == null) {
        break missingId;
      }

      id = R.id.create_vs_req_toolbar;
      Toolbar createVsReqToolbar = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqToolbar == null) {
        break missingId;
      }

      // Final lookup; once this passes, all eight views are resolved.
      id = R.id.create_vs_req_wordlist_spinner;
      MySpinner createVsReqWordlistSpinner = ViewBindings.findChildViewById(rootView, id);
      if (createVsReqWordlistSpinner == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even after every child lookup
      // succeeded.
      return new ActivityCreateVsReqDictBinding((LinearLayout) rootView, createVsReqBoardSpinner,
          createVsReqButton, createVsReqNameTextView, createVsReqProfileImageView,
          createVsReqRatingTextView, createVsReqStarsImageView, createVsReqToolbar,
          createVsReqWordlistSpinner);
    }
    // Turns the failing numeric id into its resource name for the message, for example an entry
    // ending in create_vs_req_wordlist_spinner when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
