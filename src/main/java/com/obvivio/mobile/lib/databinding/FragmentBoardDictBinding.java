/*
 * Gives typed access to the child views of the fragment_board_dict layout, whose root is a
 * LinearLayout: text views, two image views, four AppCompatButtons, a ProgressBar, a FrameLayout
 * and a Toolbar. Callers either inflate the layout through one of the two inflate overloads or
 * hand an already inflated root to bind. Both paths end in bind, which looks up all eighteen child
 * views by id and only then calls the private constructor. Every public field is therefore final
 * and non-null, so later code can use it without further lookups or null checks. A layout lacking
 * any of these ids makes bind throw instead of returning a partly filled object.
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

public final class FragmentBoardDictBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the very view object that was passed to
   * bind, cast to LinearLayout.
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
  public final TextView boardWordlistAbbrevTextView;

  @NonNull
  public final TextView boardWordlistTextView;

  @NonNull
  public final AppCompatButton boardWordpassButton;

  /**
   * Typed as FrameLayout, so bind fails with a ClassCastException, not the missing-view exception,
   * if the view carrying this id is of another class.
   */
  @NonNull
  public final FrameLayout textureView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that bind is the only way to build an instance, which guarantees each field passed
   * bind's null check first.
   */
  private FragmentBoardDictBinding(@NonNull LinearLayout rootView,
      @NonNull TextView boardActivityLocalTextView, @NonNull TextView boardActivityOpponentTextView,
      @NonNull ImageView boardArrowLocalImageView, @NonNull ImageView boardArrowOpponentImageView,
      @NonNull AppCompatButton boardChatButton,
      @NonNull AppCompatButton boardCleanshuffleButton, @NonNull TextView boardHandleLocalTextView,
      @NonNull TextView boardHandleOpponentTextView, @NonNull ProgressBar boardProgressBar,
      @NonNull TextView boardScoreLocalTextView, @NonNull TextView boardScoreOpponentTextView,
      @NonNull AppCompatButton boardSwapButton, @NonNull TextView boardTilesLeftTextView,
      @NonNull TextView boardWordlistAbbrevTextView, @NonNull TextView boardWordlistTextView,
      @NonNull AppCompatButton boardWordpassButton, @NonNull FrameLayout textureView,
      @NonNull Toolbar toolbar) {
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
    this.boardWordlistAbbrevTextView = boardWordlistAbbrevTextView;
    this.boardWordlistTextView = boardWordlistTextView;
    this.boardWordpassButton = boardWordpassButton;
    this.textureView = textureView;
    this.toolbar = toolbar;
  }

  /**
   * Returns the stored root reference, the same object bind received, so views reached through the
   * fields are descendants of it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflated root is neither attached nor given layout params from a parent, so
   * the caller must add it to a container itself.
   */
  @NonNull
  public static FragmentBoardDictBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBoardDictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout's own root rather than
    // the parent; passing the parent still lets the inflater build layout params that fit it. When
    // attachToParent is true the root is then added by hand. A null parent with attachToParent
    // true fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_board_dict, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBoardDictBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw below, while id still holds the id that failed. For example, if
    // board_chat_button is absent, the four lookups before it succeed, id equals
    // R.id.board_chat_button at the break, and the message names that resource.
    missingId: {
      id = R.id.board_activity_local_text_view;
      // The result type is inferred from the variable, so null means the id was not found under
      // rootView, and a view of the wrong class causes a ClassCastException instead of a break.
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

      id = R.id.board_wordlist_abbrev_text_view;
      TextView boardWordlistAbbrevTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardWordlistAbbrevTextView == null) {
        break missingId;
      }

      id = R.id.board_wordlist_text_view;
      TextView boardWordlistTextView = ViewBindings.findChildViewById(rootView, id);
      if (boardWordlistTextView == null) {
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

      // Reached only when all eighteen lookups returned non-null; the cast throws a
      // ClassCastException if the root is not a LinearLayout.
      return new FragmentBoardDictBinding((LinearLayout) rootView, boardActivityLocalTextView,
          boardActivityOpponentTextView, boardArrowLocalImageView, boardArrowOpponentImageView,
          boardChatButton, boardCleanshuffleButton, boardHandleLocalTextView,
          boardHandleOpponentTextView, boardProgressBar, boardScoreLocalTextView,
          boardScoreOpponentTextView, boardSwapButton, boardTilesLeftTextView,
          boardWordlistAbbrevTextView, boardWordlistTextView, boardWordpassButton, textureView,
          toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package-qualified resource name so the message says which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
