/*
 * Shows the chosen opponent and lets the player pick a word list and a board before sending a game
 * request. onCreate fills both spinners with id/label pairs, shows the profile and stores the
 * opponent's id in mReqUserId. The create button shows a progress dialog and sends that id along
 * with the two selected ids. The reply comes back through event, where parse either returns
 * FINISH_PREVIOUS and closes or shows a message for the error code.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a game request to the User passed as the serializable extra "user", and finishes
 * immediately without one. On success it returns FINISH_PREVIOUS to the caller.
 */
public class CreateVsRequestActivity extends MyActivity implements View.OnClickListener {
    private User mUser;

    /**
     * Set in displayProfile from mUser and sent with every game request.
     */
    private int mReqUserId;

    private ProgressDialog mProgressDialog;

    private MySpinner mWordListSpinner;
    private MySpinner mBoardSpinner;

    private Button mCreateButton;

    private TextView mNameTextView;
    private TextView mRatingTextView;
    private ImageView mProfileImageView;
    private ImageView mStarsImageView;


    /**
     * ArrayAdapter shows each Pair's toString as the row text.
     */
    private void createSpinner(MySpinner spinner, ArrayList<Pair> list) {
        ArrayAdapter<Pair> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list);

        spinner.setAdapter(adapter);
    }

    private void displayProfile() {
        mReqUserId = mUser.getId();

        mUser.loadAvatarIntoImageView(this, mProfileImageView);

        String nameText = String.format(getString(R.string.create_vs_search_name), mUser.getHandle(), mUser.getLocationText());
        String ratingText = String.format(getString(R.string.create_vs_rating), mUser.getRating());

        mNameTextView.setText(nameText);
        mStarsImageView.setImageResource(mUser.getStarsImage());
        mRatingTextView.setText(ratingText);
    }

    /**
     * Assumes onClick has already shown mProgressDialog; it is dismissed before the network-error
     * alert.
     */
    private void error() {
        mProgressDialog.dismiss();
        Alert.dialog(this, R.string.app_name, R.string.net_error);
    }

    private Pair getSpinnerItem(MySpinner spinner) {
        return (Pair) spinner.getSelectedItem();
    }

    /**
     * Dismisses the progress dialog first. A true result toasts, returns FINISH_PREVIOUS (which
     * CreateVsActivity passes on) and finishes. A false result maps the three known codes to
     * toasts and keeps the screen open. Any other code shows the network-error alert.
     */
    private void parse(String responseString) throws JSONException {
        mProgressDialog.dismiss();

        JSONObject json = new JSONObject(responseString);
        // A missing result key throws, and event turns that into error.
        boolean result = json.getBoolean("result");

        if (result) {
            toaster.toast(MyToaster.TYPE_MATCHING, R.string.create_vs_req_done);
            // a game was created
            setResult(FINISH_PREVIOUS, null);
            finish();
        }
        else {
            String errorCode = json.getString("code");

            switch (errorCode) {
                case "game_limit_reached":
                    toaster.toast(MyToaster.TYPE_MATCHING, R.string.create_vs_req_limit_reached);
                    break;

                case "game_limit_reached_opponent":
                    toaster.toast(MyToaster.TYPE_MATCHING, R.string.create_vs_req_limit_reached_opponent, mUser.getHandle());
                    break;

                case "multiple_reqs":
                    toaster.toast(MyToaster.TYPE_MATCHING, R.string.create_vs_req_multiple);
                    break;

                default:
                    error();
                    break;
            }
        }
    }

    /**
     * Pairs board labels with ids by index from two parallel resource arrays, so label i goes with
     * id i. The loop runs over the label array, so the id array needs at least as many entries,
     * each a decimal integer, or parseInt throws NumberFormatException.
     */
    private ArrayList<Pair> populateBoardArrayList() {
        ArrayList<Pair> boardTypeList = new ArrayList<>();
        String[] boardStr = getResources().getStringArray(R.array.create_gamer_board);
        String[] boardTypeIdStr = getResources().getStringArray(R.array.create_gamer_board_id);

        for (int i = 0; i < boardStr.length; i++) {
            boardTypeList.add(new Pair(Integer.parseInt(boardTypeIdStr[i]), boardStr[i]));
        }

        return boardTypeList;
    }

    private void populateSpinner() {
        ArrayList<Pair> wordList = populateWordListArrayList();
        createSpinner(mWordListSpinner, wordList);
        // Both spinners start on their first entry, so onClick finds a selected Pair whenever the
        // arrays are non-empty.
        mWordListSpinner.setSelection(0);

        ArrayList<Pair> boardList = populateBoardArrayList();
        createSpinner(mBoardSpinner, boardList);
        mBoardSpinner.setSelection(0);
    }

    /**
     * Uses the same index pairing as populateBoardArrayList, over the word-list arrays.
     */
    private ArrayList<Pair> populateWordListArrayList() {
        ArrayList<Pair> wordList = new ArrayList<>();
        String[] wordListStr = getResources().getStringArray(R.array.create_gamer_word_list);
        String[] wordListIdStr = getResources().getStringArray(R.array.create_gamer_word_list_id);

        for (int i = 0; i < wordListStr.length; i++) {
            wordList.add(new Pair(Integer.parseInt(wordListIdStr[i]), wordListStr[i]));
        }

        return wordList;
    }

    /*
     * Callbacks
     */

    @Override
    public void event(int requestCode, boolean completed, boolean success, Bundle bundle) {
        super.event(requestCode, completed, success, bundle);

        // Only request 43 is handled; every other code is left to the base class.
        switch (requestCode) {
            case 43: // game request
                if (success) {
                    try {
                        parse(bundle.getString("data"));
                    }
                    catch (JSONException e) {
                        error();
                    }
                }
                else {
                    error();
                }

                break;
        }
    }

    /*
     * Overrides
     */

    @Override
    public void onClick(View view) {
        if (view == mCreateButton) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.create_vs_req_progress));

            // The ids come from the selected Pairs, not from the spinner positions.
            int wordListId = getSpinnerItem(mWordListSpinner).getId();
            int boardTypeId = getSpinnerItem(mBoardSpinner).getId();

            dataApplication.requestVsGame(mReqUserId, wordListId, boardTypeId);
        }
        else if (view == mProfileImageView) {
            DialogUserProfile.display(this, mUser);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A separate layout is used when more than one dictionary is configured; the same view ids
        // are looked up either way.
        if (getResources().getInteger(R.integer.dict_count) > 1) {
            setContentView(R.layout.activity_create_vs_req_dict);
        }
        else {
            setContentView(R.layout.activity_create_vs_req);
        }

        Bundle extras = getIntent().getExtras();

        // Views are bound only when a User extra is present; otherwise the activity finishes
        // without wiring any views.
        if (extras != null && extras.getSerializable("user") != null) {
            mUser = (User) extras.getSerializable("user");

            mWordListSpinner = findViewById(R.id.create_vs_req_wordlist_spinner);
            mBoardSpinner = findViewById(R.id.create_vs_req_board_spinner);
            mCreateButton = findViewById(R.id.create_vs_req_button);
            mNameTextView = findViewById(R.id.create_vs_req_name_text_view);
            mRatingTextView = findViewById(R.id.create_vs_req_rating_text_view);
            mProfileImageView = findViewById(R.id.create_vs_req_profile_image_view);
            mStarsImageView = findViewById(R.id.create_vs_req_stars_image_view);

            mProfileImageView.setOnClickListener(this);
            mCreateButton.setOnClickListener(this);

            populateSpinner();
            displayProfile();

            createActionBar(true, R.id.create_vs_req_toolbar, getString(R.string.create_vs_req_title));
        }
        else {
            finish();
        }
    }
}
