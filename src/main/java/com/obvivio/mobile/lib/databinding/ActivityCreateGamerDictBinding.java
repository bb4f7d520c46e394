/*
 * Binds the activity_create_gamer_dict layout using the same five view IDs and field names as the
 * activity_create_gamer binding, so code can read the same controls from either layout through
 * different binding types. inflate produces the tree, and bind finds the three MySpinner views,
 * the button and the toolbar in a fixed order, throwing on the first one missing. No state exists
 * beyond the root and these five final references.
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

public final class ActivityCreateGamerDictBinding implements ViewBinding {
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

  private ActivityCreateGamerDictBinding(@NonNull LinearLayout rootView,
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
    // Returns the LinearLayout that bind was given, which is the inflated layout root, never the
    // parent passed to inflate.
    return rootView;
  }

  @NonNull
  public static ActivityCreateGamerDictBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateGamerDictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the inflater returns the layout's own root even when parent
    // is given. The optional addView below then attaches it, and that call requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_create_gamer_dict, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateGamerDictBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Suppose the layout passed to bind shares some of these IDs but lacks
    // create_gamer_rating_spinner. The first two lookups succeed, the third breaks out with id set
    // to that spinner, and the toolbar and wordlist lookups are skipped.
    missingId: {
      id = R.id.create_gamer_board_spinner;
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

      return new ActivityCreateGamerDictBinding((LinearLayout) rootView, createGamerBoardSpinner,
          createGamerBtn, createGamerRatingSpinner, createGamerToolbar, createGamerWordlistSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A partial binding is never returned. The NullPointerException stops use of the layout at
    // bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
