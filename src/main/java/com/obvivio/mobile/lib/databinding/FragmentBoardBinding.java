/*
 * Binds the fragment_board layout, exposing its LinearLayout root and sixteen views inside it as
 * final typed fields: seven TextViews, two ImageViews, four AppCompatButtons, a ProgressBar, a
 * FrameLayout and a Toolbar. inflate builds the view tree and passes it to bind, which finds each
 * view by id in declaration order and only then calls the private constructor. A binding therefore
 * never holds a null view, and any missing id makes bind throw instead of returning.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;

public final class FragmentBoardBinding implements ViewBinding {
  /**
   * Reached through getRoot. bind sets it by casting the view it was given, so it is that same
   * view, not one of its children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView boardActivityLocalTextView;

  @NonNull
  public final TextView boardActivityOpponentTextView;

  @NonNull
  public final ImageView boardArrowLocalImageView;

  @NonNull
  public final ImageView boardArrowOpponentImageView;

  @NonNull
  public final AppCompatButton boardChatButton;

  @NonNull
  public final AppCompatButton boardCleanshuffleButton;

  @NonNull
  public final TextView boardHandleLocalTextView;

  @NonNull
  public final TextView boardHandleOpponentTextView;

  @NonNull
  public final ProgressBar boardProgressBar;

  @NonNull
  public final TextView boardScoreLocalTextView;

  @NonNull
  public final TextView boardScoreOpponentTextView;

  @NonNull
  public final AppCompatButton boardSwapButton;

  @NonNull
  public final TextView boardTilesLeftTextView;

  @NonNull
  public final AppCompatButton boardWordpassButton;

  /**
   * Declared as FrameLayout, so the view with id texture_view must be a FrameLayout or a subclass.
   * Any other type makes bind fail with ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final FrameLayout textureView;

  /**
   * This is the androidx.appcompat Toolbar. A platform android.widget.Toolbar under this id is not
   * a subclass of it and would fail the same way in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments come in field declaration order, which sorts by id name. Adding or removing a view
   * means changing this list, the fields and the call in bind together.
   */
  private FragmentBoardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView boardActivityLocalTextView,
      @NonNull TextView boardActivityOpponentTextView,
      @NonNull ImageView boardArrowLocalImageView,
      @NonNull ImageView boardArrowOpponentImageView, @NonNull AppCompatButton boardChatButton,
      @NonNull AppCompatButton boardCleanshuffleButton,
      @NonNull TextView boardHandleLocalTextView, @NonNull TextView boardHandleOpponentTextView,
      @NonNull ProgressBar boardProgressBar, @NonNull TextView boardScoreLocalTextView,
      @NonNull TextView boardScoreOpponentTextView, @NonNull AppCompatButton boardSwapButton,
      @NonNull TextView boardTilesLeftTextView, @NonNull AppCompatButton boardWordpassButton,
      @NonNull FrameLayout textureView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.boardActivityLocalTextView = boardActivityLocalTextView;
    this.boardActivityOpponentTextView = boardActivityOpponentTextView;
    this.boardArrowLocalImageView = boardArrowLocalImageView;
    this.boardArrowOpponentImageView = boardArrowOpponentImageView;
    this.boardChatButton = boardChatButton;
    this.boardCleanshuffleButton = boardCleanshuffleButton;
    this.boardHandleLocalTextView = boardHandleLocalTextView;
    this.boardHandleOpponentTextView = boardHandleOpponentTextView;
    this.boardProgressBar = boardProgressBar;
    this.boardScoreLocalTextView = boardScoreLocalTextView;
    this.boardScoreOpponentTextView = boardScoreOpponentTextView;
    this.boardSwapButton = boardSwapButton;
    this.boardTilesLeftTextView = boardTilesLeftTextView;
    this.boardWordpassButton = boardWordpassButton;
    this.textureView = textureView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBoardBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no parent to build its layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded; parent only supplies layout params here, and attaching is
    // done on the next lines.
    View root = inflater.inflate(R.layout.fragment_board, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true. This runs before bind, so the
      // root stays in parent even if bind then throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the first absent id is reported, because the lookups run one at a time and stop at the
   * first null, leaving later views unchecked.
   */
  @NonNull
  public static FragmentBoardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving this block through break skips the constructor call, and id keeps the value of the
    // lookup that came back null.
    missingId: {
      id = R.id.board_activity_local_text_view;
      // findChildViewById looks only below rootView, never at rootView itself, and returns null
      // when no descendant has the id.
      TextView boardActivityLocalTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardActivityLocalTextView == null) {
        break missingId;
      }

      id = R.id.board_activity_opponent_text_view;
      TextView boardActivityOpponentTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardActivityOpponentTextView == null) {
        break missingId;
      }

      id = R.id.board_arrow_local_image_view;
      ImageView boardArrowLocalImageView = ViewBindings.findChildViewById(rootView, id);
      if (boardArrowLocalImageView == null) {
        break missingId;
      }

      id = R.id.board_arrow_opponent_image_view;
      ImageView boardArrowOpponentImageView = ViewBindings.findChildViewById(rootView, id);
      if (boardArrowOpponentImageView == null) {
        break missingId;
      }

      id = R.id.board_chat_button;
      AppCompatButton boardChatButton = ViewBindings.findChildViewById(rootView, id);
      if (boardChatButton == null) {
        break missingId;
      }

      id = R.id.board_cleanshuffle_button;
      AppCompatButton boardCleanshuffleButton = ViewBindings.findChildViewById(rootView, id);
      if (boardCleanshuffleButton == null) {
        break missingId;
      }

      id = R.id.board_handle_local_text_view;
      TextView boardHandleLocalTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardHandleLocalTextView == null) {
        break missingId;
      }

      id = R.id.board_handle_opponent_text_view;
      TextView boardHandleOpponentTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardHandleOpponentTextView == null) {
        break missingId;
      }

      id = R.id.board_progress_bar;
      ProgressBar boardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (boardProgressBar == null) {
        break missingId;
      }

      id = R.id.board_score_local_text_view;
      TextView boardScoreLocalTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardScoreLocalTextView == null) {
        break missingId;
      }

      id = R.id.board_score_opponent_text_view;
      TextView boardScoreOpponentTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardScoreOpponentTextView == null) {
        break missingId;
      }

      id = R.id.board_swap_button;
      AppCompatButton boardSwapButton = ViewBindings.findChildViewById(rootView, id);
      if (boardSwapButton == null) {
        break missingId;
      }

      id = R.id.board_tiles_left_text_view;
      TextView boardTilesLeftTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardTilesLeftTextView == null) {
        break missingId;
      }

      id = R.id.board_wordpass_button;
      AppCompatButton boardWordpassButton = ViewBindings.findChildViewById(rootView, id);
      if (boardWordpassButton == null) {
        break missingId;
      }

      id = R.id.texture_view;
      FrameLayout textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All sixteen lookups have passed by here, but the cast still throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new FragmentBoardBinding((LinearLayout) rootView, boardActivityLocalTextView,
          boardActivityOpponentTextView, boardArrowLocalImageView, boardArrowOpponentImageView,
          boardChatButton, boardCleanshuffleButton, boardHandleLocalTextView,
          boardHandleOpponentTextView, boardProgressBar, boardScoreLocalTextView,
          boardScoreOpponentTextView, boardSwapButton, boardTilesLeftTextView,
          boardWordpassButton, textureView, toolbar);
    }
    // Example: if the first nine views are found but board_score_local_text_view is absent, id is
    // R.id.board_score_local_text_view and the last six lookups never run. The message then names
    // that id by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
