/*
 * Builds and shows a dialog with the opponent's avatar, handle, location, rating and stars, then
 * resizes its window to a fixed width scaled for density. The calling activity is captured so that
 * OK can set its result and finish it. Closing the dialog any other way leaves the activity open.
 */
package com.obvivio.mobile.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows an opponent's profile. OK sets FINISH_PREVIOUS and finishes the calling activity, which
 * its caller treats as a created game.
 */
public class DialogOpponent {
    /**
     * Dialog width in dp; it is scaled to pixels after the dialog is shown.
     */
    private static float WIDTH = 340;

    public static void display(final MyActivity activity, User opponent) {
        // Used only to read the display density.
        Context context = activity.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog supplies the container.
        View view = inflater.inflate(R.layout.dialog_opponent, null);
        ImageView profileImageView = view.findViewById(R.id.dialog_opponent_profile_image_view);
        ImageView starsImageView = view.findViewById(R.id.dialog_opponent_stars_image_view);
        TextView nameTextView = view.findViewById(R.id.dialog_opponent_name_text_view);
        TextView fromTextView = view.findViewById(R.id.dialog_opponent_from_text_view);
        TextView ratingTextView = view.findViewById(R.id.dialog_opponent_rating_text_view);

        opponent.loadAvatarIntoImageView(activity, profileImageView);
        nameTextView.setText(opponent.getHandle());
        fromTextView.setText(String.format(activity.getString(R.string.dialog_vs_request_from), opponent.getLocationText()));
        ratingTextView.setText(String.format(activity.getString(R.string.dialog_vs_request_rating), opponent.getRating()));
        starsImageView.setImageResource(opponent.getStarsImage());

        final Dialog dialog = new AlertDialog.Builder(activity).
            setView(view).
            setTitle(activity.getString(R.string.dialog_opponent_heading)).
            setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // a game was created
                    activity.setResult(MyActivity.FINISH_PREVIOUS, null);
                    activity.finish();
                }
            }).create();

        // Shown first; setLayout below then resizes the displayed window.
        dialog.show();

        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; e.g. at density 2.625, 340
        // dp is 892.5 px, which becomes 893.
        int width = (int) (WIDTH * scale + 0.5f);

        // Only the width is fixed; the height still wraps the content.
        dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
    }
}
