/*
 * Binds the activity_create_dater layout to four typed fields, a button, two MySpinner views and a
 * toolbar, kept beside the LinearLayout root. inflate builds the tree and calls bind. bind can
 * also wrap a root inflated elsewhere, provided that root is a LinearLayout holding all four IDs.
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

public final class ActivityCreateDaterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton createDaterBtn;

  @NonNull
  public final MySpinner createDaterCountiesSpinner;

  @NonNull
  public final MySpinner createDaterGenderSpinner;

  @NonNull
  public final Toolbar createDaterToolbar;

  private ActivityCreateDaterBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton createDaterBtn, @NonNull MySpinner createDaterCountiesSpinner,
      @NonNull MySpinner createDaterGenderSpinner, @NonNull Toolbar createDaterToolbar) {
    this.rootView = rootView;
    this.createDaterBtn = createDaterBtn;
    this.createDaterCountiesSpinner = createDaterCountiesSpinner;
    this.createDaterGenderSpinner = createDaterGenderSpinner;
    this.createDaterToolbar = createDaterToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateDaterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateDaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root layout parameters suited to that
    // parent. The separate addView then attaches it only on request.
    View root = inflater.inflate(R.layout.activity_create_dater, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateDaterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each ID is stored in id before its lookup, so the shared error path below knows which view
    // was absent. If the button is present but create_dater_counties_spinner is missing, the block
    // exits on the second check, and the gender spinner and toolbar are never searched.
    missingId: {
      id = R.id.create_dater_btn;
      AppCompatButton createDaterBtn = ViewBindings.findChildViewById(rootView, id);
      if (createDaterBtn == null) {
        break missingId;
      }

      id = R.id.create_dater_counties_spinner;
      MySpinner createDaterCountiesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (createDaterCountiesSpinner == null) {
        break missingId;
      }

      id = R.id.create_dater_gender_spinner;
      MySpinner createDaterGenderSpinner = ViewBindings.findChildViewById(rootView, id);
      if (createDaterGenderSpinner == null) {
        break missingId;
      }

      id = R.id.create_dater_toolbar;
      Toolbar createDaterToolbar = ViewBindings.findChildViewById(rootView, id);
      if (createDaterToolbar == null) {
        break missingId;
      }

      return new ActivityCreateDaterBinding((LinearLayout) rootView, createDaterBtn,
          createDaterCountiesSpinner, createDaterGenderSpinner, createDaterToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name. A layout
    // that lacks one of the four IDs therefore fails at bind time instead of leaving a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
