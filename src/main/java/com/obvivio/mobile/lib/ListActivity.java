/*
 * Runs the main game-list screen. It shows the player's games in an EmptyRecyclerView next to a
 * navigation drawer. Most actions call disableControls, send a request through appContext, and
 * wait for onRequestResult to route the reply by request ID to a handler that opens a board, chat
 * or URL and enables the controls again. The loading flag is the state these paths share: it is
 * set before a request goes out and cleared when a reply is handled, and it gates list taps and
 * the new-game menu item. onCreate builds the views before any enable or disable call, checks the
 * push token, and binds the Play billing service to decide whether ads are removed.
 */
package com.obvivio.mobile.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListListener {
    // Salt for the license obfuscator.
    private static final byte[] licenseSalt = new byte[] {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
        11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };

    /**
     * Used only as the log tag for the failed purchase query in isSkuPurchased.
     */
    private static String TAG = "ListActivity";
    private LinearLayout emptyLayout;
    private AppCompatButton communityButton;
    private AppCompatButton facebookButton;
    private EmptyRecyclerView gameRecyclerView;
    private GameListAdapter gameAdapter;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private com.android.a.a.a_2 billingService;
    private com.google.android.vending.licensing.d licenseChecker;
    private android.support.v7.app.b_2 drawerToggle;
    /**
     * True from onCreate until the game list arrives, and again between each disableControls and
     * enableControls. While it is set, onItemClick ignores taps and onPrepareOptionsMenu disables
     * the new-game item.
     */
    private boolean loading;

    /**
     * Bound in onCreate. Each time the service connects, the interface is stored first and then
     * isSkuPurchased runs, because that method calls through billingService. The result refreshes
     * the ads-removed flag in appContext on every connection.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, isSkuPurchased cannot run, because it calls through billingService.
            ListActivity.this.billingService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ListActivity.this.billingService = com.android.a.a.a_2.a_3.a(service);
            String purchaseSku = ListActivity.this.getResources().getString(R.string.purchase_sku_remove_ads);
            appContext.setAdsRemoved(isSkuPurchased(purchaseSku));
        }
    };

    /**
     * Returns true only if the query succeeds with response code 0 and the returned list holds sku
     * by exact String.equals. A RemoteException, a null Bundle, a nonzero code or a missing list
     * all give false. Example: list ["a", "b"] with sku "b" matches at i = 1 and returns true.
     * billingService must be non-null, or the call throws NullPointerException.
     */
    public boolean isSkuPurchased(String sku) {
        Bundle ownedItems = null;
        try {
            ownedItems = billingService.a(3, getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get purchase items", e);
        }
        // Bundle.getInt returns 0 when RESPONSE_CODE is absent, so a Bundle without that key
        // passes this check.
        if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE") == 0) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            if (ownedSkus == null) {
                return false;
            }
            for (int i = 0; i < ownedSkus.size(); i++) {
                if (ownedSkus.get(i).equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets the base class see every reply first, then routes it by request ID. Whatever branch
     * runs, including unknown IDs, the adapter refreshes its state and redraws at the end.
     */
    @Override
    public void onRequestResult(int requestID, boolean success, boolean hasResult, Bundle
            extras) {
        super.onRequestResult(requestID, success, hasResult, extras);
        switch (requestID) {
            // Game list
            case 8:
                // A game-list reply without a result counts as a network failure, and so does JSON
                // that fails to parse.
                if (hasResult) {
                    try {
                        handleServerResponse(requestID, extras);
                    } catch (JSONException e) {
                        showNetError();
                    }
                }
                else {
                    showNetError();
                }
                break;
            // Board or chat of a single game
            case 9:
            case 51:
                if (hasResult) {
                    try {
                        handleServerResponse(requestID, extras);
                    } catch (JSONException e) {
                        showNetError();
                    }
                }
                else {
                    // Success without a result does not open anything. It enables the controls and
                    // drops the game under extras' "gameid" from the local list. Failure shows the
                    // network error, which also enables the controls.
                    if (!success) {
                        showNetError();
                    } else {
                        enableControls();
                        removeGame(extras);
                    }
                }
                break;
            // Response carrying a URL to open
            case 70:
                // Both failure paths go through showNetErrorDialog, which enables the controls
                // just as openUrlFromResponse does on success.
                if (hasResult) {
                    try {
                        openUrlFromResponse(extras);
                    } catch (JSONException e) {
                        showNetErrorDialog();
                    }
                }
                else {
                    showNetErrorDialog();
                }
                break;
            default:
                break;
        }
        if (gameAdapter != null) {
            gameAdapter.refreshState();
            gameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * extras.getInt returns 0 when "gameid" is missing, so in that case 0 is passed to remove.
     */
    private void removeGame(Bundle extras) {
        int id = extras.getInt("gameid");
        appContext.getGames().remove(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Flag that we are loading games.
        loading = true;
        appContext.resetDefaults();
        // setupViews must run before setControlsEnabled, which dereferences the buttons and
        // navigationView that setupViews and setupDrawer assign.
        setupViews();
        // Disable the controls while we pull data.
        setControlsEnabled(false);
        String token = FirebaseInstanceId.a().e();
        // The license check runs on its own and reports only through LicenseCallback into
        // appContext.
        if (isLicenseCheckEnabled()) {
            startLicenseCheck();
        }
        // If we already have the token, set it in the context, otherwise start the service to get it.
        if (token != null) {
            appContext.setPushToken(token);
        }
        else {
            // IntentService work runs off the main thread, so onCreate carries on without waiting
            // for a token.
            startService(new Intent(this, MyFcmRefreshTokenService.class));
            appContext.refreshPushToken();
        }
        Session session = Session.getInstance();
        session.begin();
        session.update();
        AppTracker tracker = AppTracker.getInstance();
        String userKey = getAccount().getUserKey();
        tracker.setUserKey(userKey);
        // The intent names the com.android.vending package because Android rejects service binds
        // made by action alone. The connection callback fires later, so the ads-removed state is
        // not yet known when onCreate returns.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.list_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.list_navigation_view);

        // Both overridden callbacks call the superclass and then invalidateOptionsMenu, so each of
        // those drawer events re-runs onPrepareOptionsMenu.
        drawerToggle = new android.support.v7.app.b_2(this, drawerLayout, R.string.list_title, R.string.list_title) {
            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                ListActivity.this.invalidateOptionsMenu();
            }
            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                ListActivity.this.invalidateOptionsMenu();
            }
        };
        drawerLayout.a(drawerToggle);
        setupNavigation(navigationView);
    }

    private void setupNavigation(NavigationView navigationView) {
        // Every drawer selection is reported as consumed, whether or not handleMenuItem recognises
        // its id.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                handleMenuItem(menuItem);
                return true;
            }
        });
    }

    /**
     * Dispatches a drawer item by id. The rules and top-list items go out as requests, while
     * clean, logout and settings act locally. Any other id does nothing after the drawerLayout
     * call.
     */
    public void handleMenuItem(MenuItem menuItem) {
        drawerLayout.b();
        int id = menuItem.getItemId();
        if (id == R.id.list_nav_menu_rules) {
            openRules();
        }
        else if (id == R.id.list_nav_menu_clean_games) {
            cleanGames();
        }
        else if (id == R.id.list_nav_menu_logout) {
            logout();
        }
        else if (id == R.id.list_nav_menu_toplist_games) {
            openTopGames();
        }
        else if (id == R.id.list_nav_menu_toplist_rating) {
            openTopRating();
        }
        else if (id == R.id.list_nav_menu_toplist_weekly_rating) {
            openWeeklyTopRating();
        }
        else if (id == R.id.list_nav_menu_settings) {
            openSettings();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.a();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.a(newConfig);
    }

    /**
     * prepareLists runs first because the adapter is built from appContext.getGames() and
     * getPlayers().
     */
    private void setupViews() {
        appContext.prepareLists();
        gameAdapter = new GameListAdapter(this, this, appContext.getGames(), appContext.getPlayers(), getAdapterConfig(),
                getResources().getInteger(R.integer.dict_count));
        communityButton = (AppCompatButton) findViewById(R.id.list_community_button);
        facebookButton = (AppCompatButton) findViewById(R.id.list_facebook_button);
        gameRecyclerView = (EmptyRecyclerView) findViewById(R.id.game_recycler_view);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty_linear_layout);
        communityButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        gameRecyclerView.setAdapter(gameAdapter);
        gameRecyclerView.setEmptyView(emptyLayout);
        gameRecyclerView.setHasFixedSize(true);
        gameRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setupDrawer assigns navigationView, which setMenuItemsEnabled reads, so it must run
        // before any enable or disable call.
        setupDrawer();
        setupToolbar(true, R.id.list_toolbar);
    }

    /**
     * onRequestResult only calls this with 8, 9 or 51, so any other ID falls through unhandled.
     */
    private void handleServerResponse(int requestID, Bundle extras) throws JSONException {
        if (requestID == 8) {
            onGamesLoaded();
        }
        else if (requestID == 9) {
            handleBoardResult(extras);
        }
        else if (requestID == 51) {
            handleChatResult(extras);
        }
    }

    private void onGamesLoaded() {
        appContext.updateGames();
        gameAdapter.setGames(appContext.getGames());
        loading = false;
        setControlsEnabled(true);
        // Offers the rating dialog once the player is unrated, has at least 5 games played and the
        // counter has reached 5. Otherwise the counter climbs by one per list load until it
        // reaches 5. Example: counter 3 becomes 4 with no dialog; counter 5 with 7 games shows the
        // dialog. Once rated with the counter at 5, neither branch runs.
        if (!prefs.isRated() && appContext.getCurrentPlayer().getGamesPlayed() >= 5 && prefs.getRateCounter() >= 5) {
            showRateDialog();
        }
        else if (prefs.getRateCounter() < 5) {
            prefs.incrementRateCounter();
            prefs.save();
        }
        // Shows a server message once per version. Example: stored version 2 and current version 3
        // shows the message and stores 3, so the next load skips it.
        if ((prefs.getMessageVersion() < appContext.getMessageVersion()) && appContext.hasMessage()) {
            MessageDialog.show(this, appContext.getMessage());
            prefs.setMessageVersion(appContext.getMessageVersion());
            prefs.save();
        }
        // Repeats on each list load until prefs reports the client as updated.
        if (!prefs.isClientUpdated()) {
            appContext.updateClient();
        }
    }

    /**
     * Opens the chat only if the game is still in the local list when the reply arrives. The
     * controls are enabled again either way.
     */
    private void handleChatResult(Bundle extras) {
        int gameID = extras.getInt("gameid");
        Game game = appContext.getGames().findById(gameID);
        if (game != null) {
            openChat(gameID);
        }
        enableControls();
    }

    /**
     * Same flow as handleChatResult, but it opens the board.
     */
    private void handleBoardResult(Bundle extras) {
        int gameID = extras.getInt("gameid");
        Game game = appContext.getGames().findById(gameID);
        if (game != null) {
            openBoard(gameID);
        }
        enableControls();
    }

    public void showRateDialog() {
        android.support.v7.app.d.a_2 alertBuilder = new android.support.v7.app.d.a_2(this);
        alertBuilder.b(getString(R.string.rate_text));
        alertBuilder.a(R.string.app_name);
        alertBuilder.a(true);
        final ListActivity self = this;
        alertBuilder.a(R.string.rate_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the yes and no buttons set the rated flag, so onGamesLoaded never shows the
                // dialog again.
                DialogHelper.openUrl(self, self.getString(R.string.app_market_rate_url));
                prefs.setRated();
                prefs.save();
            }
        });
        alertBuilder.b(R.string.rate_no, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                prefs.setRated();
                prefs.save();
            }
        });
        // No listener, so prefs stay unchanged. With the counter already at 5 or more, the dialog
        // comes back on the next list load if the games-played test still holds.
        alertBuilder.c(R.string.rate_later, null);
        alertBuilder.c();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // licenseChecker stays null when the license check was skipped in onCreate.
        if (licenseChecker != null) {
            licenseChecker.a();
        }
        // Bound in onCreate, so unbound here whether or not the service is connected.
        unbindService(billingConnection);
    }

    @Override
    public void onClick(View v) {
        // Matched by view identity; any other view is ignored.
        if (v == facebookButton) {
            DialogHelper.openFacebook(this);
        }
        else if (v == communityButton) {
            openCommunity();
        }
    }

    /**
     * Each request helper below disables the controls first. They stay disabled until a reply path
     * calls enableControls.
     */
    private void openCommunity() {
        disableControls();
        appContext.requestCommunity();
    }

    private void openTopRating() {
        disableControls();
        appContext.requestTopRating();
    }

    private void openWeeklyTopRating() {
        disableControls();
        appContext.requestWeeklyTopRating();
    }

    private void openTopGames() {
        disableControls();
        appContext.requestTopGames();
    }

    private void openRules() {
        disableControls();
        appContext.requestRules();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, for example from BoardActivity or ChatActivity, because the shared
        // game list may have changed in the meantime.
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appContext.onBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_ovf_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.list_ovf_menu_game_new);
        if (loading) {
            item.setEnabled(false);
        }
        else {
            item.setEnabled(true);
        }
        return true;
    }

    private void logout() {
        // The logged-out flag is saved before finish so it survives the activity closing.
        prefs.setLoggedIn(false);
        prefs.save();
        finish();
    }

    private void openSettings() {
        startActivityForResult(new Intent(this, SettingsActivity.class), 0);
    }

    private void openNewGame() {
        startActivityForResult(new Intent(this, CreateActivity.class), 0);
    }

    private void cleanGames() {
        // The clean time is saved before the list is cleaned. The adapter is notified here
        // directly because no request or reply is involved.
        prefs.setCleanTime(System.currentTimeMillis());
        prefs.save();
        appContext.getGames().clean();
        gameAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            drawerLayout.e(Gravity.START);
        }
        else if (i == R.id.list_ovf_menu_game_new) {
            openNewGame();
        }
        return true;
    }

    private void showNetError() {
        enableControls();
        DialogHelper.showDialog(this, this, R.string.app_name, R.string.net_error);
    }

    private void openBoard(int gameID) {
        Intent i = new Intent();
        i.putExtra("gameid", gameID);
        i.setClass(this, BoardActivity.class);
        startActivityForResult(i, 0);
    }
    private void openChat(int gameID) {
        Intent i = new Intent();
        i.putExtra("gameid", gameID);
        i.setClass(this, ChatActivity.class);
        startActivityForResult(i, 0);
    }

    private void disableControls() {
        // loading is set before setControlsEnabled, whose invalidateOptionsMenu makes
        // onPrepareOptionsMenu read the new value.
        loading = true;
        setControlsEnabled(false);
        setMenuItemsEnabled(false);
    }

    private void enableControls() {
        loading = false;
        setControlsEnabled(true);
        setMenuItemsEnabled(true);
    }

    private void setControlsEnabled(boolean enabled) {
        // Rebuilds the options menu so the new-game item picks up loading, which is why callers
        // set loading before calling this.
        invalidateOptionsMenu();
        facebookButton.setEnabled(enabled);
        communityButton.setEnabled(enabled);
        setMenuItemsEnabled(enabled);
    }

    private void setMenuItemsEnabled(boolean enabled) {
        // All seven ids must exist in the drawer menu: findItem returns null for a missing id, and
        // setEnabled would then throw.
        Menu menu = navigationView.getMenu();
        MenuItem settings = menu.findItem(R.id.list_nav_menu_settings);
        MenuItem rules = menu.findItem(R.id.list_nav_menu_rules);
        MenuItem logout = menu.findItem(R.id.list_nav_menu_logout);
        MenuItem cleanGames = menu.findItem(R.id.list_nav_menu_clean_games);
        MenuItem topRating = menu.findItem(R.id.list_nav_menu_toplist_rating);
        MenuItem topGames = menu.findItem(R.id.list_nav_menu_toplist_games);
        MenuItem topWeeklyRating = menu.findItem(R.id.list_nav_menu_toplist_weekly_rating);
        settings.setEnabled(enabled);
        rules.setEnabled(enabled);
        logout.setEnabled(enabled);
        cleanGames.setEnabled(enabled);
        topRating.setEnabled(enabled);
        topGames.setEnabled(enabled);
        topWeeklyRating.setEnabled(enabled);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps during a request are dropped.
        if (loading || position < 0) {
            return;
        }
        // Row 0 is the current player's profile, and games start at row 1. Example: position 3
        // opens games.get(2).
        if (position == 0) {
            ProfileDialog.show(this, appContext.getCurrentPlayer());
        }
        else {
            Game game = appContext.getGames().get(position - 1);
            if (view instanceof ImageView) {
                // On an ImageView, id 2 opens the chat and id 1 opens the opponent's profile. Any
                // other id does nothing.
                if (id == 2L) {
                    if (game.isChatLoaded()) {
                        openChat(game.getId());
                    }
                    else {
                        disableControls();
                        // A chat that is not loaded yet is requested as ID 51. Its reply comes
                        // back through onRequestResult to handleChatResult, which opens the chat.
                        appContext.sendRequest(51, game.getId());
                    }
                }
                else if (id == 1L) {
                    ProfileDialog.show(this, appContext.getPlayers().findById(game.getOpponentId()));
                }
            }
            else {
                if (game.isBoardLoaded()) {
                    openBoard(game.getId());
                }
                else {
                    disableControls();
                    // The board reply arrives as ID 9 and reaches handleBoardResult.
                    appContext.requestBoard(game.getId());
                }
            }
        }
    }

    private void openUrlFromResponse(Bundle extras) throws JSONException {
        String data = extras.getString("data");
        JSONObject responseObj = new JSONObject(data);
        // optBoolean gives false when "result" is absent, so a reply without that key shows the
        // error dialog.
        boolean result = responseObj.optBoolean("result");
        if (result) {
            // getString throws JSONException if "url" is missing. onRequestResult then calls
            // showNetErrorDialog, which enables the controls that the line below would have
            // enabled.
            DialogHelper.openUrl(this, responseObj.getString("url"));
        }
        else {
            DialogHelper.showDialog(this, R.string.app_name, R.string.net_error);
        }
        enableControls();
    }

    private void showNetErrorDialog() {
        enableControls();
        DialogHelper.showDialog(this, R.string.app_name, R.string.net_error);
    }

    private String getAndroidId()
    {
        // Get the Android Secure ID.
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void startLicenseCheck() {
        // The salt, the package name from resources and the device's Android ID are passed
        // together to build the policy. The checker is kept in a field so onDestroy can reach it.
        String androidID = getAndroidId();
        final String packageName = getResources().getString(R.string.license_check_package_name);
        LicenseCallback licenseCallback = new LicenseCallback();
        com.google.android.vending.licensing.a_2 obfuscator = new com.google.android.vending.licensing.a_2(licenseSalt, packageName, androidID);
        com.google.android.vending.licensing.l policy = new com.google.android.vending.licensing.l(this, obfuscator);
        licenseChecker = new com.google.android.vending.licensing.d(this, policy, appContext.getResources().getString(R.string.base64_public_key));
        licenseChecker.a(licenseCallback);
    }

    private class LicenseCallback implements com.google.android.vending.licensing.e {
        /**
         * errorCode is used directly as the index here, so it must fall in 0 to 6. Example: 4 logs
         * ERROR_CHECK_IN_PROGRESS.
         */
        private String[] errorNames = new String[] {"ERROR_UNKNOWN", "ERROR_INVALID_PACKAGE_NAME",
            "ERROR_NON_MATCHING_UID", "ERROR_NOT_MARKET_MANAGED", "ERROR_CHECK_IN_PROGRESS",
            "ERROR_INVALID_PUBLIC_KEY", "ERROR_MISSING_PERMISSION"};
        @Override
        public void a(int reason) {
            ListActivity.this.appContext.setLicensed(true);
        }

        @Override
        public void b(int reason) {
            ListActivity.this.appContext.setLicensed(false);
        }

        @Override
        public void c(int errorCode) {
            ListActivity.this.appContext.setLicensed(false);
            ListActivity.this.logger.log(1, R.string.license_error, errorNames[errorCode]);
        }
    }
}
