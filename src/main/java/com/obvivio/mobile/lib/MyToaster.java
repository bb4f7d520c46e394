/*
 * Shows toast messages grouped by type. Each type can be enabled separately, and all are on after
 * construction. The convenience methods turn a string resource, format arguments or HTML text into
 * a Spanned via Utils.fromHtml. All of them pass through make, which drops disabled types, places
 * the toast by the stored message-placement preference and shows it. A custom layout can replace
 * the standard toast view.
 */
package com.obvivio.mobile.lib;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MyToaster {
	
	public static final int TYPE_PLAYING = 0;
	public static final int TYPE_MATCHING = 1;
	public static final int TYPE_WAITING = 2;
	public static final int TYPE_STATUS = 3;
	public static final int TYPE_SYSTEM = 4;
	/**
	 * Size of mEnabled, one slot per TYPE_ constant. A type outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException in isEnabled.
	 */
	private static final int LEVELS = 5;


	public static final int GRAVITY_TOP = 0;
	public static final int GRAVITY_CENTER = 1;
	public static final int GRAVITY_BOTTOM = 2;

	private static final int MX = 0;
	/**
	 * Pixel offsets passed to every setGravity call: no horizontal shift and a vertical offset of
	 * 96.
	 */
	private static final int MY = 96;
	
	private final Context mContext;
	private final boolean[] mEnabled;
	/**
	 * Used only when make is called with preferencesPlacement false. Every helper here passes
	 * true, so it matters only to direct callers of make.
	 */
	private int mGravity;
	private final MyPreferences mMyPreferences;
	
	public MyToaster(Context w_context, MyPreferences w_preferences) {

		mMyPreferences = w_preferences;
		mContext = w_context;
		mEnabled = new boolean[LEVELS];
		mGravity = Gravity.CENTER;
		for (int i=0;i<LEVELS;i++)
			mEnabled[i] = true;
		}
	
	public int getMyPreferencesGravity() {

		int msgPlacement = mMyPreferences.getMsgPlacement();
		// Maps the stored 0, 1 or 2 to top, centre or bottom, each horizontally centred. Any other
		// stored number gives NO_GRAVITY.
		switch (msgPlacement) {
	
			case GRAVITY_TOP:
				return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	
			case GRAVITY_CENTER:
				return Gravity.CENTER;
	
			case GRAVITY_BOTTOM:
				return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	        }
		
		return Gravity.NO_GRAVITY;
		}
	
	public boolean isEnabled(int w_type) {
		return (mEnabled[w_type]);
	}
	
	public void setGravity(int w_gravity) {
		mGravity = w_gravity;
		}
	
	public void make(int w_type, Spanned w_text, int w_duration, boolean preferencesPlacement) {
			
		make(w_type, w_text, w_duration, preferencesPlacement, null);
		}
	
	public void make(int w_type, Spanned w_text, int w_duration, boolean preferencesPlacement, View w_layout) {
		
		if (!isEnabled(w_type))
			return;
		
	    final Toast toast = Toast.makeText(mContext, w_text, w_duration);
	    
		if (preferencesPlacement)
			toast.setGravity(getMyPreferencesGravity(), MX, MY);
		else
			toast.setGravity(mGravity, MX, MY);

		if (w_layout != null)
	    	toast.setView(w_layout);
		
	    toast.show();
		}
	
	public void toast(int w_type, int w_resId, Object... w_args) {
		// The resource string is a format pattern. With "%1$d moves" and 3, the text becomes "3
		// moves" before HTML markup is applied.
		make(w_type, Utils.fromHtml(String.format(mContext.getString(w_resId), w_args)), Toast.LENGTH_SHORT, true);
		}
	
	public void toastLong(int w_type, int w_resId) {
		make(w_type, Utils.fromHtml(mContext.getString(w_resId)), Toast.LENGTH_LONG, true);
		}
	
	public void toastLong(int w_type, int w_resId, Object... w_args) {
		make(w_type, Utils.fromHtml(String.format(mContext.getString(w_resId), w_args)), Toast.LENGTH_LONG, true);
		}
	
	public void toast(int w_type, Spanned w_text) {
		make(w_type, w_text, Toast.LENGTH_SHORT, true);
		}
	
	public void toast(int w_type, String w_text) {
		make(w_type, Utils.fromHtml(w_text), Toast.LENGTH_SHORT, true);
		}
	
	public void toastLong(int w_type, Spanned w_text) {
		make(w_type, w_text, Toast.LENGTH_LONG, true);
		}
	
	public void toastLong(int w_type, String w_text) {
		make(w_type, Utils.fromHtml(w_text), Toast.LENGTH_LONG, true);
		}
	
	public void toast(Activity w_activity, int w_layout, int w_type, String w_text) {
	
		Spanned text = Utils.fromHtml(w_text);

		// View Inflaten
		LayoutInflater layoutInflater = LayoutInflater.from(w_activity);
		// Inflates the given layout with the activity's R.id.root view as parent, then fills its
		// R.id.text TextView. The layout must contain that ID, or setText fails.
		View layout = layoutInflater.inflate(w_layout, w_activity.findViewById(R.id.root));

		// Text einsetzen
		TextView textView = layout.findViewById(R.id.text);
		textView.setText(text);

		// toaster
		make(w_type, text, Toast.LENGTH_SHORT, true, layout);
		}
	}
