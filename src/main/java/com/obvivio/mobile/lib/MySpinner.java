/*
 * Spinner that listens to its own selections and recolours the text of the shown item with
 * R.color.spinner_text each time one is chosen.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

public class MySpinner extends androidx.appcompat.widget.AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    private final Context mContext;

    public MySpinner(final Context w_context, final AttributeSet w_attrs) {
        super(w_context, w_attrs);
        mContext = w_context;
        // Registers itself as listener. A listener set later by other code replaces this one, and
        // the recolouring stops.
        setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(final AdapterView<?> w_adapterView, final View w_view, final int w_position, final long w_id) {
        // Child 0 is the view showing the selection. It is null when no child has been laid out,
        // hence the check.
        final TextView textView = (TextView)w_adapterView.getChildAt(0);
        if (textView != null)
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.spinner_text));
    }

    @Override
    public void onNothingSelected(AdapterView<?> w_adapterView) {
    	}
	}
