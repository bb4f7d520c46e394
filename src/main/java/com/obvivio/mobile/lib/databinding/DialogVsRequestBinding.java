/*
 * Gives typed access to the LinearLayout root of the dialog_vs_request layout and seven views
 * inside it. Both inflate overloads end in bind, which is the only caller of the private
 * constructor, so every instance holds a root and seven views that were all found beneath it. The
 * fields are final and set once, so a binding stays tied to the single view tree it was built
 * from.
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

public final class DialogVsRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogVsRequestBoardTextView;

  @NonNull
  public final TextView dialogVsRequestDictTextView;

  @NonNull
  public final TextView dialogVsRequestFromTextView;

  @NonNull
  public final TextView dialogVsRequestNameTextView;

  @NonNull
  public final ImageView dialogVsRequestProfileImageView;

  @NonNull
  public final TextView dialogVsRequestRatingTextView;

  @NonNull
  public final ImageView dialogVsRequestStarsImageView;

  private DialogVsRequestBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogVsRequestBoardTextView, @NonNull TextView dialogVsRequestDictTextView,
      @NonNull TextView dialogVsRequestFromTextView, @NonNull TextView dialogVsRequestNameTextView,
      @NonNull ImageView dialogVsRequestProfileImageView,
      @NonNull TextView dialogVsRequestRatingTextView,
      @NonNull ImageView dialogVsRequestStarsImageView) {
    this.rootView = rootView;
    this.dialogVsRequestBoardTextView = dialogVsRequestBoardTextView;
    this.dialogVsRequestDictTextView = dialogVsRequestDictTextView;
    this.dialogVsRequestFromTextView = dialogVsRequestFromTextView;
    this.dialogVsRequestNameTextView = dialogVsRequestNameTextView;
    this.dialogVsRequestProfileImageView = dialogVsRequestProfileImageView;
    this.dialogVsRequestRatingTextView = dialogVsRequestRatingTextView;
    this.dialogVsRequestStarsImageView = dialogVsRequestStarsImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVsRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVsRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. parent is still passed so the root's layout params
    // are built for that container, and attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.dialog_vs_request, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so parent must then be non-null or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the seven ids in a fixed order and stops at the first one with no matching view, so
   * when several are absent only the earliest is reported.
   */
  @NonNull
  public static DialogVsRequestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this labeled block skips the return and goes to the error path, with id
    // still set to the lookup that failed.
    missingId: {
      id = R.id.dialog_vs_request_board_text_view;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when none has this id.
      TextView dialogVsRequestBoardTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsRequestBoardTextView == null) {
        break missingId;
      }

      id = R.id.dialog_vs_request_dict_text_view;
      TextView dialogVsRequestDictTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsRequestDictTextView == null) {
        break missingId;
      }

      id = R.id.dialog_vs_request_from_text_view;
      TextView dialogVsRequestFromTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsRequestFromTextView == null) {
        break missingId;
      }

      id = R.id.dialog_vs_request_name_text_view;
      TextView dialogVsRequestNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsRequestNameTextView == null) {
        break missingId;
      }

      id = R.id.dialog_vs_request_profile_image_view;
      ImageView dialogVsRequestProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsRequestProfileImageView == null) {
        break missingId;
      }

      id = R.id.dialog_vs_request_rating_text_view;
      TextView dialogVsRequestRatingTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsRequestRatingTextView == null) {
        break missingId;
      }

      id = R.id.dialog_vs_request_stars_image_view;
      ImageView dialogVsRequestStarsImageView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsRequestStarsImageView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here even though every child was found.
      return new DialogVsRequestBinding((LinearLayout) rootView, dialogVsRequestBoardTextView,
          dialogVsRequestDictTextView, dialogVsRequestFromTextView, dialogVsRequestNameTextView,
          dialogVsRequestProfileImageView, dialogVsRequestRatingTextView,
          dialogVsRequestStarsImageView);
    }
    // Example: if the board, dict and from views are present but the name view is not, id is still
    // R.id.dialog_vs_request_name_text_view. The message then ends with its full resource name, of
    // the form package:id/dialog_vs_request_name_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
