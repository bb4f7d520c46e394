/*
 * Form for requesting a "gamer" game, with choices of rating, word list and board. Each choice
 * comes from a pair of parallel string resources, one for names and one for numeric ids. The
 * create button shows a progress dialog and sends the three selected ids through requestGamerGame.
 * The result arrives through event() as type 41, only between onStart and onStop. The response
 * code then shows a limit toast, a waiting dialog or the opponent dialog, each closing the
 * progress dialog.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

public class CreateGamerActivity extends MyActivity implements View.OnClickListener, DataListener {

    private MySpinner        mWordList;
    private MySpinner        mBoard;
    private MySpinner        mRating;
    private Button           mCreateBtn;
    /**
     * Created on each create click, and dismissed by ready() on a handled response or by error()
     * on failure.
     */
    private ProgressDialog   mProgress;

    private void createSpinner(MySpinner spin, ArrayList<Pair> data) {

        ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(this, android.R.layout.simple_spinner_dropdown_item, data);
        spin.setAdapter(adapter);
    }

    private void error() {

        if (mProgress != null) {
            mProgress.dismiss();
        }

        Alert.dialog(this, R.string.app_name, R.string.net_error);
    }

    /**
     * Looks up the opponent by the response's "userid" value and shows them in a dialog.
     */
    private void gameOpponentDialog(final Bundle bundle) {

        final int userId = bundle.getInt("userid");
        final User user = dataApplication.getUserList().getFromId(userId);

        DialogOpponent.display(this, user);
    }

    private Pair getSpinnerItem(MySpinner s) {
        return (Pair) s.getSelectedItem();
    }

    /**
     * Each handled code closes the progress dialog through ready(). Codes outside the three cases
     * do nothing, so the dialog stays open.
     */
    private void parseCreateGame(final Bundle bundle) {

        String responseCode = bundle.getString("code");

        switch (responseCode) {
            case "game_limit_reached":
                toaster.toastLong(MyToaster.TYPE_MATCHING, R.string.create_gamer_limit_reached);
                ready();
                break;
            case "created":
                DialogOpponentWait.display(this);
                ready();
                break;
            case "start":
                gameOpponentDialog(bundle);
                ready();
                break;
        }
    }

    /**
     * Builds board choices by pairing each name with the int parsed from the id at the same
     * position. The id array must be at least as long and numeric, or this throws.
     */
    private ArrayList<Pair> populateBoardArrayList(){

        String[] array = getResources().getStringArray(R.array.create_gamer_board);
        String[] id = getResources().getStringArray(R.array.create_gamer_board_id);
        ArrayList<Pair> data = new ArrayList<>();

        for (int i = 0; i < array.length; ++i) {
            Pair pair = new Pair(Integer.parseInt(id[i]), array[i]);
            data.add(pair);
        }

        return data;
    }

    /**
     * Same parallel-array pairing as for boards, applied to the rating names and ids.
     */
    private ArrayList<Pair> populateRatingArrayList(){

        String[] array = getResources().getStringArray(R.array.create_gamer_rating);
        String[] id = getResources().getStringArray(R.array.create_gamer_rating_id);
        ArrayList<Pair> data = new ArrayList<>();

        for (int i = 0; i < array.length; ++i) {
            Pair pair = new Pair(Integer.parseInt(id[i]), array[i]);
            data.add(pair);
        }

        return data;
    }

    /**
     * Fills each spinner and selects its first entry, so getSpinnerItem has a selection to read
     * when create is pressed.
     */
    private void populateSpinner() {

        ArrayList<Pair> data = populateRatingArrayList();
        createSpinner(mRating, data);
        mRating.setSelection(0);

        data = populateWordListArrayList();
        createSpinner(mWordList, data);
        mWordList.setSelection(0);

        data = populateBoardArrayList();
        createSpinner(mBoard, data);
        mBoard.setSelection(0);
    }

    /**
     * Same parallel-array pairing, for word lists; only the shown names are seen, while the parsed
     * ids are what get sent.
     */
    private ArrayList<Pair> populateWordListArrayList(){

        String[] array = getResources().getStringArray(R.array.create_gamer_word_list);
        String[] id = getResources().getStringArray(R.array.create_gamer_word_list_id);

        ArrayList<Pair> data = new ArrayList<>();

        for (int i = 0; i < array.length; ++i) {
            Pair pair = new Pair(Integer.parseInt(id[i]), array[i]);
            data.add(pair);
        }

        return data;
    }

    private void ready() {

        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override // DataListener
    public void event(final int type, final boolean update, final boolean success, final Bundle bundle) {

        super.event(type, update, success, bundle);

        // Type 41 is this screen's create-game response, and other types are handled only by the
        // superclass.
        if (type == 41) {
            if (success) {
                parseCreateGame(bundle);
            } else {
                error();
            }
        }
    }

    @Override // View.OnClickListener
    public void onClick(final View v) {

        if (v == mCreateBtn) {
            mProgress = ProgressDialog.show(this, null, getString(R.string.create_gamer_progress));
            // Reads the ids stored in the selected Pairs, which come from the id resource arrays,
            // not the spinner positions.
            int rating = getSpinnerItem(mRating).getId();
            int wordList = getSpinnerItem(mWordList).getId();
            int board = getSpinnerItem(mBoard).getId();
            dataApplication.requestGamerGame(rating, wordList, board);
        }
    }

    @Override // AppCompatActivity
    public void onCreate(final Bundle instance) {

        super.onCreate(instance);

        // Uses the alternate layout when the integer resource dict_count is above 1. The lookups
        // below use the same ids for either layout.
        if (getResources().getInteger(R.integer.dict_count) > 1) {
            setContentView(R.layout.activity_create_gamer_dict);
        } else {
            setContentView(R.layout.activity_create_gamer);
        }

        mWordList = findViewById(R.id.create_gamer_wordlist_spinner);
        mBoard = findViewById(R.id.create_gamer_board_spinner);
        mRating = findViewById(R.id.create_gamer_rating_spinner);
        mCreateBtn = findViewById(R.id.create_gamer_btn);
        mCreateBtn.setOnClickListener(this);

        populateSpinner();

        createActionBar(true, R.id.create_gamer_toolbar, getString(R.string.create_gamer_title));
    }

    @Override // Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // Activity
    public void onResume() {

        super.onResume();
    }

    @Override // AppCompatActivity
    protected void onStart() {

        super.onStart();

        dataApplication.registerDataListener(this);
    }

    @Override // AppCompatActivity
    protected void onStop() {

        super.onStop();

        dataApplication.unregisterDataListener(this);
    }
}
