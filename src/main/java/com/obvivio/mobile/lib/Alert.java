/*
 * Static helpers that show a simple alert dialog with a single OK button, or hand a URL to
 * whichever app handles ACTION_VIEW. The int overloads resolve string resources and then call the
 * String versions or repeat their logic. A title resource id of 0 means the dialog has no title.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Class for common alert dialogs and actions
 */
public class Alert {

    public static void dialog(Context context, int resTitle, int resMessage) {
        String title = resTitle == 0 ? null : context.getString(resTitle);
        String message = context.getString(resMessage);

        dialog(context, title, message);
    }

    /**
     * Builds the dialog on context but finishes activity when OK is pressed; cancelling the dialog
     * with back or an outside touch closes it without finishing.
     */
    public static void dialogAndFinish(final MyActivity activity, Context context, int resTitle, int resMessage) {
        String title = resTitle == 0 ? null : context.getString(resTitle);
        String message = context.getString(resMessage);

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Exit the activity
                                activity.finish();
                            }
                        }).show();
    }

    public static void dialog(Context context, int resTitle, String message) {
        String title = resTitle == 0 ? null : context.getString(resTitle);
        dialog(context, title, message);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Same as openUrl(Context, String), but the URL comes from a string resource.
     */
    public static void openUrl(Context context, int resUrl) {
        String url = context.getString(resUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void dialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // Pressing OK only dismisses the dialog; nothing else happens.
                            public void onClick(DialogInterface dialog, int whichButton){

                            }
                        }).show();
    }

    public static void openFacebookUrl(Context context) {
        // The URL comes from the url_facebook string resource and is opened like any other link.
        String url = context.getString(R.string.url_facebook);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
