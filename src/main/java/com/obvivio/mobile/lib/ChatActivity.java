/*
 * Shows the chat for one game, whose id arrives as the "gameid" intent extra, and lets the user
 * send messages into it. The game's chat list is shared with the ChatAdapter, so refreshing the
 * adapter shows whatever the data layer has added to that list. Sends go through
 * dataApplication.requestChatSet, and results come back through event() only while the activity is
 * registered, between onStart and onStop. While a send is pending, input is locked by the
 * mInProgress flag. The unsent draft is saved per game in onStop and restored in onStart. The send
 * button's colour and clickability follow whether the input holds text.
 */
package com.obvivio.mobile.lib;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatActivity extends MyActivity implements View.OnClickListener, DataListener, TextWatcher {

    private ChatAdapter             mChatAdapter;
    private Game                    mGame;
    private int                     mGameId;
    private boolean                 mInProgress;
    private FloatingActionButton    mSendButton;
    private AppCompatEditText       mInputEditText;
    private ProgressBar             mProgressBar;
    private RecyclerView            mRecyclerView;
    private UserList                mUserList;
    /**
     * True while the send button is in its "has text" state, so that fabConfigure runs the
     * hide/show animation only when the state flips and just recolours otherwise.
     */
    private boolean                 mFABToggled;

    private void createUI() {

        // The adapter gets the game's own chat list, not a copy made here, so later
        // notifyDataSetChanged calls pick up chats added to that list.
        mChatAdapter = new ChatAdapter(this, getLocalUserId(), mGame.getChatList(), dataApplication.getUserList());

        mProgressBar = findViewById(R.id.chat_send_progress_bar);
        mInputEditText = findViewById(R.id.chat_send_text_view);
        mInputEditText.addTextChangedListener(this);
        mRecyclerView = findViewById(R.id.chat_recycler_view);
        mRecyclerView.setAdapter(mChatAdapter);
        mSendButton = findViewById(R.id.chat_send_button);
        mSendButton.setOnClickListener(this);

        // The opponent's handle becomes the toolbar title.
        User opponent = mUserList.getFromId(mGame.getOpponentUserId());
        String name = opponent.getHandle();

        createActionBar(true, R.id.chat_toolbar, name);
    }

    /**
     * Locks input and sending while a request is pending, and sets the mInProgress flag that
     * onClick checks before sending again.
     */
    private void disableUI() {
        mSendButton.setEnabled(false);
        mInputEditText.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mInProgress = true;
    }

    private void enableUI() {
        mSendButton.setEnabled(true);
        mInputEditText.setEnabled(true);
        mProgressBar.setVisibility(View.INVISIBLE);
        mInProgress = false;
    }

    private void error() {
        Alert.dialog(this, R.string.app_name, R.string.net_error);
    }

    /**
     * Hides the button, then 200 ms later shows it again with the new tint. The null check runs
     * inside the delayed task because it fires after this call returns.
     */
    private void fabAnimation(final int result) {

        mSendButton.hide();

        mSendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSendButton != null) {
                    mSendButton.show();
                    fabColor(result);
                }
            }
        }, 200);
    }

    private void fabColor(int result) {
        mSendButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyApplication.getAppContext(), result)));
    }

    /**
     * Empty text makes the button unclickable with the idle tint, and any text makes it clickable
     * and yellow. For example, typing the first character while mFABToggled is false sets it to
     * true and animates; the second character only recolours.
     */
    private void fabConfigure(String message) {

        if (message.length() > 0) {
            mSendButton.setClickable(true);
            if (!mFABToggled) {
                mFABToggled = true;
                fabAnimation(R.color.obvivio_yellow);
            } else {
                fabColor(R.color.obvivio_yellow);
            }
        } else {
            mSendButton.setClickable(false);
            if (mFABToggled) {
                mFABToggled = false;
                fabAnimation(R.color.activity_chat_send_btn);
            } else {
                fabColor(R.color.activity_chat_send_btn);
            }
        }
    }

    @Override // TextWatcher
    public void afterTextChanged(final Editable editable) {

        String message = editable.toString();

        fabConfigure(message);
    }

    /**
     * Types 50, 51, 52 and 60 fall through to the shared refresh below, and any other type returns
     * without touching the game.
     */
    @Override // DataListener
    public void event(int type, boolean update, boolean success, Bundle bundle) {

        super.event(type, update, success, bundle);

        switch (type) {
            case 50:
                if (success) {
                    // Clearing the field fires afterTextChanged, which returns the send button to
                    // its empty state.
                    mInputEditText.setText("");
                }
                break;
            case 51:
            case 52:
            case 60:
                break;
            default:
                return;
        }

        mGame.setChat(false);
        if (success) {
            if (mChatAdapter != null) {
                mChatAdapter.notifyDataSetChanged();
                // Scrolls to the newest chat, which is the last adapter position, and then asks
                // for the game's chats to be marked read.
                mRecyclerView.getLayoutManager().scrollToPosition(mChatAdapter.getItemCount() - 1);
                dataApplication.requestChatRead(mGameId);
            }
            enableUI();
        } else {
            error();
            // The UI is unlocked on both paths, so a failed send leaves the text in place for
            // another try.
            enableUI();
        }
    }

    @Override // View.OnClickListener
    public void onClick(final View v) {

        String message = mInputEditText.getText().toString();
        // Only the escaped form is sent, but the empty check below uses the raw text.
        String escapedMessage = StringEscapeUtils.escapeJson(message);

        if (v == mSendButton) {
            if (!mInProgress) {
                if (message.length() > 0) {
                    // The flag is set before the request as well as in disableUI, so a second
                    // click cannot send again while the request is pending.
                    mInProgress = true;
                    dataApplication.requestChatSet(mGameId, escapedMessage);
                    disableUI();
                }
            }
        }
    }

    @Override // MyActivity
    public void onCreate(final Bundle instance) {

        super.onCreate(instance);

        setContentView(R.layout.activity_chat);

        Bundle bundle = getIntent().getExtras();

        mGameId = bundle.getInt("gameid");
        mGame = dataApplication.getGameList().getFromId(mGameId);
        mUserList = dataApplication.getUserList();

        mInProgress = false;

        // Finishing here returns before createUI, so no views are looked up for a game that is not
        // in the list.
        if (mGame == null) {
            finish();
            return;
        }

        createUI();
        enableUI();

        // Opening the chat requests that it be marked read, and clears the game's unread-chat flag
        // locally.
        if (mGame.hasChat()) {
            dataApplication.requestChatRead(mGameId);
            mGame.setChat(false);
        }
    }

    @Override // Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // Activity
    protected void onResume() {

        super.onResume();

        // Refreshes rows in case the chat list changed while the screen was not in the foreground.
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataSetChanged();
        }
    }

    @Override // Activity
    public void onStart() {

        super.onStart();

        dataApplication.registerDataListener(this);

        // A stored draft sets mFABToggled first, so fabConfigure below only recolours the button
        // instead of animating it.
        String message = MyDataApplication.getActivityChatMessage(mGameId);
        if (message.length() > 0) {
            mFABToggled = true;
        }
        // setText itself fires afterTextChanged. The cursor is then moved to the end of the
        // restored draft.
        mInputEditText.setText(message);
        mInputEditText.setSelection(mInputEditText.getText().length());
        fabConfigure(mInputEditText.getText().toString());
    }

    @Override // MyActivity
    public void onStop() {

        super.onStop();

        // Saves the current text as this game's draft so onStart can restore it, even when the
        // text is empty.
        MyDataApplication.addActivityChatMessage(mGameId, mInputEditText.getText().toString());

        dataApplication.unregisterDataListener(this);
    }

    @Override // TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override // TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
