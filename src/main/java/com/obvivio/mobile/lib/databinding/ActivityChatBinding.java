/*
 * Binds the activity_chat layout. inflate creates the view tree, and bind looks up five required
 * views (a RecyclerView, a floating send button, a progress bar, an edit text and a toolbar) and
 * stores them as final fields beside the LinearLayout root. Lookups run in a fixed order and stop
 * at the first missing ID, which is reported in an exception instead of returning a partial
 * binding.
 */
package com.obvivio.mobile.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvivio.mobile.lib.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView chatRecyclerView;

  @NonNull
  public final FloatingActionButton chatSendButton;

  @NonNull
  public final ProgressBar chatSendProgressBar;

  @NonNull
  public final AppCompatEditText chatSendTextView;

  @NonNull
  public final Toolbar chatToolbar;

  private ActivityChatBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView chatRecyclerView, @NonNull FloatingActionButton chatSendButton,
      @NonNull ProgressBar chatSendProgressBar, @NonNull AppCompatEditText chatSendTextView,
      @NonNull Toolbar chatToolbar) {
    this.rootView = rootView;
    this.chatRecyclerView = chatRecyclerView;
    this.chatSendButton = chatSendButton;
    this.chatSendProgressBar = chatSendProgressBar;
    this.chatSendTextView = chatSendTextView;
    this.chatToolbar = chatToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached even when attachToParent is true, and addView then
    // attaches it. When parent is null, only attachToParent false is usable.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.chat_recycler_view;
      // findChildViewById is generic, so the declared type here decides the cast. A view with this
      // ID but of another class fails with a ClassCastException at this assignment rather than at
      // later use.
      RecyclerView chatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (chatRecyclerView == null) {
        break missingId;
      }

      id = R.id.chat_send_button;
      FloatingActionButton chatSendButton = ViewBindings.findChildViewById(rootView, id);
      if (chatSendButton == null) {
        break missingId;
      }

      id = R.id.chat_send_progress_bar;
      ProgressBar chatSendProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (chatSendProgressBar == null) {
        break missingId;
      }

      id = R.id.chat_send_text_view;
      AppCompatEditText chatSendTextView = ViewBindings.findChildViewById(rootView, id);
      if (chatSendTextView == null) {
        break missingId;
      }

      id = R.id.chat_toolbar;
      Toolbar chatToolbar = ViewBindings.findChildViewById(rootView, id);
      if (chatToolbar == null) {
        break missingId;
      }

      // The cast to LinearLayout assumes bind was given this layout's root. Any other root type
      // throws ClassCastException after all five lookups have already succeeded.
      return new ActivityChatBinding((LinearLayout) rootView, chatRecyclerView, chatSendButton,
          chatSendProgressBar, chatSendTextView, chatToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
