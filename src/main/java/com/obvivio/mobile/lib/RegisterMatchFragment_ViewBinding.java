/*
 * Binds RegisterMatchFragment with ButterKnife. The gender, age and location layouts each serve as
 * both a field and a click target. Each is found once, cast to LinearLayout, kept in a private
 * field, and given a DebouncingOnClickListener that calls editGender, editAge or editLocation on
 * the fragment. The constructor then binds three TextViews and copies six strings. unbind nulls
 * the six view fields and uses the stored views to remove the three click listeners.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterMatchFragment_ViewBinding implements Unbinder {
  private RegisterMatchFragment target;

  /**
   * These three views are kept only so unbind can remove their listeners, because the fragment's
   * layout fields are nulled first.
   */
  private View genderView;

  private View ageView;

  private View locationView;

  /**
   * target is final because the anonymous click listeners capture it.
   */
  public RegisterMatchFragment_ViewBinding(final RegisterMatchFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView comes first, not findRequiredViewAsType, because the same view is needed as
    // the click source and then cast for the LinearLayout field.
    view = Utils.findRequiredView(source, R.id.layout_gender, "field 'genderLayout' and method 'editGender'");
    target.genderLayout = Utils.castView(view, R.id.layout_gender, "field 'genderLayout'", LinearLayout.class);
    genderView = view;
    // DebouncingOnClickListener routes the click to doClick and drops a rapid repeat tap, so the
    // fragment's edit method is not run twice for one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editGender();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_age, "field 'ageLayout' and method 'editAge'");
    target.ageLayout = Utils.castView(view, R.id.layout_age, "field 'ageLayout'", LinearLayout.class);
    ageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editAge();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_location, "field 'locationLayout' and method 'editLocation'");
    target.locationLayout = Utils.castView(view, R.id.layout_location, "field 'locationLayout'", LinearLayout.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editLocation();
      }
    });
    target.genderSelect = Utils.findRequiredViewAsType(source, R.id.select_gender, "field 'genderSelect'", TextView.class);
    target.ageSelect = Utils.findRequiredViewAsType(source, R.id.select_age, "field 'ageSelect'", TextView.class);
    target.locationSelect = Utils.findRequiredViewAsType(source, R.id.select_location, "field 'locationSelect'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.yobText = res.getString(R.string.register_match_yob_title);
    target.locationText = res.getString(R.string.register_match_location_title);
    target.genderText = res.getString(R.string.register_match_gender_title);
    // genderLocationText receives the location select string, and genderYobText receives the
    // year-of-birth select string.
    target.genderSelText = res.getString(R.string.register_match_gender_select);
    target.genderLocationText = res.getString(R.string.register_match_location_select);
    target.genderYobText = res.getString(R.string.register_match_yob_select);
  }

  @Override
  public void unbind() {
    RegisterMatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // target's fields are cleared through the local copy, because this.target was already set to
    // null.
    target.genderLayout = null;
    target.ageLayout = null;
    target.locationLayout = null;
    target.genderSelect = null;
    target.ageSelect = null;
    target.locationSelect = null;

    // The listeners are removed through the stored views, since the fragment's matching fields
    // were nulled above.
    genderView.setOnClickListener(null);
    genderView = null;
    ageView.setOnClickListener(null);
    ageView = null;
    locationView.setOnClickListener(null);
    locationView = null;
  }
}
