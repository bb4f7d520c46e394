/*
 * Builds a list preference of notification sounds: a fixed "none" entry, then the system default
 * sound, then every notification ringtone returned by the RingtoneManager cursor. Entries hold the
 * titles shown and entry values hold the strings stored, kept as two parallel lists in the same
 * order. The default sound URI is kept in the static defaultUri, set anew each time the preference
 * is built.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.ArrayList;
import java.util.List;

public class MyRingtonePreference extends ListPreference {
	
	public static Uri defaultUri;
	/**
	 * Stored value for the "none" choice: a plain string with no scheme.
	 */
	public static Uri noneUri = Uri.parse("none");
	
	public MyRingtonePreference(Context w_context, AttributeSet w_attrs) {
		super(w_context, w_attrs);
		
        RingtoneManager ringtoneManager = new RingtoneManager(w_context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        
        List<CharSequence> entries = new ArrayList<CharSequence>();
        List<CharSequence> entryValues = new ArrayList<CharSequence>();
        
        // "Keine" zusätzlich
        entries.add(w_context.getResources().getString(R.string.my_ringtone_preference_none));
        entryValues.add(noneUri.toString());
        
        // "Standard" zusätzlich
        defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone defaultRingtone = RingtoneManager.getRingtone(w_context, defaultUri);
        // Uses the default sound's own title when the system can resolve it, and the app's
        // standard label otherwise.
        String standardString = (defaultRingtone == null) ? w_context.getString(R.string.my_ringtone_preference_standard) : defaultRingtone.getTitle(w_context);
        entries.add(standardString);
        entryValues.add(defaultUri.toString());

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            entries.add(title);

            int ringtoneId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String ringtoneUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            // Each value is the row's URI column joined to its ID. A URI U with ID 27 gives
            // "U/27".
            entryValues.add(ringtoneUri + "/" + ringtoneId);
            cursor.moveToNext();
        }

        this.setEntryValues(entryValues.toArray(new CharSequence[]{}));
        this.setEntries(entries.toArray(new CharSequence[]{}));
		}
	}
