/*
 * Wraps the activity_create_gamer layout: inflate creates the views, and bind resolves five
 * required ones (three MySpinner views, a button and a toolbar) into final fields. The binding is
 * built only after every lookup returns non-null. Otherwise bind throws with the name of the first
 * missing ID, checked in the order board spinner, button, rating spinner, toolbar, wordlist
 * spinner.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.MySpinner;
import com.obvivio.mobile.lib.R;

public final class ActivityCreateGamerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MySpinner createGamerBoardSpinner;

  @NonNull
  public final AppCompatButton createGamerBtn;

  @NonNull
  public final MySpinner createGamerRatingSpinner;

  @NonNull
  public final Toolbar createGamerToolbar;

  @NonNull
  public final MySpinner createGamerWordlistSpinner;

  /**
   * Private so that instances come only from bind, which guarantees every argument has already
   * been found.
   */
  private ActivityCreateGamerBinding(@NonNull LinearLayout rootView,
      @NonNull MySpinner createGamerBoardSpinner, @NonNull AppCompatButton createGamerBtn,
      @NonNull MySpinner createGamerRatingSpinner, @NonNull Toolbar createGamerToolbar,
      @NonNull MySpinner createGamerWordlistSpinner) {
    this.rootView = rootView;
    this.createGamerBoardSpinner = createGamerBoardSpinner;
    this.createGamerBtn = createGamerBtn;
    this.createGamerRatingSpinner = createGamerRatingSpinner;
    this.createGamerToolbar = createGamerToolbar;
    this.createGamerWordlistSpinner = createGamerWordlistSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateGamerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place getRoot() in a view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateGamerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_create_gamer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateGamerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.create_gamer_board_spinner;
      // findChildViewById's generic result is cast to the declared MySpinner type, so a view with
      // this ID but of another class fails here with a ClassCastException.
      MySpinner createGamerBoardSpinner = ViewBindings.findChildViewById(rootView, id);
      if (createGamerBoardSpinner == null) {
        break missingId;
      }

      id = R.id.create_gamer_btn;
      AppCompatButton createGamerBtn = ViewBindings.findChildViewById(rootView, id);
      if (createGamerBtn == null) {
        break missingId;
      }

      id = R.id.create_gamer_rating_spinner;
      MySpinner createGamerRatingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (createGamerRatingSpinner == null) {
        break missingId;
      }

      id = R.id.create_gamer_toolbar;
      Toolbar createGamerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (createGamerToolbar == null) {
        break missingId;
      }

      id = R.id.create_gamer_wordlist_spinner;
      MySpinner createGamerWordlistSpinner = ViewBindings.findChildViewById(rootView, id);
      if (createGamerWordlistSpinner == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only at this point, so a root of another type passes all
      // five lookups and then throws ClassCastException.
      return new ActivityCreateGamerBinding((LinearLayout) rootView, createGamerBoardSpinner,
          createGamerBtn, createGamerRatingSpinner, createGamerToolbar, createGamerWordlistSpinner);
    }
    // getResourceName resolves the int ID into its resource name. This runs only on the break
    // path, so successful binds never touch Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
