/*
 * Binds the fragment_game_list layout, whose root is a DrawerLayout, to typed fields: an
 * EmptyRecyclerView, three AppCompatButtons, a LinearLayout, a NavigationView and a Toolbar. The
 * inflate overloads create the view tree and pass its root to bind, which resolves the seven child
 * ids in order and throws naming the first one missing. The drawerLayout field is not looked up by
 * id at all. bind takes it from the root itself, so drawerLayout and getRoot() return the same
 * object.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.EmptyRecyclerView;
import com.obvivio.mobile.lib.R;
import com.google.android.material.navigation.NavigationView;

public final class FragmentGameListBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Holds the same reference as rootView, set from the root cast in bind rather than from an id
   * lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final EmptyRecyclerView gameRecyclerView;

  @NonNull
  public final AppCompatButton listCommunityButton;

  @NonNull
  public final LinearLayout listEmptyLinearLayout;

  @NonNull
  public final AppCompatButton listFacebookButton;

  @NonNull
  public final AppCompatButton listNewGameButton;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Toolbar topToolbar;

  private FragmentGameListBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull EmptyRecyclerView gameRecyclerView,
      @NonNull AppCompatButton listCommunityButton,
      @NonNull LinearLayout listEmptyLinearLayout, @NonNull AppCompatButton listFacebookButton,
      @NonNull AppCompatButton listNewGameButton, @NonNull NavigationView navigationView,
      @NonNull Toolbar topToolbar) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.gameRecyclerView = gameRecyclerView;
    this.listCommunityButton = listCommunityButton;
    this.listEmptyLinearLayout = listEmptyLinearLayout;
    this.listFacebookButton = listFacebookButton;
    this.listNewGameButton = listNewGameButton;
    this.navigationView = navigationView;
    this.topToolbar = topToolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root; attaching is then done
    // by hand, and a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_game_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGameListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup breaks here with id still set to the failed id, which the code after
    // the block turns into the exception message.
    missingId: {
      // This cast runs before any lookup, so a root that is not a DrawerLayout fails with a
      // ClassCastException before any id is checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.game_recycler_view;
      EmptyRecyclerView gameRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (gameRecyclerView == null) {
        break missingId;
      }

      id = R.id.list_community_button;
      AppCompatButton listCommunityButton = ViewBindings.findChildViewById(rootView, id);
      if (listCommunityButton == null) {
        break missingId;
      }

      id = R.id.list_empty_linear_layout;
      LinearLayout listEmptyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (listEmptyLinearLayout == null) {
        break missingId;
      }

      id = R.id.list_facebook_button;
      AppCompatButton listFacebookButton = ViewBindings.findChildViewById(rootView, id);
      if (listFacebookButton == null) {
        break missingId;
      }

      id = R.id.list_new_game_button;
      AppCompatButton listNewGameButton = ViewBindings.findChildViewById(rootView, id);
      if (listNewGameButton == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.top_toolbar;
      Toolbar topToolbar = ViewBindings.findChildViewById(rootView, id);
      if (topToolbar == null) {
        break missingId;
      }

      // Casts the root again; this yields the same object as drawerLayout, so both constructor
      // arguments refer to one view.
      return new FragmentGameListBinding((DrawerLayout) rootView, drawerLayout, gameRecyclerView,
          listCommunityButton, listEmptyLinearLayout, listFacebookButton, listNewGameButton,
          navigationView, topToolbar);
    }
    // Only reached through a break; the resource name of the last assigned id identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
