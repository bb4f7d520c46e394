/*
 * Holds one chat message read from a server JSON row. parse fills the id, user id, ignored flag,
 * timestamp and message text, and the getters return them.
 */
package com.obvivio.mobile.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for server chat messages
 */

public class Chat {
    public static final int MAX_LENGTH = 200;

    private long mTimeStamp;
    private int mId;
    private int mUserId;
    private boolean mIgnored;
    private String mMessage;

    public Chat() {}

    private static long parseDateText(String dateText) {
        try {
            // kk is the 1-24 hour field. The text is read as CET and turned into epoch
            // milliseconds, and text that fails to parse gives 0.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
            timeFormat.setTimeZone(TimeZone.getTimeZone("CET")); // all times are in CET

            Date t = timeFormat.parse(dateText);
            return t.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getUserId() {
        return mUserId;
    }

    public boolean isIgnored() {
        return mIgnored;
    }

    public void parse(JSONObject row) throws JSONException {
        mId = row.getInt("id");
        String created = row.getString("created");
        mUserId = row.getInt("userid");
        // Only a value of 1 marks the message ignored; a missing field reads as 0.
        mIgnored = row.optInt("ignored") == 1;

        mTimeStamp = parseDateText(created);

        try {
            // If unescaping throws IllegalArgumentException, the raw msg text is kept instead.
            mMessage = StringEscapeUtils.unescapeJson((row.getString("msg")));
        } catch (IllegalArgumentException e) {
            mMessage = row.getString("msg");
        }
    }


}
