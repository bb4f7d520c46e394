/*
 * Lets the player find an opponent by handle search or from a friend list that loads when the
 * screen opens, and add or remove friends. Clicks start asynchronous requests through
 * dataApplication and usually show a progress dialog. Results come back through event, which sends
 * each request code to a parser that updates the search panel or the friend list and dismisses the
 * dialog. Between a click and its reply, a found user is held in mSearchUser and mFoundSearchUser,
 * and a pending deletion's row in mPosition. Choosing a user opens CreateVsRequestActivity for a
 * result.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking an opponent, either by searching a handle or from the friend list. When the
 * request screen reports a created game (FINISH_PREVIOUS), this screen passes that result on and
 * closes too.
 */
public class CreateVsActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = CreateVsActivity.class.getSimpleName();
    /**
     * Heights of the search panel in dp: collapsed until a result is shown, expanded by
     * displayProfile. setSearchLayoutHeight converts them to pixels.
     */
    private static final int SEARCH_MINIMIZED_HEIGHT = 60;
    private static final int SEARCH_MAXIMIZED_HEIGHT = 180;
    /**
     * Handles shorter than this are refused before any request is sent; e.g. "ab" (2 characters)
     * gets a toast, while "abc" is searched.
     */
    private static final int MIN_HANDLE_LEN = 3;
    /**
     * An ImageView click must report this id in onItemClick to open the profile dialog instead of
     * the request screen.
     */
    private static final int IMAGE_VIEW_PROFILE = 1;

    private EditText mSearchEditText;
    private Button   mSearchButton;
    private LinearLayout mSearchUserLinearLayout;
    private TextView mSearchNameTextView;
    private ImageView mSearchStarsImageView;
    private TextView mSearchRatingTextView;
    private ImageView mSearchProfileImageView;
    private ImageView mSearchArrowImageView;
    private LinearLayout mSearchLinearLayout;
    private TextView mSearchDescTextView;
    private TextView mSearchAddTextView;
    private LinearLayout mSearchAddLinearLayout;
    private ImageView mSearchAddArrowImageView;
    private EmptyRecyclerView mRecyclerView;
    private TextView mEmptyTextView;
    private LinearLayout mEmptyLinearLayout;
    private ProgressBar mEmptyProgressBar;
    private FriendAdapter mFriendAdapter;
    private UserList mFriendList;

    private ProgressDialog mProgressDialog;

    /**
     * Set only after a search returns another user; until then, taps on the result views do
     * nothing.
     */
    private boolean mFoundSearchUser;
    private User mSearchUser;

    /**
     * Read once in onCreate; a search that returns this id is treated as a search for yourself.
     */
    private int mLocalUserId;
    /**
     * Row chosen for deletion, kept from onContextItemSelected until the friend-remove reply
     * reaches parseFriendDel.
     */
    private int mPosition;

    /**
     * Dismisses any open progress dialog before the alert. A friend-list failure uses
     * Alert.dialogAndFinish with this activity; every other request code uses Alert.dialog.
     */
    private void error(int requestCode) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        switch (requestCode) {
            case 92: // friend list could not be loaded
                Alert.dialogAndFinish(this, this, R.string.app_name, R.string.net_error);
                break;
            default:
                Alert.dialog(this, R.string.app_name, R.string.net_error);
        }
    }

    /**
     * Expands the search panel, then fills it from a fresh User parsed from the same JSON that
     * parseUserFind already stored in mSearchUser.
     */
    private void displayProfile(JSONObject json) throws JSONException {
        setSearchLayoutHeight(SEARCH_MAXIMIZED_HEIGHT);

        User user = new User();
        user.parse(this, json);

        user.loadAvatarIntoImageView(this, mSearchProfileImageView);

        String nameText = String.format(getString(R.string.create_vs_search_name), user.getHandle(), user.getLocationText());
        String ratingText = String.format(getString(R.string.create_vs_rating), user.getRating());

        mSearchNameTextView.setText(nameText);
        mSearchStarsImageView.setImageResource(user.getStarsImage());
        mSearchRatingTextView.setText(ratingText);
    }

    private void parseFriendAdd(String responseString) throws JSONException {
        JSONObject json = new JSONObject(responseString);
        // getBoolean throws JSONException when the key is missing or not a boolean, and event
        // turns that into the error alert.
        boolean result = json.getBoolean("result");

        if (result) {
            String text;

            // A user already in the list is reported rather than appended, so the list gains no
            // duplicate.
            if (mFriendList.exist(mSearchUser.getId())) {
                text = String.format(getString(R.string.friend_exist), mSearchUser.getHandle());
            }
            else {
                mFriendList.add(mSearchUser);
                mFriendAdapter.notifyDataSetChanged();
                text = String.format(getString(R.string.friend_add_success), mSearchUser.getHandle());
            }

            toaster.toast(MyToaster.TYPE_MATCHING, text);
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Relies on mPosition still pointing at the long-pressed row. The handle is read for the toast
     * before delete removes that row.
     */
    private void parseFriendDel(String responseString) throws JSONException {
        JSONObject json = new JSONObject(responseString);
        boolean result = json.getBoolean("result");

        if (result) {
            User user = mFriendList.get(mPosition);
            String text = String.format(getString(R.string.friend_del_success), user.getHandle());

            toaster.toast(MyToaster.TYPE_MATCHING, text);

            mFriendList.delete(mPosition);
            mFriendAdapter.notifyDataSetChanged();
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void parseFriendList(String responseString) throws JSONException {
        JSONArray json = new JSONArray(responseString);

        // Fills mFriendList in place; it is the same object the adapter was built on in onCreate,
        // so one notify refreshes the list.
        mFriendList.parse(this, json);
        mFriendAdapter.notifyDataSetChanged();

        // Zero-size layout params collapse the loading spinner in the empty view. The empty text
        // then changes from the loading message to the empty-list one.
        mEmptyProgressBar.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        mEmptyTextView.setText(R.string.friend_list_empty);
    }

    /**
     * A reply with result=false is a failed search, and its code string becomes the toast text.
     * Otherwise the JSON is read as a user object, and a match on the local id shows a notice
     * instead. Only a different user becomes mSearchUser and is displayed. The dialog is dismissed
     * on every path that does not throw.
     */
    private void parseUserFind(String responseString) throws JSONException {
        boolean foundUser = true;
        JSONObject json = new JSONObject(responseString);

        if (json.has("result") && !json.getBoolean("result")) {
            String errorCode = json.getString("code");

            switch (errorCode) {
                default:
                    foundUser = false;
                    toaster.toast(MyToaster.TYPE_MATCHING, errorCode);
                    break;
            }
        }

        if (foundUser) {
            // getInt throws if the reply has no id, and that reaches error through event.
            int userId = json.getInt("id");

            if (userId == mLocalUserId) {
                foundUser = false;
                toaster.toast(MyToaster.TYPE_MATCHING, R.string.create_vs_search_yourself);
            }
        }

        if (foundUser) {
            mSearchUser = new User();
            mSearchUser.parse(this, json);
            mFoundSearchUser = true;

            displayProfile(json);
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Converts dp to pixels for the current density and truncates the result; e.g. 180 dp is 360
     * px at density 2.0 and 270 px at density 1.5. The panel always spans the parent's full width.
     */
    private void setSearchLayoutHeight(float height) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);

        mSearchLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)px));
    }

    /*
     * Callbacks
     */

    @Override
    public void event(int requestCode, boolean completed, boolean success, Bundle bundle) {
        super.event(requestCode, completed, success, bundle);

        // On success, each case parses the reply held under "data". A failed request or malformed
        // JSON goes to error with the same request code. Unlisted codes go straight to the sort.
        switch (requestCode) {
            case 92: // friend list
                if (success) {
                    try {
                        parseFriendList(bundle.getString("data"));
                    }
                    catch (JSONException e) {
                        error(requestCode);
                    }
                }
                else {
                    error(requestCode);
                }

                break;

            case 90: // friend add
                if (success) {
                    try {
                        parseFriendAdd(bundle.getString("data"));
                    }
                    catch (JSONException e) {
                        error(requestCode);
                    }
                }
                else {
                    error(requestCode);
                }

                break;

            case 91: // friend remove
                if (success) {
                    try {
                        parseFriendDel(bundle.getString("data"));
                    }
                    catch (JSONException e) {
                        error(requestCode);
                    }
                }
                else {
                    error(requestCode);
                }

                break;

            case 100: // user search
                if (success) {
                    try {
                        parseUserFind(bundle.getString("data"));
                    }
                    catch (JSONException e) {
                        error(requestCode);
                    }
                }
                else {
                    error(requestCode);
                }

                break;
        }

        // Runs after every event, whatever the request code and whether or not it succeeded.
        mFriendList.sort();
    }

    /*
     * Overrides
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // a game was created, pass the result on
        if (resultCode == FINISH_PREVIOUS) {
            setResult(FINISH_PREVIOUS, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mSearchButton) {
            String handle = mSearchEditText.getText().toString();

            if (handle.length() >= MIN_HANDLE_LEN) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the modal progress dialog appears.
                inputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                mProgressDialog = ProgressDialog.show(this, null, getString(R.string.create_vs_search));

                // The reply arrives later in event as the user-search code and is handled by
                // parseUserFind.
                dataApplication.requestUserFind(handle);
            }
            else {
                toaster.toast(MyToaster.TYPE_MATCHING, R.string.create_vs_handle_limit);
            }
        }
        else if (view == mSearchArrowImageView ||
                 view == mSearchStarsImageView ||
                 view == mSearchProfileImageView ||
                 view == mSearchNameTextView ||
                 view == mSearchRatingTextView ||
                 view == mSearchUserLinearLayout ||
                 view == mSearchDescTextView) {
            // The avatar opens the profile dialog; any other part of the result opens the request
            // screen for the found user.
            if (mFoundSearchUser) {
                if (view == mSearchProfileImageView) {
                    DialogUserProfile.display(this, mSearchUser);
                }
                else {
                    Intent intent = new Intent(this, CreateVsRequestActivity.class);
                    intent.putExtra("user", mSearchUser);
                    // Request code 0 is not checked later; onActivityResult acts on the result
                    // code alone.
                    startActivityForResult(intent, 0);
                }
            }
        }
        else if (view == mSearchAddArrowImageView ||
                 view == mSearchAddLinearLayout ||
                 view == mSearchAddTextView) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.friend_progress));

            // Adds the user from the last successful search; the reply is handled by
            // parseFriendAdd.
            dataApplication.requestFriendAdd(mSearchUser.getId());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        int itemId = item.getItemId();

        if (itemId == R.id.friend_menu_delete) {
            // Menu info comes from the EmptyRecyclerView registered for context menus in onCreate,
            // which is what the cast expects.
            EmptyRecyclerView.EmptyRecyclerViewContextMenuInfo info = (EmptyRecyclerView.EmptyRecyclerViewContextMenuInfo) item.getMenuInfo();
            User user = mFriendList.get(info.position);

            // Saved because the remove reply arrives later, and parseFriendDel needs the row to
            // drop.
            mPosition = info.position;

            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.friend_progress));

            dataApplication.requestFriendRemove(user.getId());

            return true;
        }

        // Items other than delete return false and are left to other handlers.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_vs);

        mSearchEditText = findViewById(R.id.create_vs_search_edit_text);
        mSearchButton = findViewById(R.id.create_vs_search_button);
        mSearchProfileImageView = findViewById(R.id.create_vs_search_profile_image_view);
        mSearchStarsImageView = findViewById(R.id.create_vs_search_stars_image_view);
        mSearchNameTextView = findViewById(R.id.create_vs_search_name_text_view);
        mSearchRatingTextView = findViewById(R.id.create_vs_search_rating_text_view);
        mSearchArrowImageView = findViewById(R.id.create_vs_search_arrow_image_view);
        mSearchUserLinearLayout = findViewById(R.id.create_vs_search_user_linear_layout);
        mSearchLinearLayout = findViewById(R.id.create_vs_search_linear_layout);
        mSearchDescTextView = findViewById(R.id.create_vs_search_desc_text_view);
        mSearchAddTextView = findViewById(R.id.create_vs_search_add_text_view);
        mSearchAddLinearLayout = findViewById(R.id.create_vs_search_add_linear_layout);
        mSearchAddArrowImageView = findViewById(R.id.create_vs_search_add_arrow_image_view);
        mRecyclerView = findViewById(R.id.create_vs_friend_recycler_view);
        mEmptyTextView = findViewById(R.id.create_vs_friend_empty_text_view);
        mEmptyLinearLayout = findViewById(R.id.create_vs_friend_empty_linear_layout);
        mEmptyProgressBar = findViewById(R.id.create_vs_friend_empty_progress_bar);

        mSearchButton.setOnClickListener(this);
        mSearchArrowImageView.setOnClickListener(this);
        mSearchStarsImageView.setOnClickListener(this);
        mSearchProfileImageView.setOnClickListener(this);
        mSearchNameTextView.setOnClickListener(this);
        mSearchRatingTextView.setOnClickListener(this);
        mSearchUserLinearLayout.setOnClickListener(this);
        mSearchDescTextView.setOnClickListener(this);
        mSearchAddTextView.setOnClickListener(this);
        mSearchAddLinearLayout.setOnClickListener(this);
        mSearchAddArrowImageView.setOnClickListener(this);

        // The list is created before the adapter and before the friend-list request, so the
        // adapter and parseFriendList share one instance.
        mFriendList = new UserList();
        mFriendAdapter = new FriendAdapter(this, this, this, mFriendList);

        mRecyclerView.setAdapter(mFriendAdapter);
        mRecyclerView.setEmptyView(mEmptyLinearLayout);
        // Shown by the empty view until parseFriendList swaps in the empty-list text.
        mEmptyTextView.setText(R.string.friend_list_loading);

        // Long presses on friend rows go through onCreateContextMenu, which inflates
        // friend_context_menu.
        registerForContextMenu(mRecyclerView);

        setSearchLayoutHeight(SEARCH_MINIMIZED_HEIGHT);

        mLocalUserId = getLocalUserId();

        // Null so that error and the parsers skip the dismiss until a dialog has been shown.
        mProgressDialog = null;
        mFoundSearchUser = false;

        // Sent after the list, adapter and views are ready for the reply.
        dataApplication.requestFriendList();

        createActionBar(true, R.id.create_vs_toolbar, getString(R.string.create_vs_title));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Builds the menu only for the friend list and only when position info is present; the
        // header shows the friend's handle.
        if (view == mRecyclerView && menuInfo != null && mFriendList != null) {
            EmptyRecyclerView.EmptyRecyclerViewContextMenuInfo info = (EmptyRecyclerView.EmptyRecyclerViewContextMenuInfo) menuInfo;
            User user = mFriendList.get(info.position);

            menu.setHeaderTitle(user.getHandle());

            MenuInflater inflater = getMenuInflater();

            inflater.inflate(R.menu.friend_context_menu, menu);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = mFriendList.get(position);

        // A click from an ImageView with id IMAGE_VIEW_PROFILE (1) opens the profile dialog. Any
        // other click on a row opens the request screen for that friend.
        if (view instanceof ImageView && id == IMAGE_VIEW_PROFILE) {
            DialogUserProfile.display(this, user);
        }
        else {
            Intent intent = new Intent(this, CreateVsRequestActivity.class);
            intent.putExtra("user", user);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so the long press is not consumed here.
        return false;
    }
}
