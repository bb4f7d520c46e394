/*
 * Keeps the signed-in session state (local user id, auth key, server address, game list and user
 * list) and sends every server call through HttpRequest with itself as the listener. Each response
 * comes back through httpTaskSuccess or httpTaskFail, where validate may reroute it, parse updates
 * the lists, and event hands the result to the registered DataListener or queues it until one
 * registers. FCM payloads arrive as local broadcasts, go through handleFcmMessage to update game
 * and chat state, and can post system notifications. A counter for chat notifications and one for
 * event notifications are kept in MyPreferences and drive a grouped summary notification. Replies,
 * likes and dismissals come back through mNotificationReceiver. onCreate must run first, and
 * setLocalUserId should run before requests so that the user id and auth key are filled in.
 */
package com.obvivio.mobile.lib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpAsync.HttpAsyncListener so each HttpRequest call can pass this object as the
 * callback target. The Bundle given to each request returns as the tag in httpTaskSuccess or
 * httpTaskFail, which cast it back to a Bundle.
 */
public class MyDataApplication extends MyApplication implements HttpAsync.HttpAsyncListener {

    /**
     * A queued result held while no DataListener is registered. Its four fields match the
     * arguments of DataListener.event, and registerDataListener replays them in the order they
     * were added.
     */
    public static class Event {
        private final int Id;
        private final boolean HttpStatus;
        private final boolean Status;
        private final Bundle Bundle;

        private Event(int theId, boolean theHttpStatus, boolean theStatus, Bundle theBundle) {
            Id = theId;
            HttpStatus = theHttpStatus;
            Status = theStatus;
            Bundle = theBundle;
        }
    }
    private static final String TAG = "MyDataApplication";

    public static final int PROTOCOL_VERSION = 3;

    // app intents
    public static String FCM_MESSAGE_RECEIVED = "FCM_MESSAGE_RECEIVED";
    /**
     * Actions for in-process broadcasts, both handled by mFcmBroadcastReceiver.
     * FCM_REGISTRATION_COMPLETE carries a "token" extra, and any other action received is treated
     * as a message with a "payload" extra.
     */
    public static String FCM_REGISTRATION_COMPLETE = "FCM_REGISTRATION_COMPLETE";

    /**
     * The only two channel ids this app keeps. deleteOldNotificationChannels removes every other
     * channel on each start, so renaming one of these ids drops the user's settings for the old
     * channel.
     */
    private static final String NOTIFICATION_CHANNEL_CHAT_ID = "chat";
    private static final String NOTIFICATION_CHANNEL_EVENT_ID = "event";

    /**
     * Alert notifications always reuse id 1, so a new alert replaces the previous one. Id 2
     * belongs to the group summary, and getNotificationId steps over it when giving out ids.
     */
    private static final int NOTIFICATION_ID_ALERT = 1;
    private static final int NOTIFICATION_ID_ACTION_SUMMARY = 2;

    /**
     * Blink timing in milliseconds passed to setLights. That call only runs below API 26, where
     * channels do not exist yet.
     */
    private static final int NOTIFICATION_LIGHT_OFF_MS = 2000;
    private static final int NOTIFICATION_LIGHT_ON_MS = 500;

    /**
     * Group key shared by the summary and by each single notification, so the system can bundle
     * them under the summary.
     */
    private static final String NOTIFICATION_GROUP_ACTIONS = "OBVIVIO_ACTIONS";
    /**
     * Actions the system broadcasts when the user dismisses a notification. mNotificationReceiver
     * turns the summary action into a reset of both counters, and each per-type action into a
     * decrease of its own counter.
     */
    private static final String NOTIFICATION_DELETE_SUMMARY_INTENT = "com.obvivio.android.mobile.NOTIFICATION_DELETE_SUMMARY";
    private static final String NOTIFICATION_DELETE_CHAT_INTENT = "com.obvivio.android.mobile.NOTIFICATION_DELETE_CHAT";
    private static final String NOTIFICATION_DELETE_EVENT_INTENT = "com.obvivio.android.mobile.NOTIFICATION_DELETE_EVENT";

    /**
     * Actions fired by the Reply and Like buttons on chat notifications, which are only built on
     * API 24 and above.
     */
    private static final String NOTIFICATION_CHAT_REPLY_INTENT = "com.obvivio.android.mobile.NOTIFICATION_CHAT_REPLY";
    private static final String NOTIFICATION_CHAT_LIKE_INTENT = "com.obvivio.android.mobile.NOTIFICATION_CHAT_LIKE";

    /**
     * Key under which RemoteInput stores the typed reply. getMessageText reads it back with the
     * same key.
     */
    private static final String NOTIFICATION_KEY_CHAT_REPLY = "key_text_reply";

    /**
     * Extras placed on the reply and like intents so the receiver knows which notification to
     * cancel and which game to send the chat to.
     */
    private static final String NOTIFICATION_EXTRA_ID = "NOTIFICATION_EXTRA_ID";
    private static final String NOTIFICATION_CHAT_EXTRA_GAME_ID = "NOTIFICATION_CHAT_EXTRA_GAME_ID";

    /**
     * Type passed through the notification helpers. It selects the channel, the delete action and
     * which counter that delete action decreases.
     */
    private static final int NOTIFICATION_TYPE_EVENT = 1;
    private static final int NOTIFICATION_TYPE_CHAT = 2;

    /**
     * Upper bound on how many per-game chat drafts mActivityChatMessageCache holds before it
     * evicts entries.
     */
    private static final int MAX_ACTIVITY_CHAT_MESSAGES = 100;

    /**
     * Vibration pattern in the Android format: an initial delay of 0, then alternating on and off
     * times of 200 ms each, giving two pulses. It is used only below API 26.
     */
    private static final long[] NOTIFICATION_VIBRATE_DEFAULT = { 0, 200, 200, 200, 200 };

    /**
     * Returns the notification currently shown with the given id, or null when there is none or
     * the NotificationManager is unavailable. pushNotificationChatReply uses it to post a chat
     * notification again after a rejected reply.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private Notification getNotification(int id) {

        // get active notifications
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts from an empty array so that the loop below runs zero times and the method returns
        // null when the manager is null.
        StatusBarNotification[] activeNotifications = new StatusBarNotification[0];
        if (manager != null) {
            activeNotifications = manager.getActiveNotifications();
        }

        for(StatusBarNotification sbn : activeNotifications) {
            if (sbn.getId() == id) {
                return sbn.getNotification();
            }
        }

        return null;
    }

    // chat events broadcast receiver
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is ignored, and so is any action outside the five below. The filter in
            // onCreate admits only those five.
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case NOTIFICATION_DELETE_SUMMARY_INTENT:
                        resetNotificationCounters();
                        break;
                    case NOTIFICATION_DELETE_CHAT_INTENT:
                        decreaseNotificationChatCounter();
                        break;
                    case NOTIFICATION_DELETE_EVENT_INTENT:
                        decreaseNotificationEventCounter();
                        break;
                    case NOTIFICATION_CHAT_REPLY_INTENT:
                        pushNotificationChatReply(intent);
                        break;
                    case NOTIFICATION_CHAT_LIKE_INTENT:
                        pushNotificationChatLike(intent);
                        break;
                }
            }
        }
    };

    // intent related
    private DataListener mDataListener;
    /**
     * Results that arrived while no listener was registered and were marked sticky.
     * registerDataListener replays them only if the previous listener unregistered, and clears
     * them in every case.
     */
    private ArrayList<Event> mStickyEvents;

    // notifications
    private BroadcastReceiver mFcmBroadcastReceiver;

    // local user id
    private int mLocalUserId;
    /**
     * Stays empty from onCreate until setAuthKey loads it from preferences. While it is empty, a
     * new FCM token is not sent to the server.
     */
    private String mAuthKey;
    private User mLocalUser;
    private GameList mGameList;
    private UserList mUserList;
    private String mServer;

    /**
     * Master switch for posting alert and push notifications. handleFcmMessage still updates game
     * and chat state when it is off.
     */
    private boolean mPushNotification;

    // flags
    private boolean mActivitySleep;
    /**
     * Filled in from the "start_msg" object by parseGameUserList. They keep their default values
     * until that response has been parsed.
     */
    private boolean mStartMsgActive;
    private int mStartMsgId;
    private String mStartMsgUrl;
    /**
     * Two separate flags that hasRemovedAds combines, so either a removed-ads purchase or a full
     * license is enough.
     */
    private boolean mRemoveAds;
    private boolean mHasLicense;

    // reference to mMyPreferences
    private MyPreferences mMyPreferences;

    // keeps recently sent ChatActivity message
    private static LoadingCache<Integer, String> mActivityChatMessageCache;

    /**
     * Sets up the session defaults before any request can run. It then builds the draft cache,
     * registers the notification-action receiver and the in-process FCM receiver, and on API 26
     * and above replaces old notification channels with the chat and event channels.
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "UnspecifiedRegisterReceiverFlag"})
    public void onCreate() {
        super.onCreate();

        // Assigned before the lists are built because the GameList constructor and the later
        // notification code use this reference.
        mMyPreferences = getMyPreferences();

        setPushNotification(true);
        mActivitySleep = false;
        mDataListener = null;
        mStickyEvents = new ArrayList<>();

        mGameList = new GameList(mMyPreferences);
        mUserList = new UserList();

        mAuthKey = "";
        // The server base address comes from a string resource and is passed to every HttpRequest
        // call.
        mServer = getResources().getString(R.string.server);

        setRemovedAds(false);
        setFullAppLicense(false);

        // The cache is static but rebuilt on each onCreate, which discards earlier drafts. Because
        // the loader returns an empty string, a lookup for a game without a draft gives "" instead
        // of failing.
        mActivityChatMessageCache = CacheBuilder.newBuilder()
                .maximumSize(MAX_ACTIVITY_CHAT_MESSAGES)
                .build(new CacheLoader<Integer, String>() {
                    @Override
                    public String load(@NonNull Integer key) {
                        return "";
                    }
                });

        // register receivers
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addCategory(getPackageName());

        // Admits only the five notification actions. The intents created in this class add the
        // package name as a category, and this filter lists that category too.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFICATION_DELETE_CHAT_INTENT);
        filter.addAction(NOTIFICATION_DELETE_EVENT_INTENT);
        filter.addAction(NOTIFICATION_DELETE_SUMMARY_INTENT);
        filter.addAction(NOTIFICATION_CHAT_REPLY_INTENT);
        filter.addAction(NOTIFICATION_CHAT_LIKE_INTENT);
        filter.addCategory(getPackageName());
        // The receiver is not exported: from API 33 on by its flag, below that by a signature
        // permission that only this app holds. Its actions come only from this app's
        // notification PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotificationReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // FCM
        mFcmBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // token (registration to server)
                if (FCM_REGISTRATION_COMPLETE.equals(action)) {
                    String token = intent.getStringExtra("token");
                    if (!mAuthKey.isEmpty()) {
                        requestRegisterPushId(token);
                    }
                } else {
                    // process data, e.g., display notification
                    String payload = intent.getStringExtra("payload");
                    handleFcmMessage(payload);
                }
            }
        };
        // Both actions go to the same receiver through LocalBroadcastManager, which only delivers
        // broadcasts sent within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFcmBroadcastReceiver, new IntentFilter(FCM_MESSAGE_RECEIVED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFcmBroadcastReceiver, new IntentFilter(FCM_REGISTRATION_COMPLETE));

        // create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Stale channels are removed first, then the chat and event channels are created or
            // refreshed with the current localized name and description.
            deleteOldNotificationChannels();
            createNotificationChannels();
        }
    }

    /**
     * Deletes every channel whose id is not the chat or event id, including any channels that were
     * renamed. Nothing happens when the NotificationManager is unavailable.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteOldNotificationChannels() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // delete old chat & event notifications
        if (notificationManager != null) {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {

                // standard channels
                String id = channel.getId();
                switch (id) {
                    case NOTIFICATION_CHANNEL_CHAT_ID:
                    case NOTIFICATION_CHANNEL_EVENT_ID:
                        break;
                    default:
                        notificationManager.deleteNotificationChannel(channel.getId());
                        break;
                }
            }
        }
    }

    /**
     * Creates the chat and event channels, taking each channel's name and description from string
     * resources.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        String name = getString(R.string.notification_channel_chat_name);
        String desc = getString(R.string.notification_channel_chat_description);
        createNotificationChannel(NOTIFICATION_CHANNEL_CHAT_ID, name, desc);

        name = getString(R.string.notification_channel_event_name);
        desc = getString(R.string.notification_channel_event_description);
        createNotificationChannel(NOTIFICATION_CHANNEL_EVENT_ID, name, desc);
    }

    /**
     * Channels use high importance with vibration and lights on. From API 26 these channel
     * settings take the place of the per-notification vibrate, light and sound preferences that
     * are applied below 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String name, String description) {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        channel.enableVibration(true);
        channel.enableLights(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Stores the unsent chat text for a game id and replaces any earlier draft. It needs onCreate
     * to have built the static cache first.
     */
    public static void addActivityChatMessage(int gameid, String message) {
        mActivityChatMessageCache.put(gameid, message);
    }

    /**
     * Returns the draft for the game, or "" when there is none, since the loader yields an empty
     * string. A loader failure is logged and also gives "".
     */
    public static String getActivityChatMessage(int gameid) {
        try {
            return mActivityChatMessageCache.get(gameid);
        } catch (ExecutionException e) {
            Log.e(TAG, "Failed to get cached ChatActivity message", e);
        }
        return "";
    }

    public GameList getGameList() {
        return mGameList;
    }

    /**
     * Looks up mLocalUserId in the user list, so it only finds the user once setLocalUserId has
     * run and the user list holds that user.
     */
    public void setLocalUser() {
        mLocalUser = mUserList.getFromId(mLocalUserId);
    }

    public User getLocalUser() {
        return mLocalUser;
    }

    public UserList getUserList() {
        return mUserList;
    }

    public void clearDataListener() {
        mDataListener = null;
    }

    public void setAuthKey() {
        MyPreferences myPreferences = getMyPreferences();
        mAuthKey = myPreferences.getAuthKey();
    }

    /**
     * Loads the user id from preferences, gives it to the game list and then loads the auth key.
     * Later requests send both values.
     */
    public void setLocalUserId() {
        mLocalUserId = mMyPreferences.getLocalUserId();
        mGameList.setLocalUserId(mLocalUserId);
        setAuthKey();
    }

    public void clearLists() {
        // clear lists
        mGameList.clear();
        mUserList.clear();
    }

    /**
     * True when either a removed-ads purchase or a full license is recorded.
     */
    public boolean hasRemovedAds() {
        return mRemoveAds || mHasLicense;
    }

    public void setRemovedAds(boolean removed) {
        mRemoveAds = removed;
    }
    public void setFullAppLicense(boolean iAmSupporter) {
        mHasLicense = iAmSupporter;
    }

    /**
     * The gameid put in the tag Bundle comes back in httpTaskSuccess, where parse reads it to find
     * the game the response belongs to.
     */
    public void requestChatSet(int gameId, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        HttpRequest.chatSet(this, bundle, mServer, mAuthKey, mLocalUserId, gameId, message);
    }

    // Request for a single game
    public void requestGameData(int gameId) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        // Passes response id 9, which parse routes to parseGameData so the single game is
        // refreshed from the response text.
        HttpRequest.gameData(9, this, bundle, mServer, mAuthKey, gameId, mLocalUserId);
    }

    /**
     * The caller picks the response id. parse handles ids 51 and 52 with parseChatAll. The
     * trailing 0 sits in the position where pushChat passes a timestamp.
     */
    public void requestChatGet(int code, int gameId) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        HttpRequest.chatGet(code, this, bundle, mServer, mAuthKey, mLocalUserId, gameId, 0);
    }

    public void requestChatRead(int gameId) {
        HttpRequest.chatRead(this, new Bundle(), mServer, mAuthKey, mLocalUserId, gameId);
    }

    public void requestDaterGame(int gender, int location) {
        HttpRequest.daterGame(this, new Bundle(), mServer, mAuthKey, mLocalUserId, gender, location);
    }

    public void requestGamerGame(int ratingLevel, int wordList, int boardType) {
        HttpRequest.gamerGame(this, new Bundle(), mServer, mAuthKey, mLocalUserId, ratingLevel, wordList, boardType);
    }

    public void requestVsGame(int opponentUserId, int wordList, int boardType) {
        HttpRequest.vsGame(this, new Bundle(), mServer, mAuthKey, mLocalUserId, opponentUserId, wordList, boardType);
    }

    public void requestFriendList() {
        HttpRequest.friendList(this, new Bundle(), mServer, mAuthKey, mLocalUserId);
    }

    public void requestIgnoreList() {
        HttpRequest.ignoreList(this, new Bundle(), mServer, mAuthKey, mLocalUserId);
    }

    /**
     * Sends product id 2 only when ads are removed and getLanguage returns '/'. In every other
     * case it sends 0.
     */
    public void requestCommunity() {
        int productid = 0;
        if (hasRemovedAds() && (getLanguage() == '/')) {
            productid = 2;
        }
        HttpRequest.community(this, new Bundle(), mServer, mAuthKey, mLocalUserId, productid);
    }

    public void requestFriendAdd(int userId) {
        HttpRequest.friendAdd(this, new Bundle(), mServer, mAuthKey, mLocalUserId, userId);
    }

    public void requestFriendRemove(int userId) {
        HttpRequest.friendRemove(this, new Bundle(), mServer, mAuthKey, mLocalUserId, userId);
    }

    public void requestIgnoreAdd(int userId) {
        HttpRequest.ignoreAdd(this, new Bundle(), mServer, mAuthKey, mLocalUserId, userId);
    }

    public void requestIgnoreRemove(int userId) {
        HttpRequest.ignoreRemove(this, new Bundle(), mServer, mAuthKey, mLocalUserId, userId);
    }

    // rules request
    public void requestRules() {
        HttpRequest.rules(this, new Bundle(), mServer, mAuthKey, mLocalUserId);
    }

    /**
     * The three top-list requests differ only in the path passed to HttpRequest.toplist.
     */
    public void requestTopListRating() {
        HttpRequest.toplist(this, new Bundle(), mServer, mAuthKey, mLocalUserId, "toplist/highscore");
    }

    public void requestTopListGames() {
        HttpRequest.toplist(this, new Bundle(), mServer, mAuthKey, mLocalUserId, "toplist/gamescore");
    }

    public void requestTopListWeeklyRating() {
        HttpRequest.toplist(this, new Bundle(), mServer, mAuthKey, mLocalUserId, "toplist/rocket");
    }

    public void requestUserFind(String handle) {
        HttpRequest.userFind(this, new Bundle(), mServer, mAuthKey, mLocalUserId, handle);
    }

    public void requestUserList(int code, String userIds) {
        HttpRequest.userList(code, this, new Bundle(), mServer, mAuthKey, mLocalUserId, userIds);
    }

    public void requestPrefsPersonal(String nick, String motto, int gender, String city, int countryId, String web) {
        HttpRequest.prefsPersonal(this, new Bundle(), mServer, mAuthKey, mLocalUserId, nick, motto, gender, city, countryId, web);
    }

    public void requestPrefsPasswordWithCurrent(String currentPassword, String newPassword, String confirmNewPassword) {
        HttpRequest.prefsPasswordWithCurrent(this, new Bundle(), mServer, mAuthKey, mLocalUserId, currentPassword, newPassword, confirmNewPassword);
    }

    /**
     * Returns the boolean from HttpRequest.prefsPicture and passes the application context along
     * with the image Uri.
     */
    public boolean requestPrefsPicture(Uri imageUri) {
        return HttpRequest.prefsPicture(this, new Bundle(), mServer, mAuthKey, mLocalUserId, MyApplication.getAppContext(), imageUri);
    }

    public void requestPrefsPictureRemove() {
        HttpRequest.prefsPictureRemove(this, new Bundle(), mServer, mAuthKey, mLocalUserId);
    }

    public void requestPrefsTerminate(String csv) {
        HttpRequest.prefsTerminate(this, new Bundle(), mServer, mAuthKey, mLocalUserId, csv);
    }

    public void requestVsGameAccept(int gameId) {
        HttpRequest.vsGameAccept(this, new Bundle(), mServer, mAuthKey, mLocalUserId, gameId);
    }

    public void requestVsGameReject(int gameId) {
        HttpRequest.vsGameReject(this, new Bundle(), mServer, mAuthKey, mLocalUserId, gameId);
    }

    /**
     * The overload without arguments sends only the session values. The overload below also sends
     * the device type resource and a push id.
     */
    public void requestStart() {
        HttpRequest.gameUserList(this, new Bundle(), mServer, mAuthKey, mLocalUserId);
    }

    public void requestStart(String pushId) {
        HttpRequest.gameUserList(this, new Bundle(), mServer, mAuthKey, mLocalUserId, getResources().getInteger(R.integer.device_type), pushId);
    }

    public void requestQuit(int gameId, int turn) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        HttpRequest.quit(this, bundle, mServer, mAuthKey, gameId, turn, mLocalUserId);
    }

    /**
     * The only request here that sends neither the auth key nor the user id, only the server
     * address.
     */
    public void requestAlert() {
        HttpRequest.alert(this, new Bundle(), mServer);
    }

    /**
     * Like quit, swap and word, it puts the gameid in the tag so that parseGameMove can find the
     * game once the response arrives.
     */
    public void requestPass(int gameId, int turn) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        HttpRequest.pass(this, bundle, mServer, mAuthKey, gameId, turn, mLocalUserId);
    }

    public void requestSwap(int gameId, int turn, String letters) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        HttpRequest.swap(this, bundle, mServer, mAuthKey, gameId, turn, mLocalUserId, letters);
    }

    public void requestWord(int gameId, int turn, String words) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        HttpRequest.word(this, bundle, mServer, mAuthKey, gameId, turn, mLocalUserId, words);
    }

    /**
     * The token is copied into the tag Bundle so that the listener receives it along with the
     * result.
     */
    public void requestRegisterPushId(String fcmToken) {
        Bundle bundle = new Bundle();
        bundle.putString("token", fcmToken);
        HttpRequest.registerPushId(this, bundle, mServer, mAuthKey, mLocalUserId, getResources().getInteger(R.integer.device_type), fcmToken);
    }

    // returns whether the event is kept as sticky event
    private boolean parse(int id, Bundle bundle, String data) throws JSONException {
        // Ids in the first case group return true without local parsing, which keeps them sticky.
        // Ids 8, 45 and 50 and any unknown id return false, so they are dropped when no listener
        // is registered. A JSONException from a helper leaves the method before the sort and
        // before "data" is set, and httpTaskSuccess catches it.
        boolean parsed = true;
        switch (id) {
            // responses without local parsing
            case 2:
            case 3:
            case 4:
            case 20:
            case 43:
            case 46:
            case 70:
            case 90:
            case 91:
            case 92:
            case 95:
            case 96:
            case 97:
            case 100:
            case 110:
            case 112:
            case 113:
            case 114:
            case 115:
                break;
            // The start response fills both lists and then sends a further vsGameFind request
            // itself. It is not kept as sticky.
            case 8:
                parseGameUserList(bundle, data);
                parsed = false;
                break;
            case 9:
                parseGameData(bundle.getInt("gameid"), data);
                break;
            case 11:
                parsePushGameMove(bundle.getInt("gameid"), data);
                break;
            case 12:
                parseNewGame(data);
                break;
            case 24:
                parseUserList(data);
                break;
            case 30:
            case 31:
            case 32:
            case 33:
                parseGameMove(bundle.getInt("gameid"), data);
                break;
            case 40:
            case 41:
                parseCreateGame(bundle, data);
                break;
            case 45:
                parseVsGameAccept(data);
                parsed = false;
                break;
            case 50:
                parseChatSet(bundle.getInt("gameid"), data);
                parsed = false;
                break;
            case 51:
            case 52:
                parseChatAll(bundle.getInt("gameid"), data);
                break;
            case 60:
                parseChatPush(bundle.getInt("gameid"), data);
                break;
            default:
                parsed = false;
                break;
        }

        // The game list is re-sorted after every response, including responses this method did not
        // parse.
        if (mGameList != null) {
            mGameList.sort();
        }

        // The raw response text is always handed to the listener under "data", whatever the id.
        bundle.putString("data", data);

        return parsed;
    }

    /**
     * Copies "code" into the Bundle for the listener. Only "start" creates a game from "game",
     * adds users from "user" and puts the opponent's id under "userid". A missing "code" throws
     * JSONException.
     */
    private void parseCreateGame(Bundle bundle, String data) throws JSONException {
        JSONObject main = new JSONObject(data);
        String code = main.getString("code");

        bundle.putString("code", code);

        if (code.equals("start")) {
            JSONObject gameHash = main.getJSONObject("game");
            JSONArray userArray = main.getJSONArray("user");

            Game game = mGameList.parseSingle(this, gameHash);
            mUserList.parse(this, userArray);

            bundle.putInt("userid", game.getOpponentUserId());
        }
    }

    // update of a single game
    private void parseGameData(int gameId, String data) throws JSONException {
        mGameList.update(gameId, data);
    }

    /**
     * Acts only when "result" is present and true. The game is updated from the same response
     * before hasEnded is checked, so the ended state reflects this move. When the game is unknown
     * after the update, nothing further happens.
     */
    private void parseGameMove(int gameId, String data) throws JSONException {
        Game game;

        JSONObject main = new JSONObject(data);
        if (main.has("result")) {
            if (main.getBoolean("result"))
            {
                String code;

                // update game data
                mGameList.update(gameId, data);
                game = mGameList.getFromId(gameId);
                if (game == null) {
                    return;
                }

                // game ended, refresh both users
                if (game.hasEnded()) {
                    // For opponent 17 and local user 5, this builds the id list "17,5", which is
                    // sent with response id 24 and parsed by parseUserList.
                    String userIds = game.getOpponentUserId() + "," + game.getLocalUserId();
                    HttpRequest.userList(24, this, new Bundle(), mServer, mAuthKey, mLocalUserId, userIds);
                }

                // handle move by code
                code = main.getString("code");
                // A code other than these four is ignored after the game update. A missing "code"
                // throws JSONException after the update has already been applied.
                switch (code) {
                    case "quit":
                        game.msgQuit(main);
                        break;
                    case "pass":
                        game.msgPass(main);
                        break;
                    case "swap":
                        game.msgSwap(main);
                        break;
                    case "word":
                        game.msgWordsSuccess(main);
                        break;
                }
            }
        }
    }

    /**
     * Requires "games", "users", "start_msg" with id, active and url, and "time". A missing key
     * throws before the lists change, although start-message fields read before the failing key
     * keep their new values.
     */
    private void parseGameUserList(Bundle bundle, String data) throws JSONException {
        JSONObject main = new JSONObject(data);
        JSONArray gameArray = main.getJSONArray("games");
        JSONArray userArray = main.getJSONArray("users");

        JSONObject jStartMsg = main.getJSONObject("start_msg");
        mStartMsgId = jStartMsg.getInt("id");
        mStartMsgActive = jStartMsg.getBoolean("active");
        mStartMsgUrl = jStartMsg.getString("url");

        // store last access time to preferences
        storeLastAccessTimeStamp(main.getInt("time"));

        // store local lists
        mGameList.parseMultiple(this, gameArray);
        mUserList.parse(this, userArray);

        // Reuses the same tag Bundle for the follow-up vsGameFind request, so its response arrives
        // with that Bundle.
        HttpRequest.vsGameFind(this, bundle, mServer, mAuthKey, mLocalUserId);
    }

    /**
     * The response must be a top-level JSON array of users. It is merged with the application
     * context.
     */
    private void parseUserList(String data) throws JSONException {
        JSONArray userArray = new JSONArray(data);
        mUserList.parse(getApplicationContext(), userArray);
    }

    /**
     * Handles the response to the gameDataAndUserList request sent by pushGameMove for a "start"
     * push. It adds the new game and its users.
     */
    private void parseNewGame(String data) throws JSONException {
        JSONObject main = new JSONObject(data);

        JSONObject gameHash = main.getJSONObject("game");
        JSONArray userArray = main.getJSONArray("user");

        mGameList.parseSingle(this, gameHash);
        mUserList.parse(this, userArray);
    }

    /**
     * A pushed move is applied by refreshing the stored game from the full game data response.
     */
    private void parsePushGameMove(int gameId, String data) throws JSONException {
        mGameList.update(gameId, data);
    }

    /**
     * Replaces the chat state of a known game with the fetched messages and then calls
     * findAndShow. An unknown game id makes the response a no-op.
     */
    private void parseChatAll(int gameId, String data) throws JSONException {
        JSONArray chatArray = new JSONArray(data);

        Game game = mGameList.getFromId(gameId);
        if (game == null) return;

        game.setChatLoaded();
        game.getChatList().parseMultiple(chatArray);

        game.updateLastChatTime();

        mGameList.findAndShow();
    }

    /**
     * Works like parseChatAll but also sets the game's chat flag, which marks a pushed message as
     * new. The reply and like paths clear that flag again.
     */
    private void parseChatPush(int gameId, String data) throws JSONException {
        JSONArray chatArray = new JSONArray(data);

        Game game = mGameList.getFromId(gameId);
        if (game == null) return;

        game.setChatLoaded();
        game.setChat(true);
        game.getChatList().parseMultiple(chatArray);

        game.updateLastChatTime();

        mGameList.findAndShow();
    }

    /**
     * Adds the single chat object the server returns after a send. It is not sticky, so it is lost
     * when no listener is registered.
     */
    private void parseChatSet(int gameId, String data) throws JSONException {
        JSONObject main = new JSONObject(data);

        Game game = mGameList.getFromId(gameId);
        if (game == null) return;

        game.getChatList().parseSingle(main);

        game.updateLastChatTime();

        mGameList.findAndShow();
    }

    /**
     * Only a "start" code adds the accepted game and its users. Any other code leaves the lists
     * unchanged.
     */
    private void parseVsGameAccept(String data) throws JSONException {
        JSONObject main = new JSONObject(data);
        String code = main.getString("code");
        if (code.equals("start")) {
            JSONObject jGame = main.getJSONObject("game");
            JSONArray  jUser = main.getJSONArray("user");
            mGameList.parseSingle(this, jGame);
            mUserList.parse(this, jUser);
        }
    }

    /**
     * Drops pushes addressed to another user. Since optInt gives 0 when "userid" is missing, such
     * a push passes only when the local id is 0. A "start" push fetches the new game even when it
     * is not known yet. For an existing game a push must carry a newer turn: with stored turn 7, a
     * push with turn 7 is ignored and turn 8 proceeds.
     */
    private void pushGameMove(JSONObject main) throws JSONException {

        // ignore message not addressed to the local user
        if (main.optInt("userid") != mLocalUserId) return;

        Bundle bundle = new Bundle();
        String code = main.getString("code");
        int gameId = main.getInt("gameid");
        int turn = main.getInt("turn");

        Game game = mGameList.getFromId(gameId);
        bundle.putString("code", code);
        bundle.putInt("gameid", gameId);
        bundle.putInt("turn", turn);

        if ("start".equals(code)) {
            HttpRequest.gameDataAndUserList(12, this, bundle, mServer, mAuthKey, gameId, mLocalUserId);
        } else if (game == null) {
            // unknown game
            return;
        } else if (turn <= game.getTurn()) {
            // move is not newer than the stored game
            return;
        } else {
            switch (code) {
                case "quit":
                case "autoguit":
                    // game ended, also refresh both users
                    HttpRequest.gameData(11, this, bundle, mServer, mAuthKey, gameId, mLocalUserId);
                    // The same Bundle serves as the tag for both requests, so the listener gets
                    // the same Bundle for ids 11 and 24.
                    HttpRequest.userList(24, this, bundle, mServer, mAuthKey, mLocalUserId, game.getOpponentUserId() + "," + game.getLocalUserId());
                    break;
                case "pass":
                case "swap":
                case "word":
                    HttpRequest.gameData(11, this, bundle, mServer, mAuthKey, gameId, mLocalUserId);
                    break;
            }
        }
    }

    /**
     * Fetches chat from the earlier of the two timestamps so no message is missed. With a push
     * timestamp of 1000 and a last stored chat at 950, it asks from 950. Pushes for unknown games
     * are ignored.
     */
    public void pushChat(JSONObject main) {
        int gameId = main.optInt("gameid");
        Game game = mGameList.getFromId(gameId);
        if (game != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("gameid", gameId);
            // use the earlier of the push timestamp and the last chat timestamp
            long timestamp = Math.min(main.optLong("timestamp"), game.getChatList().getLastTimeStamp());
            HttpRequest.chatGet(60, this, bundle, mServer, mAuthKey, mLocalUserId, gameId, timestamp);
        }
    }

    /**
     * Forwards the raw payload as sticky event 14 with both flags true, so a challenge survives
     * until a listener registers.
     */
    public void pushRequest(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("payload", data);
        event(14, true, true, bundle, true);
    }

    /**
     * Routes by "code". optString gives "" when the key is missing, and that value, like any
     * unlisted code, matches no case and is ignored.
     */
    private void pushInGame(JSONObject main, String data) throws JSONException {
        String code = main.optString("code");
        switch (code) {
            // chat
            case "chat":
                pushChat(main);
                break;

            // in game moves
            case "quit":
            case "autoguit":
            case "pass":
            case "swap":
            case "word":
            case "start":
                pushGameMove(main);
                break;

            case "request":
                pushRequest(data);
                break;
        }
    }

    /**
     * The message is JSON-unescaped first. If unescaping rejects the text, the raw "msg" field is
     * used instead. Below API 24 a plain notification is posted. From 24 the notification gets
     * Reply and Like actions that share its id.
     */
    private void pushNotificationChat(JSONObject main, String handle, String avatar, int gender) throws JSONException {
        String message;
        try {
            message = StringEscapeUtils.unescapeJson(main.optString("message"));
        } catch (IllegalArgumentException e) {
            message = main.getString("msg");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notification(handle, message, avatar, gender, NOTIFICATION_TYPE_CHAT);
        } else {
            int notificationId = getNotificationId();

            // reply intent
            Intent replyIntent = new Intent(NOTIFICATION_CHAT_REPLY_INTENT).addCategory(getPackageName()).setPackage(getPackageName());
            replyIntent.putExtra(NOTIFICATION_EXTRA_ID, notificationId);
            replyIntent.putExtra(NOTIFICATION_CHAT_EXTRA_GAME_ID, main.optInt("gameid"));
            // Must be mutable because the system writes the RemoteInput text into this intent when
            // the user replies.
            PendingIntent replyPendingIntent = PendingIntent.getBroadcast(this, notificationId, replyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // like intent
            Intent likeIntent = new Intent(NOTIFICATION_CHAT_LIKE_INTENT).addCategory(getPackageName());
            likeIntent.putExtra(NOTIFICATION_EXTRA_ID, notificationId);
            likeIntent.putExtra(NOTIFICATION_CHAT_EXTRA_GAME_ID, main.optInt("gameid"));
            PendingIntent likePendingIntent = PendingIntent.getBroadcast(this, notificationId, likeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteInput directReply = new RemoteInput.Builder(NOTIFICATION_KEY_CHAT_REPLY).setLabel(getResources().getString(R.string.activity_chat_write_message)).build();
            // Direct reply uses the RemoteInput key that getMessageText reads. Generated replies
            // let the system offer suggested responses.
            NotificationCompat.Action actionReply = new NotificationCompat.Action.Builder(R.drawable.ic_reply_grey600_24dp, getResources().getString(R.string.notification_event_chat_reply), replyPendingIntent).setAllowGeneratedReplies(true).addRemoteInput(directReply).build();
            NotificationCompat.Action actionLike = new NotificationCompat.Action.Builder(R.drawable.ic_thumbup_grey600_24dp, getResources().getString(R.string.notification_event_chat_like), likePendingIntent).build();

            ArrayList<NotificationCompat.Action> actionList = new ArrayList<>();
            actionList.add(actionReply);
            actionList.add(actionLike);

            notification(notificationId, handle, message, avatar, gender, NOTIFICATION_TYPE_CHAT, actionList);
        }

    }

    /**
     * Increments the stored id and saves it so ids keep growing across restarts. The loop steps
     * over the summary id: a stored value of 1 becomes 2, matches the summary id and moves on to
     * 3.
     */
    private int getNotificationId() {
        // skip the id reserved for the summary notification
        int notificationId = getMyPreferences().getNotificationId(NOTIFICATION_ID_ACTION_SUMMARY);
        while (++notificationId == NOTIFICATION_ID_ACTION_SUMMARY) ;
        getMyPreferences().setNotificationId(notificationId);
        getMyPreferences().apply();
        return notificationId;
    }

    /**
     * Removes all of this app's notifications. The chat and event counters are left as they are.
     */
    public void notificationCancelAll() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancelAll();
    }

    /**
     * An alert payload resets the alert-shown flag, may show an alert and always requests the
     * alert text. It then continues into the push_ts check and in-game handling like any other
     * payload. Malformed JSON is printed and the payload is dropped.
     */
    private void handleFcmMessage(String payload) {
        JSONObject json;
        try {
            json = new JSONObject(payload);

            // alert message
            if (json.has("alert")) {
                mMyPreferences.setAlertShown(false);
                mMyPreferences.apply();
                if (mPushNotification) {
                    String title = json.getString("title");
                    String message = json.getString("alert");
                    showAlertNotification(title, message);
                }
                requestAlert();
            }

            // ignore push events older than the last access
            if (json.has("push_ts")) {
                // Only strictly older pushes are dropped: with a last access of 1005, a push_ts of
                // 1000 is skipped and a push_ts of 1005 is kept.
                if (json.getInt("push_ts") < mMyPreferences.getLastAccess()) {
                    return;
                }
            }
            pushInGame(json, payload);

            // State is updated whether or not a notification is shown. Showing one needs both the
            // in-memory switch and the preference.
            if (mPushNotification && mMyPreferences.pushNotify()) {
                pushNotification(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps server status codes to ids that replace the request id in httpTaskSuccess: maint gives
     * 3, nologin 2 and incompat_proto 4. Empty data, data not starting with '{', a missing "code"
     * or any other code gives 0, which keeps the original id.
     */
    private int validate(String data) throws JSONException {
        int status = 0;
        if ((data.length() != 0) && (data.charAt(0) == '{')) {
            JSONObject main = new JSONObject(data);
            if (main.has("code")) {
                String code = main.getString("code");
                switch (code) {
                    case "maint":
                        status = 3;
                        break;
                    case "nologin":
                        status = 2;
                        break;
                    case "incompat_proto":
                        status = 4;
                        break;
                }
            }
        }
        return status;
    }

    /**
     * Client received an alert
     *
     * @param title    Notification title
     * @param message  Notification message
     */
    private void showAlertNotification(String title, String message) {
        // Builds an alert that opens SplashActivity and posts it under the fixed alert id. Below
        // API 26 the vibrate, light and sound preferences are applied to the notification itself.
        long when = System.currentTimeMillis();

        // intent opens SplashActivity
        Intent activityIntent = new Intent(this, SplashActivity.class);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_EVENT_ID);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // vibrate or set ringtone using deprecated methods
            if (mMyPreferences.pushNotifyVibrate()) {
                builder.setVibrate(NOTIFICATION_VIBRATE_DEFAULT);
            }
            if (mMyPreferences.pushNotifyLight()) {
                builder.setLights(ContextCompat.getColor(this, R.color.obvivio_yellow), NOTIFICATION_LIGHT_ON_MS, NOTIFICATION_LIGHT_OFF_MS);
            }
            String strUri = mMyPreferences.getPushNotifySound();
            // A sound is set only when the stored preference differs from the "none" ringtone Uri.
            if (!strUri.equals(MyRingtonePreference.noneUri.toString())) {
                Uri ringtoneUri = Uri.parse(strUri);
                builder.setSound(ringtoneUri);
            }
        }

        Notification notification = builder

                .setContentIntent(activityPendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(title + "." + message + ".")
                .setWhen(when)
                .setAutoCancel(true)

                // alert specific
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.obvivio_yellow))

                .build();

        // Without POST_NOTIFICATIONS the notification is built but not posted, and the method
        // returns quietly.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID_ALERT, notification);
    }

    /**
     * The counter for the notification's type is raised and saved before the notification is
     * built. NotificationAsync reads the counters afterwards in onPostExecute, so the total it
     * sees includes this one. Unknown codes change no counter and post nothing. A missing "code"
     * throws JSONException.
     */
    private void pushNotification(JSONObject main) throws JSONException {

        // fetch code
        String code = main.getString("code");

        String handle = main.optString("handle");
        String avatar = main.optString("avatar_filename");
        // A missing gender defaults to GENDER_FEMALE for the default avatar.
        int gender = main.optInt("gender", User.GENDER_FEMALE);

        // preferences
        int notificationChatCount = mMyPreferences.getPushNotifyChatCounter();
        int notificationEventCount = mMyPreferences.getPushNotifyEventCounter();
        switch (code) {
            case "pass":
            case "quit":
            case "swap":
            case "word":
            case "autoguit":
                mMyPreferences.setPushNotifyEventCounter(notificationEventCount + 1);
                pushNotificationMove(main, handle, avatar, gender);
                break;
            case "expire":
                mMyPreferences.setPushNotifyEventCounter(notificationEventCount + 1);
                pushNotificationExpire(main, handle, avatar, gender);
                break;
            case "start":
                mMyPreferences.setPushNotifyEventCounter(notificationEventCount + 1);
                pushNotificationStart(main, handle, avatar, gender);
                break;
            case "request":
                mMyPreferences.setPushNotifyEventCounter(notificationEventCount + 1);
                pushNotificationRequest(handle, avatar, gender);
                break;
            case "chat":
                mMyPreferences.setPushNotifyChatCounter(notificationChatCount + 1);
                pushNotificationChat(main, handle, avatar, gender);
                break;
        }
        mMyPreferences.apply();
    }

    /**
     * The "start" boolean picks the text: true means the local user moves first. A missing key
     * throws JSONException.
     */
    private void pushNotificationStart(JSONObject main, String handle, String avatar, int gender) throws JSONException {
        String title = String.format(getString(R.string.notification_start_heading), handle);
        boolean localUserIsFirst = main.getBoolean("start");
        String message = localUserIsFirst ? getString(R.string.notification_start_your_turn_text) : getString(R.string.notification_start_opponent_turn_text);
        notification(title, message, avatar, gender, NOTIFICATION_TYPE_EVENT);
    }

    private void pushNotificationRequest(String handle, String avatar, int gender) {
        String title = String.format(getString(R.string.notification_challenge_title), handle);
        String message = getString(R.string.notification_challenge_text);
        notification(title, message, avatar, gender, NOTIFICATION_TYPE_EVENT);
    }

    /**
     * Always posted under the fixed summary id, so a new summary replaces the old one. Dismissing
     * it resets both counters. The channel follows the type of the notification that triggered it.
     */
    private void showSummaryNotification(int chatCount, int eventCount, int notificationType) {
        long when = System.currentTimeMillis();

        String title = getString(R.string.notification_events_title);
        String message = buildSummaryText(chatCount, eventCount);

        // intent
        Intent activityIntent = new Intent(this, SplashActivity.class);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);
        // Uses request code 0 with an immutable flag, so every summary shares one delete
        // PendingIntent for this action.
        Intent deleteIntent = new Intent(NOTIFICATION_DELETE_SUMMARY_INTENT).addCategory(getPackageName());
        PendingIntent deleteResultIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = (notificationType == NOTIFICATION_TYPE_CHAT) ? NOTIFICATION_CHANNEL_CHAT_ID : NOTIFICATION_CHANNEL_EVENT_ID;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder
                .setContentIntent(activityPendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setWhen(when)
                .setAutoCancel(true)
                .setDeleteIntent(deleteResultIntent)
                .setShowWhen(true)
                .setContentTitle(title)
                .setContentText(message)
                .setGroupSummary(true)
                .setGroup(NOTIFICATION_GROUP_ACTIONS)
                .setColor(ContextCompat.getColor(this, R.color.obvivio_yellow))
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID_ACTION_SUMMARY, notification);
    }

    /**
     * Joins the event part and the chat part, adding the "and" text only when both are positive.
     * For 2 events and 1 chat this gives the many-games text, then " and ", then the single-chat
     * text. Zero or negative counts give an empty string.
     */
    private String buildSummaryText(int numChats, int numEvents) {
        String text = "";

        // turn events
        if (numEvents == 1) {
            String template = getString(R.string.notification_event_game_single);
            String strEvents = String.format(template, numEvents);
            text += strEvents;
        } else if (numEvents > 1) {
            String template = getString(R.string.notification_event_game_many);
            String strEvents = String.format(template, numEvents);
            text += strEvents;
        }

        // join
        if ((numEvents > 0) && (numChats > 0)) {
            text += " " + getString(R.string.notification_event_and) + " ";
        }

        // messages
        if (numChats == 1) {
            String template = getString(R.string.notification_event_chat_single);
            String numChatString = String.format(template, numChats);
            text += numChatString;
        } else if (numChats > 1) {
            String template = getString(R.string.notification_event_chat_many);
            String numChatString = String.format(template, numChats);
            text += numChatString;
        }

        return text;
    }

    /**
     * Allocates a fresh id, so each call adds a new notification instead of replacing one.
     */
    public void notification(String title, String message, String avatarFileName, int gender, int notificationType) {
        new NotificationAsync(getNotificationId(), title, message, avatarFileName, gender, notificationType, null).execute();
    }

    /**
     * Takes the caller's id so the chat notification and its reply and like intents use the same
     * number.
     */
    public void notification(int id, String title, String message, String avatarFileName, int gender, int notificationType, ArrayList<NotificationCompat.Action> actionList) {
        new NotificationAsync(id, title, message, avatarFileName, gender, notificationType, actionList).execute();
    }

    /**
     * Posts one notification whose delete action matches its type, so dismissing it decreases the
     * matching counter. Actions are added only when a list is given, which happens only for chat
     * on API 24 and above.
     */
    private void showNotification(int id, String title, String message, Bitmap bitmap, int notificationType, ArrayList<NotificationCompat.Action> actionList) {
        long when = System.currentTimeMillis();

        // pending intent
        Intent activityIntent = new Intent(this, SplashActivity.class);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

        String deleteAction;
        if (notificationType == NOTIFICATION_TYPE_CHAT) {
            deleteAction = NOTIFICATION_DELETE_CHAT_INTENT;
        } else {
            deleteAction = NOTIFICATION_DELETE_EVENT_INTENT;
        }

        Intent deleteIntent = new Intent(deleteAction).addCategory(getPackageName());
        // Request code 0 means all notifications of one type share a single delete PendingIntent,
        // since they carry the same action and no extras.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = (notificationType == NOTIFICATION_TYPE_CHAT) ? NOTIFICATION_CHANNEL_CHAT_ID : NOTIFICATION_CHANNEL_EVENT_ID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // vibrate or set ringtone using deprecated methods on older devices
            if (mMyPreferences.pushNotifyVibrate()) {
                builder.setVibrate(NOTIFICATION_VIBRATE_DEFAULT);
            }
            if (mMyPreferences.pushNotifyLight()) {
                builder.setLights(ContextCompat.getColor(this, R.color.obvivio_yellow), NOTIFICATION_LIGHT_ON_MS, NOTIFICATION_LIGHT_OFF_MS);
            }
            String strUri = mMyPreferences.getPushNotifySound();
            if (!strUri.equals(MyRingtonePreference.noneUri.toString())) {
                Uri ringtoneUri = Uri.parse(strUri);
                builder.setSound(ringtoneUri);
            }
        }

        // add reply and like actions
        if (actionList != null) {
            for(NotificationCompat.Action notificationAction : actionList) {
                builder.addAction(notificationAction);
            }
        }

        // build notification and launch application
        Notification notification = builder
                .setContentIntent(activityPendingIntent).setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(bitmap)
                .setTicker(title + "." + message + ".")
                .setWhen(when).setAutoCancel(true)
                .setDeleteIntent(deletePendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setShowWhen(true)
                .setGroup(NOTIFICATION_GROUP_ACTIONS)
                .setColor(ContextCompat.getColor(this, R.color.obvivio_yellow))
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(id, notification);
    }

    /**
     * Loads the avatar bitmap in the background, then posts the summary when needed and the
     * notification itself on the main thread. The counter values are read only at that point.
     */
    @SuppressLint("StaticFieldLeak")
    private class NotificationAsync extends AsyncTask<Void, Void, Void> {
        private final int mNotificationId;
        private Bitmap mBitmap;
        private final String mTitle;
        private final String mText;
        private final String mAvatar;
        private final int mGender;
        private final int mType;
        private final ArrayList<NotificationCompat.Action> mActionList;

        public NotificationAsync(int id, String title, String text, String avatar, int gender, int type, ArrayList<NotificationCompat.Action> actionList){
            mNotificationId = id;
            mBitmap = null;
            mTitle = title;
            mText = text;
            mAvatar = avatar;
            mGender = gender;
            mType = type;
            mActionList = actionList;
        }

        /**
         * Runs off the main thread because the avatar may be fetched over the network. An empty
         * avatar name falls back to the default avatar for the gender. pushNotification defaults
         * gender to GENDER_FEMALE.
         */
        @Override
        protected Void doInBackground(Void... items) {

            // fetch avatar
            if (mAvatar.length() > 0) {
                MyDataApplication application = MyDataApplication.this;
                mBitmap = User.getAvatar(application, User.buildAvatarUrl(application, mAvatar));
            } else {
                mBitmap = User.getDefaultAvatar(MyDataApplication.this, mGender);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void items) {
            // The counters are read now, not when the task started, so every increment made before
            // this point is counted.
            int chatCount = mMyPreferences.getPushNotifyChatCounter();
            int eventCount = mMyPreferences.getPushNotifyEventCounter();

            // show summary when two or more active notifications exists
            if (chatCount + eventCount > 1) {
                showSummaryNotification(chatCount, eventCount, mType);
            }
            showNotification(mNotificationId, mTitle, mText, mBitmap, mType, mActionList);
        }
    }

    /**
     * Saves the server time from the start response. handleFcmMessage uses it to skip pushes sent
     * earlier.
     */
    private void storeLastAccessTimeStamp(int timeStamp) {
        mMyPreferences.setLastAccess(timeStamp);
        mMyPreferences.apply();
    }

    /**
     * A registered listener gets the result immediately and nothing is queued. Without a listener,
     * only sticky results are queued and the rest are dropped.
     */
    public void event(int id, boolean status, boolean result, Bundle bundle, boolean sticky) {
        if (mDataListener != null) {
            mDataListener.event(id, status, result, bundle);
        } else if (sticky) {
            mStickyEvents.add(new Event(id, status, result, bundle));
        }
    }

    /**
     * Every failure is queued as sticky with both flags false. The tag must be the Bundle given to
     * the request.
     */
    @Override
    public void httpTaskFail(int id, Object tag) {
        event(id, false, false, (Bundle)tag, true);
    }

    /**
     * validate can replace the id before parsing, and parse's return value decides stickiness. A
     * JSONException reports status true but result false and is not sticky. Changes a helper made
     * before throwing stay in the lists.
     */
    @Override
    public void httpTaskSuccess(int id, Object tag, String data) {
        Bundle bundle = (Bundle)tag;
        boolean status;
        try {
            status = true;
            int newId = validate(data);
            if (newId != 0) {
                id = newId;
            }
            boolean result = parse(id, bundle, data);
            event(id, status, true, bundle, result);
        } catch (JSONException e) {
            status = true;
            event(id, status, false, bundle, false);
        }
    }

    /**
     * The queue is replayed only if the previous listener unregistered through
     * unregisterDataListener. Otherwise, and after a replay, it is cleared, so events queued
     * before the first listener ever registered are discarded.
     */
    public void registerDataListener(DataListener listener) {
        mDataListener = listener;

        if (mActivitySleep) {
            if (mStickyEvents.size() > 0) {
                for(Event event : mStickyEvents) {
                    mDataListener.event(event.Id, event.HttpStatus, event.Status, event.Bundle);
                }
            }
            mActivitySleep = false;
        }

        // new for the next activity to use
        mStickyEvents.clear();
    }

    /**
     * Only the current listener can unregister. A late call from a listener that has already been
     * replaced leaves the new one in place.
     */
    public void unregisterDataListener(DataListener listener) {
        if (mDataListener == listener) {
            mDataListener = null;
            mActivitySleep = true;
        }
    }

    public void setPushNotification(boolean value) {
        mPushNotification = value;
    }

    public boolean isStartMsgActive() {
        return mStartMsgActive;
    }

    public int getStartMsgId() {
        return mStartMsgId;
    }

    public String getStartMsgUrl() {
        return mStartMsgUrl;
    }

    /**
     * Called when the summary is dismissed, which clears both counts in one step.
     */
    public void resetNotificationCounters() {
        mMyPreferences.setPushNotifyChatCounter(0);
        mMyPreferences.setPushNotifyEventCounter(0);
        mMyPreferences.apply();
    }

    /**
     * Counts down one dismissed chat notification and never goes below zero: a counter of 0
     * becomes -1 and is clamped back to 0.
     */
    public void decreaseNotificationChatCounter() {
        int counter = getMyPreferences().getPushNotifyChatCounter();
        counter--;
        counter = Math.max(0, counter);
        mMyPreferences.setPushNotifyChatCounter(counter);
        mMyPreferences.apply();
    }

    public void decreaseNotificationEventCounter() {
        int counter = getMyPreferences().getPushNotifyEventCounter();
        counter--;
        counter = Math.max(0, counter);
        mMyPreferences.setPushNotifyEventCounter(counter);
        mMyPreferences.apply();
    }

    /**
     * Returns the typed reply, or null when the intent has no RemoteInput results.
     */
    private String getMessageText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getString(NOTIFICATION_KEY_CHAT_REPLY);
        }
        return null;
    }

    /**
     * Sends the like text, JSON-escaped like a typed reply, and marks the chat read. A missing
     * game id skips the send, but the notification is still cancelled and the chat counter
     * decreased.
     */
    private void pushNotificationChatLike(Intent replyIntent) {

        // only supports api >= 24
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;

        String message = getString(R.string.notification_event_chat_like_emoji);
        int id = replyIntent.getIntExtra(NOTIFICATION_EXTRA_ID, 0);
        int gameId = replyIntent.getIntExtra(NOTIFICATION_CHAT_EXTRA_GAME_ID, 0);
        if (gameId != 0) {
            String json = StringEscapeUtils.escapeJson(message);
            requestChatSet(gameId, json);
            requestChatRead(gameId);

            Game game = getGameList().getFromId(gameId);
            if (game != null) {
                game.setChat(false);
            }
        }

        // cancel notification and decrease counter
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(id);
        decreaseNotificationChatCounter();
    }

    /**
     * A missing reply or one that is too long is rejected and the notification is posted again.
     * Otherwise the reply is escaped, sent and marked read, and the notification is cancelled with
     * its counter decreased.
     */
    private void pushNotificationChatReply(Intent replyIntent) {

        // only supports api >= 24
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;

        // get message
        int id;
        String message = getMessageText(replyIntent);
        id = replyIntent.getIntExtra(NOTIFICATION_EXTRA_ID, 0);
        // A missing reply, or one longer than Chat.MAX_LENGTH as counted by Utils.countCodePoints,
        // is not sent. The user sees a toast and the notification stays in place.
        if ((message == null) || (Utils.countCodePoints(message) > Chat.MAX_LENGTH)) {

            // display error message as regular toast
            getMyToaster().toastLong(MyToaster.TYPE_STATUS, getResources().getString(R.string.notification_event_chat_reply_max_length));

            // post the active notification again
            Notification notification = getNotification(id);
            // Posting the same notification under its id again replaces the reply state the system
            // shows after a direct reply, so the message stays visible for another try.
            if (notification != null) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.notify(id, notification);
            }

            return;
        }

        // send reply
        int gameId = replyIntent.getIntExtra(NOTIFICATION_CHAT_EXTRA_GAME_ID, 0);
        // A game id of 0 means the extra was missing. The reply is then not sent, but the
        // notification is still cancelled below.
        if (gameId != 0) {
            String json = StringEscapeUtils.escapeJson(message);
            requestChatSet(gameId, json);
            requestChatRead(gameId);

            Game game = getGameList().getFromId(gameId);
            if (game != null) {
                game.setChat(false);
            }
        }

        // cancel notification and decrease counter
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(id);
        decreaseNotificationChatCounter();
    }


    /**
     * Swap, pass and word each post a move notification. Quit and autoguit leave the title empty
     * and post nothing at that step. When "end" is true, a second notification with the result
     * follows for every code.
     */
    private void pushNotificationMove(JSONObject main, String handle, String avatar, int gender) throws JSONException {
        // read out data
        String code = main.getString("code");
        boolean end = main.optBoolean("end", false);

        String title = "";
        String body = "";

        // create contents
        switch (code) {
            case "swap":
                title = String.format(getString(R.string.notification_swap_title), handle);
                // One swapped letter uses the single text. Any other count is formatted into the
                // multi text.
                int count = main.getInt("swap_count");
                if (count == 1) {
                    body = getString(R.string.notification_swap_single_text);
                } else {
                    body = String.format(getString(R.string.notification_swap_multi_text), count);
                }
                break;
            case "pass":
                title = String.format(getString(R.string.notification_pass_title), handle);
                // Shows how many passes remain: when "fails" equals Game.MAX_FAILS the result is
                // 0. Any value other than 0 or 1 falls to the last branch.
                int fails = Game.MAX_FAILS - main.getInt("fails");
                if (fails == 0) {
                    body = getString(R.string.notification_pass_fails_left_0);
                } else if (fails == 1) {
                    body = getString(R.string.notification_pass_fails_left_1);
                } else {
                    body = getString(R.string.notification_pass_fails_left_2);
                }
                break;
            case "word":
                title = String.format(getString(R.string.notification_word_title), handle);
                body = main.optString("words");
                break;
        }

        // launch notification only if non empty title
        if (!title.isEmpty()) {
            notification(title, body, avatar, gender, NOTIFICATION_TYPE_EVENT);
        }

        // game end
        if (end) {

            // create end contents
            switch (code) {
                case "pass":
                case "swap":
                case "word":
                    title = String.format(getString(R.string.notification_end_title), handle);
                    break;
                case "quit":
                    title = String.format(getString(R.string.notification_quit_title), handle);
                    break;
                case "autoguit":
                    // Compares the expired user with the id stored in preferences to choose
                    // between the "you" title and the title naming the opponent.
                    if (main.getInt("expired_userid") == getMyPreferences().getLocalUserId()) {
                        title = getString(R.string.notification_autoquit_you_title);
                    } else {
                        title = String.format(getString(R.string.notification_autoquit_title), handle);
                    }
                    break;
            }
            // The end body replaces the move body, and the end title replaces the move title.
            body = pushNotificationEnd(main);

            notification(title, body, avatar, gender, NOTIFICATION_TYPE_EVENT);
        }
    }

    /**
     * The title formats the handle through getString's format argument, and the text formats the
     * "hour" value. A missing "hour" throws JSONException.
     */
    private void pushNotificationExpire(JSONObject  main, String handle, String avatar, int gender) throws JSONException {
        int hour = main.getInt("hour");
        String title = getString(R.string.notification_expire_title, handle);
        String message = String.format(getString(R.string.notification_expire_text), hour);
        notification(title, message, avatar, gender, NOTIFICATION_TYPE_EVENT);
    }

    /**
     * Formats the rating with its signed change: rating 1500 with dr 12 gives "1500 (+12)", dr -8
     * gives "1500 (-8)" and dr 0 gives "1500 (+0)". Win and draw have their own texts, loss and
     * drop share one, and any other result gives "".
     */
    private String pushNotificationEnd(JSONObject main) throws JSONException {
        String text;

        // read in
        int endRes = main.getInt("end_res");
        int dr = main.getInt("dr");
        int rating = main.getInt("rating");

        // format rating and dr change
        String strScore;
        if (dr >= 0) {
            strScore = rating + " (+" + dr + ")";
        } else {
            strScore = rating + " (" + dr + ")";
        }

        // build string according to end result
        switch(endRes) {
            case Game.USER_WIN:
                text = String.format(getString(R.string.notification_you_won), strScore);
                break;
            case Game.USER_DRAW:
                text = String.format(getString(R.string.notification_draw), strScore);
                break;
            case Game.USER_LOSS:
            case Game.USER_DROP:
                text = String.format(getString(R.string.notification_you_lost), strScore);
                break;
            default:
                text = "";
                break;
        }

        return text;
    }

}
