/*
 * Shows an incoming game request, read from a JSON object, in a dialog with accept and reject
 * buttons. It reads the game id, avatar file name, gender, handle, location, rating, word list and
 * board type. A missing key makes a getter throw JSONException out of display() before any dialog
 * is built. Both buttons pass the game id to the activity's dataApplication, and each click also
 * closes the dialog.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog box for personal vs. request response
 */
public class DialogVsRequest {
    /**
     * Width in dp, converted to pixels after the dialog is shown.
     */
    private static float WIDTH = 350.0f;

    /**
     * Display the dialog
     *
     * @param activity Current activity or context for the callback listener.
     * @param json The JSON request object.
     * @throws JSONException
     */
    public static void display(final MyActivity activity, final JSONObject json)
            throws JSONException
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout;
        // When more than one dictionary is configured, the layout variant meant for dictionary
        // choice is used.
        if (activity.getResources().getInteger(R.integer.dict_count) > 1) {
            layout = inflater.inflate(R.layout.dialog_vs_request_dict, null);
        } else {
            layout = inflater.inflate(R.layout.dialog_vs_request, null);
        }
        // Read first and captured as final, so the button listeners can send it later.
        final int gameid = json.getInt("gameid");
        final ImageView profileImageView = layout.findViewById(R.id.dialog_vs_request_profile_image_view);
        final ImageView starsImageView = layout.findViewById(R.id.dialog_vs_request_stars_image_view);
        final TextView nameTextView = layout.findViewById(R.id.dialog_vs_request_name_text_view);
        final TextView fromTextView = layout.findViewById(R.id.dialog_vs_request_from_text_view);
        final TextView ratingTextView = layout.findViewById(R.id.dialog_vs_request_rating_text_view);
        final TextView dictTextView = layout.findViewById(R.id.dialog_vs_request_dict_text_view);
        final TextView boardTextView = layout.findViewById(R.id.dialog_vs_request_board_text_view);
        String file = json.getString("avatar_filename");

        // Uses the uploaded avatar only when the file name is non-empty and not the text "null". A
        // JSON null read through getString arrives as that text.
        if (file.length() > 0 && file.compareTo("null") != 0) {
            User.loadAvatarIntoImageView(activity, User.buildAvatarUrl(activity, file), profileImageView);
        } else {
            // Without an avatar file, a default image is chosen from the sender's gender.
            User.loadDefaultAvatarIntoImageView(activity, json.getInt("gender"), profileImageView);
        }

        nameTextView.setText(json.getString("handle"));
        fromTextView.setText(String.format(activity.getString(R.string.dialog_vs_request_from), json.getString("location_text")));
        ratingTextView.setText(String.format(activity.getString(R.string.dialog_vs_request_rating), json.getInt("rating")));
        dictTextView.setText(String.format(activity.getString(R.string.dialog_vs_request_dict), Game.getWordListText(activity, json.getInt("wordlist"))));
        boardTextView.setText(String.format(activity.getString(R.string.dialog_vs_request_board), Game.getBoardTypeText(activity, json.getInt("board_type"))));
        // The stars image is picked from the raw rating number.
        starsImageView.setImageResource(User.getStarsImage(json.getInt("rating")));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.dialog_vs_request_heading));
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setPositiveButton(R.string.create_vs_req_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Accepting sends only the game id; the dialog closes itself after the click.
                activity.dataApplication.requestVsGameAccept(gameid);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.create_vs_req_negative_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Rejecting sends the same game id through the reject request.
                activity.dataApplication.requestVsGameReject(gameid);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Same dp-to-px conversion as the profile dialog: 350 dp at density 2 gives 700 px.
        int pxWidth = (int) (WIDTH * activity.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        alertDialog.getWindow().setLayout(pxWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
