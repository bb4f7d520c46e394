package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Wait notice whose OK, like DialogOpponent, sets FINISH_PREVIOUS and finishes the calling
 * activity. It keeps the default dialog width.
 */
public class DialogOpponentWait {
    public static void display(final MyActivity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_opponent_wait, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(view);
        builder.setTitle(R.string.dialog_opponent_wait_title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // a game was created
                activity.setResult(MyActivity.FINISH_PREVIOUS, null);
                activity.finish();
            }
        });

        builder.show();
    }
}
