/*
 * Binds the fragment_register_match layout, rooted at a ScrollView, to three LinearLayout fields
 * and three TextView fields, each named after age, gender or location. The inflate overloads
 * produce the view tree and hand its root to bind. bind looks up the six ids in a fixed order and
 * throws on the first one missing, so a returned binding always has every field set.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class FragmentRegisterMatchBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout layoutAge;

  @NonNull
  public final LinearLayout layoutGender;

  @NonNull
  public final LinearLayout layoutLocation;

  @NonNull
  public final TextView selectAge;

  @NonNull
  public final TextView selectGender;

  @NonNull
  public final TextView selectLocation;

  private FragmentRegisterMatchBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout layoutAge, @NonNull LinearLayout layoutGender,
      @NonNull LinearLayout layoutLocation, @NonNull TextView selectAge,
      @NonNull TextView selectGender, @NonNull TextView selectLocation) {
    this.rootView = rootView;
    this.layoutAge = layoutAge;
    this.layoutGender = layoutGender;
    this.layoutLocation = layoutLocation;
    this.selectAge = selectAge;
    this.selectGender = selectGender;
    this.selectLocation = selectLocation;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterMatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. When attachToParent is true, the
    // root is added to it afterwards by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_register_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterMatchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three layout ids are checked before the three select ids. For example, if only
    // select_gender is missing, five lookups succeed, the break happens with id equal to
    // R.id.select_gender, and the message names that resource.
    missingId: {
      id = R.id.layout_age;
      LinearLayout layoutAge = ViewBindings.findChildViewById(rootView, id);
      if (layoutAge == null) {
        break missingId;
      }

      id = R.id.layout_gender;
      LinearLayout layoutGender = ViewBindings.findChildViewById(rootView, id);
      if (layoutGender == null) {
        break missingId;
      }

      id = R.id.layout_location;
      LinearLayout layoutLocation = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocation == null) {
        break missingId;
      }

      id = R.id.select_age;
      TextView selectAge = ViewBindings.findChildViewById(rootView, id);
      if (selectAge == null) {
        break missingId;
      }

      id = R.id.select_gender;
      TextView selectGender = ViewBindings.findChildViewById(rootView, id);
      if (selectGender == null) {
        break missingId;
      }

      id = R.id.select_location;
      TextView selectLocation = ViewBindings.findChildViewById(rootView, id);
      if (selectLocation == null) {
        break missingId;
      }

      // Reached only when all six views exist; the cast throws a ClassCastException if the root is
      // not a ScrollView.
      return new FragmentRegisterMatchBinding((ScrollView) rootView, layoutAge, layoutGender,
          layoutLocation, selectAge, selectGender, selectLocation);
    }
    // Only reached through a break; the resource name of the failed id is put into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
