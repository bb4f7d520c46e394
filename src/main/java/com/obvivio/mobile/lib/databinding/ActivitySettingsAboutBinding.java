/*
 * Gives typed access to R.layout.activity_settings_about: inflate loads the layout without
 * attaching it and passes the root to bind, which fetches the two text views by id and builds the
 * binding only when both exist, throwing with the first missing view's resource name otherwise.
 * getRoot hands back the same LinearLayout root that bind received, so the caller sets it as
 * content or adds it to a parent itself.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

/**
 * Holds typed references to the two text views of R.layout.activity_settings_about. All fields
 * are non-null once bind returns.
 */
public final class ActivitySettingsAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingsAboutAuthors;

  @NonNull
  public final TextView settingsAboutTestContrib;

  private ActivitySettingsAboutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingsAboutAuthors, @NonNull TextView settingsAboutTestContrib) {
    this.rootView = rootView;
    this.settingsAboutAuthors = settingsAboutAuthors;
    this.settingsAboutTestContrib = settingsAboutTestContrib;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams and the view
    // comes back detached until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so bind always sees the layout's own root.
    // A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_settings_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsAboutBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      // Checked in this order; only the first missing id is named in the exception.
      id = R.id.settings_about_authors;
      // ViewBindings.findChildViewById searches the views under rootView; null means no such child
      // carries this id.
      TextView settingsAboutAuthors = ViewBindings.findChildViewById(rootView, id);
      if (settingsAboutAuthors == null) {
        break missingId;
      }

      id = R.id.settings_about_test_contrib;
      TextView settingsAboutTestContrib = ViewBindings.findChildViewById(rootView, id);
      if (settingsAboutTestContrib == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ActivitySettingsAboutBinding((LinearLayout) rootView, settingsAboutAuthors,
          settingsAboutTestContrib);
    }
    // Turns the id left by the break into its resource name, of the form package:id/entry, e.g.
    // ending in id/settings_about_test_contrib when only the second lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
