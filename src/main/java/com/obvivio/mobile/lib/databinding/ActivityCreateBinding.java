/*
 * Gives code typed handles on the ten required views of the activity_create layout: one toolbar
 * plus three parallel groups, each made of an arrow ImageView, a graphic ImageView and a TextView.
 * inflate turns the layout into a view tree and delegates to bind, which checks every ID in field
 * order and either builds the binding or throws an exception naming the first absent view. The
 * binding holds only view references and no other state.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

/**
 * All eleven fields are final and non-null by contract, because the constructor is reachable only
 * from bind after every lookup has succeeded.
 */
public final class ActivityCreateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar createToolbar;

  @NonNull
  public final ImageView gameCreateDaterArrowIv;

  @NonNull
  public final ImageView gameCreateDaterGfxIv;

  @NonNull
  public final TextView gameCreateDaterTv;

  @NonNull
  public final ImageView gameCreateGamerArrowIv;

  @NonNull
  public final ImageView gameCreateGamerGfxIv;

  @NonNull
  public final TextView gameCreateGamerTv;

  @NonNull
  public final ImageView gameCreateVsArrowIv;

  @NonNull
  public final ImageView gameCreateVsGfxIv;

  @NonNull
  public final TextView gameCreateVsTv;

  private ActivityCreateBinding(@NonNull LinearLayout rootView, @NonNull Toolbar createToolbar,
      @NonNull ImageView gameCreateDaterArrowIv, @NonNull ImageView gameCreateDaterGfxIv,
      @NonNull TextView gameCreateDaterTv, @NonNull ImageView gameCreateGamerArrowIv,
      @NonNull ImageView gameCreateGamerGfxIv, @NonNull TextView gameCreateGamerTv,
      @NonNull ImageView gameCreateVsArrowIv, @NonNull ImageView gameCreateVsGfxIv,
      @NonNull TextView gameCreateVsTv) {
    this.rootView = rootView;
    this.createToolbar = createToolbar;
    this.gameCreateDaterArrowIv = gameCreateDaterArrowIv;
    this.gameCreateDaterGfxIv = gameCreateDaterGfxIv;
    this.gameCreateDaterTv = gameCreateDaterTv;
    this.gameCreateGamerArrowIv = gameCreateGamerArrowIv;
    this.gameCreateGamerGfxIv = gameCreateGamerGfxIv;
    this.gameCreateGamerTv = gameCreateGamerTv;
    this.gameCreateVsArrowIv = gameCreateVsArrowIv;
    this.gameCreateVsGfxIv = gameCreateVsGfxIv;
    this.gameCreateVsTv = gameCreateVsTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root gets no parent-derived layout
    // parameters and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_create, parent, false);
    if (attachToParent) {
      // Attachment happens here rather than inside LayoutInflater.inflate so that bind always
      // receives the layout's own root view, not the parent. Passing a null parent with
      // attachToParent true throws a NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ten lookups run in field order, and the first null breaks out with id left at that
    // lookup's ID. For example, a missing game_create_gamer_tv after six successful finds reports
    // game_create_gamer_tv and skips the three vs lookups.
    missingId: {
      id = R.id.create_toolbar;
      Toolbar createToolbar = ViewBindings.findChildViewById(rootView, id);
      if (createToolbar == null) {
        break missingId;
      }

      id = R.id.game_create_dater_arrow_iv;
      ImageView gameCreateDaterArrowIv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateDaterArrowIv == null) {
        break missingId;
      }

      id = R.id.game_create_dater_gfx_iv;
      ImageView gameCreateDaterGfxIv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateDaterGfxIv == null) {
        break missingId;
      }

      id = R.id.game_create_dater_tv;
      TextView gameCreateDaterTv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateDaterTv == null) {
        break missingId;
      }

      id = R.id.game_create_gamer_arrow_iv;
      ImageView gameCreateGamerArrowIv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateGamerArrowIv == null) {
        break missingId;
      }

      id = R.id.game_create_gamer_gfx_iv;
      ImageView gameCreateGamerGfxIv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateGamerGfxIv == null) {
        break missingId;
      }

      id = R.id.game_create_gamer_tv;
      TextView gameCreateGamerTv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateGamerTv == null) {
        break missingId;
      }

      id = R.id.game_create_vs_arrow_iv;
      ImageView gameCreateVsArrowIv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateVsArrowIv == null) {
        break missingId;
      }

      id = R.id.game_create_vs_gfx_iv;
      ImageView gameCreateVsGfxIv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateVsGfxIv == null) {
        break missingId;
      }

      id = R.id.game_create_vs_tv;
      TextView gameCreateVsTv = ViewBindings.findChildViewById(rootView, id);
      if (gameCreateVsTv == null) {
        break missingId;
      }

      return new ActivityCreateBinding((LinearLayout) rootView, createToolbar,
          gameCreateDaterArrowIv, gameCreateDaterGfxIv, gameCreateDaterTv, gameCreateGamerArrowIv,
          gameCreateGamerGfxIv, gameCreateGamerTv, gameCreateVsArrowIv, gameCreateVsGfxIv,
          gameCreateVsTv);
    }
    // This line is reached only through a break, so id is always the ID whose lookup returned
    // null. getResourceName turns it into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
