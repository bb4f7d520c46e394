/*
 * Shows the player's game list in a RecyclerView with a side navigation drawer, and turns taps on
 * rows, buttons and drawer items into requests on dataApplication. onCreateView builds the views
 * and disables the controls; onActivityCreated sends the start and push-token requests; server
 * replies come back through event(), which dispatches on the command code. The controls are
 * re-enabled only after both the list data and the renderer report loaded. Requests started from
 * the list, the community button or the drawer disable the controls through startLoading until the
 * matching reply calls stopLoading.
 */
package com.obvivio.mobile.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListFragment extends MyFragment
implements DataListener, View.OnClickListener, OnGameListTouchListener {

  /**
   * The rating prompt needs both the local user's game count and the opened counter kept in
   * preferences to reach 5.
   */
  private final static int RATE_MIN_GAMES = 5;
  private final static int RATE_MIN_APP_OPEN = 5;

  private static String TAG = "GameListFragment";

  // list
  private GameListAdapter mGameAdapter;
  private EmptyRecyclerView mRecyclerView;
  private LinearLayout mEmptyView;

  // navigation drawer
  private Toolbar mToolbar; // drawer
  private DrawerLayout mDrawerLayout;
  private NavigationView mNavigationView;

  // toggle
  private ActionBarDrawerToggle mDrawerToggle;

  // buttons
  private AppCompatButton mFacebookButton;
  private AppCompatButton mCommunityButton;
  private AppCompatButton mNewGameButton;

  // loading control
  private boolean mListLoaded;
  /**
   * Together with mListLoaded, this gates checkStopLoading and onItemTouch; both flags are reset
   * in onActivityCreated.
   */
  private boolean mRendererLoaded;

  /**
   * Yes and No both mark the reminder as shown, so the check in parseGameListUserList never
   * prompts again. Later has a null listener and only dismisses, so the prompt can return on a
   * later list load. Returns early when the fragment is detached.
   */
  public void askForRating() {
    if (getActivity() == null) {
      return;
    }
    AlertDialog.Builder dialog;
    dialog = new AlertDialog.Builder(getActivity());
    dialog.setMessage(getString(R.string.rate_text));
    dialog.setTitle(R.string.app_name);
    dialog.setCancelable(true);
    dialog.setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface di, int id) {
        Alert.openUrl(getActivity(), getString(R.string.app_market_rate_url));
        preferences.ratingReminderDisplayed();
        preferences.apply();
      }
    });
    dialog.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface di, int id) {
        preferences.ratingReminderDisplayed();
        preferences.apply();
      }
    });
    dialog.setNeutralButton(R.string.rate_later, null);
    dialog.show();
  }

  /**
   * Stores the cleaning time, lets the game list hide games through findAndHide, then refreshes
   * the adapter so the rows match the visible games.
   */
  private void cleanGames() {
    preferences.setGamesCleanedDate(System.currentTimeMillis());
    preferences.apply();;

    GameList gameList = dataApplication.getGameList();
    gameList.findAndHide();
    notifyDataSetChanged();
  }

  /**
   * Both listLoaded and rendererLoaded call this, so whichever arrives second re-enables the UI.
   * It then selects the game at visible index 0 in the main activity; with no visible games
   * nothing is selected.
   */
  private void checkStopLoading() {
    if (mListLoaded && mRendererLoaded) {
      stopLoading();

      if (dataApplication.getGameList().sizeVisible() > 0) {
        Game game = dataApplication.getGameList().getVisible(0);
        Log.d(TAG, "game: " + game);
        getMainActivity().setGame(game.getId());
      }
    }
  }

  private void createDrawerContent(NavigationView nav) {
    nav.setNavigationItemSelectedListener(
      new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NotNull MenuItem menuItem) {
          selectDrawerItem(menuItem);
          return true;
        }
      }
    );
  }

  private void createGame(){
    startActivityForResult(new Intent(getActivity(), CreateActivity.class), 0);
  }

  /**
   * The lists are cleared before the adapter is built, so the adapter starts from emptied game and
   * user lists.
   */
  private void createUI(View view) {
    // list model
    dataApplication.clearLists();

    // list model
    mGameAdapter = new GameListAdapter(
      getActivity(), this, dataApplication.getGameList(), dataApplication.getUserList(),
      getMyActivity().getLocalUserId(), getResources().getInteger(R.integer.dict_count)
    );

    // find
    mRecyclerView = view.findViewById(R.id.game_recycler_view);
    mEmptyView = view.findViewById(R.id.list_empty_linear_layout);
    mCommunityButton = view.findViewById(R.id.list_community_button);
    mFacebookButton = view.findViewById(R.id.list_facebook_button);
    mNewGameButton = view.findViewById(R.id.list_new_game_button);
    mToolbar = view.findViewById(R.id.top_toolbar);

    // listeners
    mCommunityButton.setOnClickListener(this);
    mFacebookButton.setOnClickListener(this);
    mNewGameButton.setOnClickListener(this);

    // configure
    mRecyclerView.setAdapter(mGameAdapter);
    mRecyclerView.setEmptyView(mEmptyView);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    createActionBar(view, R.id.top_toolbar);
    // The toolbar's navigation icon reaches onClick, where the AppCompatImageButton branch opens
    // the drawer.
    mToolbar.setNavigationOnClickListener(this);
  }

  /**
   * Reads mNavigationView through setMenuEnabled, so it may only run after navigationDrawerCreate;
   * onCreateView keeps that order.
   */
  private void enableUI(boolean enable) {
    getMainActivity().invalidateOptionsMenu();
    setMenuEnabled(enable);
    mFacebookButton.setEnabled(enable);
    mCommunityButton.setEnabled(enable);
    mNewGameButton.setEnabled(enable);
  }

  private void failUrlParse() {
    Alert.dialog(getActivity(), R.string.app_name, R.string.net_error);
    stopLoading();
  }

  private void listLoaded(){
    mListLoaded = true;
    checkStopLoading();
  }

  /**
   * Used when the list load fails, or when a game or chat fetch fails while disconnected: shows
   * the network error and finishes the activity.
   */
  private void loadingFailed(){
    stopLoading();
    Alert.dialogAndFinish(getMyActivity(), getActivity(), R.string.app_name, R.string.net_error);
  }

  /**
   * Clears the authenticated flag before finishing the host activity.
   */
  private void logOut() {
    if (getActivity() == null) {
      return;
    }
    preferences.setAuthenticated(false);
    preferences.apply();
    getActivity().finish();
  }

  /**
   * The toggle invalidates the options menu whenever the drawer opens or closes. onActivityCreated
   * and onConfigurationChanged forward state to it, so it must exist before they run.
   */
  private void navigationDrawerCreate(View view) {
    mDrawerLayout = view.findViewById(R.id.drawer_layout);
    mNavigationView = view.findViewById(R.id.navigation_view);
    mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.list_title,
      R.string.list_title) {

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        getMainActivity().invalidateOptionsMenu();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        getMainActivity().invalidateOptionsMenu();
      }
    };
    mDrawerLayout.addDrawerListener(mDrawerToggle);

    createDrawerContent(mNavigationView);
  }

  /** This method will update the UI after the server returns with chat data
   * @param data
   */
  private void parseChatGet(Bundle data) {
    int id = data.getInt("gameid");

    GameList games = dataApplication.getGameList();
    Game game = games.getFromId(id);

    // The chat opens only if the game is still in the list; loading stops either way.
    if (game != null) {
      showChat(id);
    }

    stopLoading();
  }

  /** This method will update the UI after the server returns with game data
   * @param data
   */
  private void parseGameData(Bundle data) {
    int id = data.getInt("gameid");

    GameList games = dataApplication.getGameList();
    Game game = games.getFromId(id);

    // Opens the game only if it is still in the list; loading stops either way.
    if (game != null) {
      showGame(id);
    }

    stopLoading();
  }

  private void parseGameListUserList() {
    // The local user is set before the adapter gets the list, because the rating check below reads
    // its game count.
    dataApplication.setLocalUser();
    mGameAdapter.setGameList(dataApplication.getGameList());

    listLoaded();

    // Example: no reminder shown yet, 7 games, opened count 5 shows the dialog. With opened count
    // 3 the count rises to 4 and no dialog appears. Once the count is 5 but the user has fewer
    // than 5 games, neither branch runs and the count stays at 5.
    if (
      !preferences.hasDisplayedRatingReminder() &&
      dataApplication.getLocalUser().getGames() >= RATE_MIN_GAMES &&
      preferences.getRatingOpened() >= RATE_MIN_APP_OPEN
    ) {
      askForRating();
    } else if (preferences.getRatingOpened() < RATE_MIN_APP_OPEN) {
      // once we display the dialog it never gets here anymore
      preferences.incRatingOpened();
      preferences.apply();
    }

    // The start message shows only when the server id is newer than the stored one and the message
    // is active. Example: stored 3, server 4 shows it once and stores 4, so the next load skips
    // it.
    if (preferences.getStartMsgId() < dataApplication.getStartMsgId() && dataApplication.isStartMsgActive()) {
      DialogStartMsg.display(getMyActivity(), dataApplication.getStartMsgUrl());

      preferences.setStartMsgId(dataApplication.getStartMsgId());
      preferences.apply();
    }

    if (!preferences.hasAlertShown()) {
      dataApplication.requestAlert();
    }
  }

  private void parseMessage(int command, Bundle data) {
    if (command == State.GAME_LIST_USER_LIST) {
      parseGameListUserList();
    } else if (command == State.GAME_DATA) {
      parseGameData(data);
    } else if (command == State.CHAT_GET) {
      parseChatGet(data);
    }
  }

  /**
   * A missing "result" counts as false through optBoolean. If "result" is true but "url" is
   * missing, getString throws, and event turns that into failUrlParse. On success and on a false
   * result, loading stops here.
   */
  private void parseUrl(Bundle data) throws JSONException {
    String dataStr = data.getString("data");
    JSONObject json = new JSONObject(dataStr);

    if (json.optBoolean("result")) {
      Alert.openUrl(getActivity(), json.getString("url"));
    } else {
      Alert.dialog(getActivity(), R.string.app_name, R.string.net_error);
    }
    stopLoading();
  }

  /** Removes the game from the list
   * @param data
   */
  private void removeGame(Bundle data) {
    // Reached when a game or chat fetch fails while connected. The stale game is dropped, and the
    // adapter refresh at the end of event updates the rows.
    int id = data.getInt("gameid");

    GameList games = dataApplication.getGameList();
    games.remove(id);
  }

  private void showChat(int id) {
    if (getActivity() == null) {
      return;
    }
    Intent intent = new Intent();
    intent.putExtra("gameid", id);
    intent.setClass(getActivity(), ChatActivity.class);
    startActivityForResult(intent, 0);
  }

  private void showGame(int id) {
    getMainActivity().showGame(id);
  }

  private void showRules() {
    startLoading();
    dataApplication.requestRules();
  }

  private void showSettings(){
    startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 0);
  }

  private void showTopListGames() {
    startLoading();
    dataApplication.requestTopListGames();
  }

  private void showTopListRating() {
    startLoading();
    dataApplication.requestTopListRating();
  }

  private void showTopListWeeklyRating() {
    startLoading();
    dataApplication.requestTopListWeeklyRating();
  }

  private void startLoading() {
    enableUI(false);
  }

  private void stopLoading() {
    enableUI(true);
  }

  /**
   * Each findItem expects these IDs in the drawer menu. A missing ID would return null and throw
   * here.
   */
  protected void setMenuEnabled(boolean enable) {
    Menu menu = mNavigationView.getMenu();
    menu.findItem(R.id.list_nav_menu_settings).setEnabled(enable);
    menu.findItem(R.id.list_nav_menu_rules).setEnabled(enable);
    menu.findItem(R.id.list_nav_menu_logout).setEnabled(enable);
    menu.findItem(R.id.list_nav_menu_clean_games).setEnabled(enable);
    menu.findItem(R.id.list_nav_menu_toplist_rating).setEnabled(enable);
    menu.findItem(R.id.list_nav_menu_toplist_games).setEnabled(enable);
    menu.findItem(R.id.list_nav_menu_toplist_weekly_rating).setEnabled(enable);
  }

  //
  // Public
  //

  @Override
  public void event(int command, boolean connected, boolean result, Bundle data) {
    // A failed list load ends the activity. A failed game or chat fetch ends it only when
    // disconnected; otherwise the game is removed. A failed or unparsable link request shows an
    // error instead.
    if (command == State.GAME_LIST_USER_LIST) {
      if (result) {
        parseMessage(command, data);
      } else {
        loadingFailed();
      }
    } else if (command == State.GAME_DATA || command == State.CHAT_GET) {
      if (result) {
        parseMessage(command, data);
      } else if (!connected) {
        loadingFailed();
      } else {
        stopLoading();
        removeGame(data);
      }
    } else if (command == State.WEB_LINK_OPEN) {
      if (result) {
        try {
          parseUrl(data);
        } catch (JSONException e) {
          failUrlParse();
        }
      } else {
        failUrlParse();
      }
    }

    // Runs after every command, unknown ones included. The null check covers events that arrive
    // before onCreateView has built the adapter.
    if (mGameAdapter != null) {
      mGameAdapter.updatePieChart();
      mGameAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Assumes createUI has already built the adapter.
   */
  public void notifyDataSetChanged() {
    mGameAdapter.notifyDataSetChanged();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The FCM token arrives asynchronously and is sent with requestRegisterPushId only on success;
    // a failure is only logged.
    mListLoaded = false;

    // Get token
    FirebaseMessaging.getInstance().getToken()
      .addOnCompleteListener(new OnCompleteListener<String>() {
        @Override
        public void onComplete(@NonNull Task<String> task) {
          if (!task.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            return;
          }

          // Get new FCM registration token
          String token = task.getResult();

          dataApplication.requestRegisterPushId(token);
        }
      });

    // The start request is sent before the local game database is opened and cleaned.
    dataApplication.requestStart();

    GameSaverDatabase database = GameSaverDatabase.getInstance();
    database.open();
    database.clean();

    mRendererLoaded = false;
    // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
    mDrawerToggle.syncState();
  }

  @Override
  public void onClick(View view) {
    if (view == mFacebookButton) {
      Alert.openFacebookUrl(getActivity());
    } else if (view == mCommunityButton) {
      // The community request disables the controls until its reply calls stopLoading.
      startLoading();
      dataApplication.requestCommunity();
    } else if (view == mNewGameButton) {
      createGame();
    } else if (view instanceof AppCompatImageButton) {
      mDrawerLayout.openDrawer(GravityCompat.START);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forwards the configuration change so the drawer indicator stays correct after rotation.
    mDrawerToggle.onConfigurationChanged(newConfig); // portrait landscape change
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The UI starts disabled; checkStopLoading enables it once both the list and the renderer are
    // loaded.
    View view = inflater.inflate(R.layout.fragment_game_list, container, false);

    createUI(view);
    navigationDrawerCreate(view);

    enableUI(false);
    return view;
  }

  @Override
  public void onItemTouch(int touchType, int position) {
    // Touches are ignored until both loads finish.
    if (!mListLoaded) {
      return;
    }
    if (!mRendererLoaded) {
      return;
    }
    if (position < 0) {
      return;
    }
    // Row 0 is the local user header, and later rows are offset by one. For example, position 3
    // maps to visible game index 2. Chat or game data already loaded opens at once; otherwise a
    // request is sent, and the parse methods in event open it when the reply arrives.
    if (position == 0) {
      User localUser = dataApplication.getLocalUser();
      DialogUserProfile.display(getMyActivity(), localUser);
    } else {
      Game game = dataApplication.getGameList().getVisible(position - 1);
      if (touchType == TOUCH_CHAT) {
        if (game.isChatLoaded()){
          showChat(game.getId());
        } else {
          startLoading();
          dataApplication.requestChatGet(State.CHAT_GET, game.getId());
        }
      } else if (touchType == TOUCH_PROFILE) {
        User user = dataApplication.getUserList().getFromId(game.getOpponentUserId());
        DialogUserProfile.display(getMyActivity(), user);
      } else if (touchType == TOUCH_GAME) {
        if (game.isDataLoaded()) {
          showGame(game.getId());
        } else {
          startLoading();
          dataApplication.requestGameData(game.getId());
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home button opens the drawer, like the toolbar navigation click handled in onClick.
    if (item.getItemId() == android.R.id.home) {
      mDrawerLayout.openDrawer(GravityCompat.START);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    onShow();
  }

  /**
   * Public so callers outside the fragment can refresh the rows; safe to call before the adapter
   * exists.
   */
  public void onShow() {
    if (mGameAdapter != null) {
      mGameAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Called when the renderer reports loaded; the second of the two loaded signals re-enables the
   * UI.
   */
  public void rendererLoaded() {
    mRendererLoaded = true;
    checkStopLoading();
  }

  public void selectDrawerItem(MenuItem menuItem) {
    // Drawers close before the action runs, so a dialog or new screen is not covered by the
    // drawer.
    mDrawerLayout.closeDrawers();

    int itemId = menuItem.getItemId();

    if (itemId == R.id.list_nav_menu_rules) {
      showRules();
    } else if (itemId == R.id.list_nav_menu_clean_games) {
      cleanGames();
    } else if (itemId == R.id.list_nav_menu_logout) {
      logOut();
    } else if (itemId == R.id.list_nav_menu_toplist_games) {
      showTopListGames();
    } else if (itemId == R.id.list_nav_menu_toplist_rating) {
      showTopListRating();
    } else if (itemId == R.id.list_nav_menu_toplist_weekly_rating) {
      showTopListWeeklyRating();
    } else if (itemId == R.id.list_nav_menu_settings) {
      showSettings();
    }
  }
}
