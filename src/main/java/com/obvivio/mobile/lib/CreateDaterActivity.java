/*
 * Form for requesting a "dater" game, with a gender choice and a county choice. The create button
 * shows a progress dialog and sends the two chosen ids through requestDaterGame. The result
 * arrives through event() as type 40, and only while the listener is registered between onStart
 * and onStop. The response code then either shows a toast, a waiting dialog or an opponent dialog,
 * each closing the progress dialog.
 */
package com.obvivio.mobile.lib;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

public class CreateDaterActivity extends MyActivity implements View.OnClickListener, DataListener {

    private MySpinner        mCounties;
    private MySpinner        mGender;
    private Button           mCreateBtn;
    /**
     * Set on each create click and dismissed by ready() or error(). It stays null until the first
     * click, which is why those methods check for null.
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
     * Shows the opponent named by the "userid" value in the response bundle, looked up in the
     * shared UserList.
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
     * Only "game_limit_reached", "created" and "start" are handled. Any other code leaves the
     * progress dialog showing.
     */
    private void parseCreateGame(final Bundle bundle) {

        String responseCode = bundle.getString("code");

        if (responseCode.equals("game_limit_reached")) {
            toaster.toastLong(MyToaster.TYPE_MATCHING, R.string.create_dater_limit_reached);
            ready();
        } else if (responseCode.equals("created")) {
            DialogOpponentWait.display(this);
            ready();
        } else if (responseCode.equals("start")) {
            gameOpponentDialog(bundle);
            ready();
        }
    }

    /**
     * Uses the array index as each Pair's id. For example, entries {A, B} give (0, A) and (1, B).
     */
    private ArrayList<Pair> populateArrayList(String[] array) {

        ArrayList<Pair> data = new ArrayList<>();

        for (int i = 0; i < array.length; ++i) {
            Pair pair = new Pair(i, array[i]);
            data.add(pair);
        }

        return data;
    }

    /**
     * Pairs each county name with the id at the same position in the parallel id array. The two
     * arrays must be in the same order, and every id entry must parse as an int, or
     * Integer.parseInt throws NumberFormatException.
     */
    private ArrayList<Pair> populateCountiesArrayList(){

        String[] array = getResources().getStringArray(R.array.create_dater_counties);
        String[] id = getResources().getStringArray(R.array.create_dater_counties_id);
        ArrayList<Pair> data = new ArrayList<>();

        for (int i = 0; i < array.length; ++i) {
            Pair pair = new Pair(Integer.parseInt(id[i]), array[i]);
            data.add(pair);
        }

        return data;
    }

    private void populateSpinner() {

        ArrayList<Pair> data = populateArrayList(getResources().getStringArray(R.array.create_dater_gender));
        createSpinner(mGender, data);

        data = populateCountiesArrayList();
        createSpinner(mCounties, data);
        mCounties.setSelection(0);
    }

    private void ready() {

        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override // DataListener
    public void event(final int type, final boolean update, final boolean success, final Bundle bundle) {

        super.event(type, update, success, bundle);

        // Type 40 is the create-game response, and other types are left to the superclass.
        if (type == 40) {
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
            // The progress dialog is shown before the request, so the user cannot press create
            // again while waiting. The ids sent come from the selected Pairs, not from the spinner
            // positions.
            mProgress = ProgressDialog.show(this, null, getString(R.string.create_dater_progress));
            int gender = getSpinnerItem(mGender).getId();
            int county = getSpinnerItem(mCounties).getId();
            dataApplication.requestDaterGame(gender, county);
        }
    }

    @Override // AppCompatActivity
    public void onCreate(final Bundle instance) {

        super.onCreate(instance);

        setContentView(R.layout.activity_create_dater);

        mCounties = findViewById(R.id.create_dater_counties_spinner);
        mGender = findViewById(R.id.create_dater_gender_spinner);
        mCreateBtn = findViewById(R.id.create_dater_btn);
        mCreateBtn.setOnClickListener(this);

        populateSpinner();

        createActionBar(true, R.id.create_dater_toolbar, getString(R.string.create_dater_title));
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
