/*
 * Shows a dialog that cannot be cancelled and that loads the given URL into a WebView with
 * JavaScript enabled. Its one button stays disabled for five seconds while a countdown shows the
 * seconds left on it. After that the button shows the close text, becomes enabled and cancels the
 * dialog when clicked.
 */
package com.obvivio.mobile.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class DialogStartMsg {

    @SuppressLint("SetJavaScriptEnabled")
    public static void display(MyActivity activity, String url)
    {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater  inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View            layout = inflater.inflate(R.layout.dialog_start_msg, null);
        final String    closeText = activity.getString(R.string.dialog_start_msg_close);
        final WebView   webView = layout.findViewById(R.id.dialog_start_msg_web_view);
        final Button    btn = layout.findViewById(R.id.dialog_start_msg_btn);

        btn.setEnabled(false);
        // With cancelling off, neither the back key nor a touch outside closes the dialog, so the
        // button is the only way out.
        alertDialogBuilder.setCancelable(false);

        // Runs for 5000 ms and ticks about every 1000 ms. Integer division truncates, so a tick at
        // 4980 ms left shows "4".
        CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn.setText(Long.toString(millisUntilFinished / 1000));
            }

            public void onFinish() {
                btn.setText(closeText);
                // Enabling happens only here, so the click listener below cannot fire before the
                // countdown ends.
                btn.setEnabled(true);
            }
        };
        countDownTimer.start();

        alertDialogBuilder.setView(layout);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        // show alert
        alertDialog.show();
    }
}
