/*
 * Same base behaviour as MyFragment, but built on libGDX's AndroidFragmentApplication, so a
 * rendering fragment also gets the application's toaster, preferences and vibrator in onCreate. It
 * can also install a toolbar into the host's action bar. The application must be a
 * MyDataApplication and the host a MainActivity for the casts to succeed. The helper fields are
 * null before onCreate.
 */
package com.obvivio.mobile.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

public abstract class MyFragmentGDX extends AndroidFragmentApplication {
			
	protected MyDataApplication dataApplication;
	protected MyToaster toaster;
	protected MyPreferences preferences;
	protected MyVibrator vibrator;

											
	public abstract void event(int w_event, boolean w_completed, boolean w_success, Bundle w_bundle);
	
	
	protected MainActivity getMainActivity() {
		
		return (MainActivity)getActivity();
		}
	
	protected MyActivity getMyActivity() {
		
		return (MyActivity)getActivity();
		}
	
	/**
	 * Returns at once for toolbarId 0. Otherwise the toolbar found in the view becomes the support
	 * action bar, shown with home-as-up, a logo and no title.
	 */
	public void createActionBar(View view, int toolbarId) {
	
		// Parameter usw.
		if (toolbarId == 0)
			return;
				
		Toolbar toolbar = view.findViewById(toolbarId);
		
		// Aktionsleiste mit Inhalte belegen
		getMainActivity().setSupportActionBar(toolbar);
		ActionBar actionBar = getMainActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(null);
       	actionBar.setDisplayHomeAsUpEnabled(true);		
		}	
	
	//----- Laufzeit --------------------------------------------------------------------------------------										

	@Override
	public void onCreate(Bundle w_bundle) {
			
		// The superclass call comes first, as Fragment requires of every onCreate override, before
		// the helpers are looked up.
		super.onCreate(w_bundle);
		
	 	Activity activity = getActivity();
        dataApplication = (MyDataApplication)activity.getApplication();
		toaster = dataApplication.getMyToaster();
		preferences = dataApplication.getMyPreferences();
		vibrator = dataApplication.getMyVibrator();
		}

	//----- Hilfsfunktionen ------------------------------------------------------------------------	

	public void setToolbar(Toolbar w_toolbar) {
		getMainActivity().setSupportActionBar(w_toolbar);
		}

	}
