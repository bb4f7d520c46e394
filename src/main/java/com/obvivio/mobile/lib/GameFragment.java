/*
 * Runs the board screen of a two-player tile word game. It binds the score panel, buttons and
 * toolbar menu from the layout, hosts the GameRenderer view, and turns taps, shakes and menu picks
 * into dataApplication requests (word, pass, swap, quit, friend add). Each request first disables
 * the UI with an activity reason. The reply arrives through event(), which routes it by service id
 * to a parse method that toasts the outcome, refreshes the panel and re-enables the UI. Most
 * handlers dereference mGame and mRenderer unguarded, so createRenderer and a successful loadGame
 * must run first. The player's unsent tile layout is kept in GameSaverDatabase from onHide to the
 * next onShow.
 */
package com.obvivio.mobile.lib;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends MyFragmentGDX
    implements
        View.OnClickListener,
        AccelerometerListener,
        DataListener,
        Toolbar.OnMenuItemClickListener {

    private static final String TAG = "GameFragment";
    /**
     * startAd shows an ad when the stored counter is a multiple of this, so with 2 that is every
     * second finished move (counter 0, 2, 4 and so on).
     */
    private static final int AD_INTERVAL = 2;
    /**
     * Delay in milliseconds between a finished move and the ad message being handled.
     */
    private static final int AD_DELAY = 1500;
    /**
     * Created in onCreate for the main activity; only startAd posts to it.
     */
    MyInnerHandler handler;
    /**
     * True while at least one fg2 tile sits on the board. It picks word() over pass() for the
     * shared button and is kept by updateButtons and the successful word and swap replies.
     */
    private boolean mTilesOnBoard;
    private Toolbar mToolbar;
    private UserList mUserList;
    private TextView mHandleLocal, mHandleOpponent, mScoreLocal, mScoreOpponent;
    private TextView mActivityLocal, mActivityOpponent, mTilesLeft;
    private TextView mWordListShort, mWordListAbbrev;
    private ImageView mArrowLocal, mArrowOpponent;
    private AppCompatButton mButtonWordPass, mButtonCleanShuffle, mButtonSwap, mButtonChat;
    private ProgressBar mProgress;
    private FrameLayout mSurfaceView;
    private GameRenderer mRenderer;
    private View mRendererView;
    /**
     * Set only by a successful loadGame; nearly every handler reads it without a null check.
     */
    private Game mGame;
    /**
     * Activity code of the request in flight, or Game.ACTIVITY_NONE; saveLocalTiles stores it with
     * the turn so the pending move survives hiding.
     */
    private int mEnabledReason;
    /**
     * Read from resources in onCreateView; above 1 the dictionary layout is used and the two
     * word-list views are bound, otherwise they stay null.
     */
    private int mDictCount;
    private boolean mEnabledUI;

    // Dialog listeners
    DialogInterface.OnClickListener passListener = new DialogInterface.OnClickListener() {
        // Shared by both dialog buttons, so only the positive one acts: it locks the UI with
        // ACTIVITY_PASS and sends a pass for the current turn, whose reply comes back as
        // State.BOARD_PASS.
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                enableUI(false, Game.ACTIVITY_PASS);
                dataApplication.requestPass(mGame.getId(), mGame.getTurn());
            }
        }
    };
    /**
     * Same pattern for giving up: the positive button locks the UI with ACTIVITY_QUIT and sends
     * the quit for the current turn, answered as State.BOARD_QUIT.
     */
    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                enableUI(false, Game.ACTIVITY_QUIT);
                dataApplication.requestQuit(mGame.getId(), mGame.getTurn());
            }
        }
    };

    /**
     * Static and holding only a weak reference, so a delayed message pending after the activity is
     * gone keeps nothing alive. Every message it handles, whatever its content, tries to show the
     * activity's interstitial ad.
     */
    private static class MyInnerHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyInnerHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            // No activity left or no ad loaded yet means the message is dropped; the ad is not
            // retried later.
            if (activity == null || activity.mInterstitialAd == null) {
                return;
            }
            // The callback is attached before show() so it is already in place when the ad
            // appears.
            activity.mInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        activity.unmuteSound();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {}
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Sound is muted while the ad is up and restored on dismissal. Clearing
                        // the field makes the same ad unusable for a second show, and a fresh load
                        // starts at once; a failed show changes nothing and keeps the old
                        // reference.
                        activity.muteSound();
                        activity.mInterstitialAd = null;
                        activity.loadInterstitialAd();
                    }
                });
            activity.mInterstitialAd.show(activity);
        }
    }

    /**
     * The handler binds to whatever getMainActivity returns here; if that is null, the weak
     * reference is empty and every later ad message is ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MyInnerHandler(getMainActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Inflate appropriate layout
        mDictCount = getResources().getInteger(R.integer.dict_count);
        // More than one dictionary needs the layout that also carries the word-list labels filled
        // in by loadGame.
        if (mDictCount > 1) {
            view = inflater.inflate(R.layout.fragment_board_dict, container, false);
        }
        else {
            view = inflater.inflate(R.layout.fragment_board, container, false);
        }

        // Only views are bound here; the renderer is added later by createRenderer into the frame
        // found here.
        createUI(view);
        return view;
    }

    /**
     * Tapping an overflow item while the renderer is busy is refused with false. Any other state
     * returns true, even for an id no branch matches.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mRenderer.busy()) {
            return false;
        }

        int id = item.getItemId();

        if (id == R.id.board_ovf_menu_share) {
            menuBoardShare();
        }
        else if (id == R.id.board_ovf_menu_friends) {
            // Request code 0 is used for every activity started from this fragment.
            startActivityForResult(new Intent(getActivity(), CreateVsActivity.class), 0);
        }
        else if (id == R.id.board_ovf_menu_friend_add) {
            menuAddFriend();
        }
        else if (id == R.id.board_ovf_menu_game_new) {
            menuRematch();
        }
        else if (id == R.id.board_ovf_menu_settings) {
            startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 0);
        }
        else if (id == R.id.board_ovf_menu_game_end) {
            menuGiveUp();
        }

        return true;
    }

    /**
     * Also called directly from enableUI with the toolbar's own menu, so the items follow
     * mEnabledUI as soon as it changes. Give up stays disabled once the game has ended, whatever
     * the UI state.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuShare = menu.findItem(R.id.board_ovf_menu_share);
        MenuItem menuFriends = menu.findItem(R.id.board_ovf_menu_friends);
        MenuItem menuFriendAdd = menu.findItem(R.id.board_ovf_menu_friend_add);
        MenuItem menuNewRematch = menu.findItem(R.id.board_ovf_menu_game_new);
        MenuItem menuSettings = menu.findItem(R.id.board_ovf_menu_settings);
        MenuItem menuGiveUp = menu.findItem(R.id.board_ovf_menu_game_end);

        menuShare.setEnabled(mEnabledUI);
        menuFriends.setEnabled(mEnabledUI);
        menuFriendAdd.setEnabled(mEnabledUI);
        menuNewRematch.setEnabled(mEnabledUI);
        menuSettings.setEnabled(mEnabledUI);

        if (!mGame.hasEnded()) {
            menuGiveUp.setEnabled(mEnabledUI);
        }
        else {
            menuGiveUp.setEnabled(false);
        }
    }

    /**
     * Looks the game up in dataApplication's list and returns false for an unknown id, leaving any
     * earlier mGame in place. On success it starts a chat download if needed and enables the UI.
     * That calls mRenderer.enable(), so createRenderer must have run before this.
     */
    protected boolean loadGame(int gameId) {
        Game game = dataApplication.getGameList().getFromId(gameId);
        if (game == null) {
            return false;
        }
        mGame = game;

        // Start chat download
        if (!mGame.isChatLoaded()) {
            // Requested only when the game's chat is not yet loaded; the reply is not handled by
            // event() here.
            dataApplication.requestChatGet(State.CHAT_GET_INGAME, gameId);
        }

        // Enable UI
        mEnabledUI = true;
        mUserList = dataApplication.getUserList();
        mEnabledReason = Game.ACTIVITY_NONE;
        enableUI(true, Game.ACTIVITY_NONE);

        // Set word list text
        if (mDictCount > 1) {
            mWordListShort.setText(Game.getWordListShortText(getActivity(), mGame.getWordList()));
            mWordListAbbrev.setText(Game.getWordListAbbrevText(getActivity(), mGame.getWordList()));
        }

        return true;
    }

    /**
     * Replaces any earlier renderer view in the frame with a new GameRenderer that calls back into
     * this fragment, for example through rendererLoaded. A new renderer still needs initRenderer
     * before it shows a game.
     */
    public void createRenderer() {
        // Remove current renderer; clean up
        if (mRendererView != null) {
            mSurfaceView.removeView(mRendererView);
        }

        // Create new renderer
        mRenderer = new GameRenderer(getContext(), this);
        mRendererView = initializeForView(mRenderer);
        mSurfaceView.addView(mRendererView);
    }

    /**
     * Lets a caller draw a given game, which need not be mGame; the overload below uses the loaded
     * one.
     */
    protected void initRenderer(Game game) {
        mRenderer.initialize(game);
    }

    protected void initRenderer() {
        mRenderer.initialize(mGame);
    }

    /**
     * Ignored while the renderer is busy. Chat and clean/shuffle work in any state, even after the
     * game has ended. Word/pass and swap need a running game and the local player's turn;
     * otherwise a toast explains why nothing happened.
     */
    @Override
    public void onClick(View v) {
        if (mRenderer.busy()) {
            return;
        }

        if (v == mButtonChat) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("gameid", mGame.getId());
            startActivityForResult(intent, 0);
        }
        else if (v == mButtonCleanShuffle) {
            // A positive count means placed tiles went back to the rack. The score preview is then
            // cleared on the side calcWordScore writes to, and the button labels are reset. With
            // nothing on the board, the rack is shuffled through an animation instead.
            if (mGame.moveBoardTilesToRack() > 0) {
                if (mGame.isYourTurn()) {
                    mActivityLocal.setText("");
                }
                else {
                    mActivityOpponent.setText("");
                }
                updateButtons();
                mRenderer.invalidate();
            }
            else {
                mRenderer.prepareAnimation(mGame.shuffle());
            }
        }
        else if (mGame.hasEnded()) {
            toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_has_ended);
        }
        else if (mGame.isYourTurn()) {
            // One button does two jobs: with tiles placed it submits the word, with none it offers
            // to pass.
            if (v == mButtonWordPass) {
                if (mTilesOnBoard) {
                    word();
                }
                else {
                    pass();
                }
            }
            else if (v == mButtonSwap) {
                swap();
            }
        }
        else {
            toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_not_your_turn);
        }
    }

    /**
     * Does nothing unless the UI is enabled and the shake preference is on. A shake clears placed
     * tiles or shuffles like the clean/shuffle button, and also recomputes the preview, which then
     * just clears it.
     */
    @Override
    public void onShake(float force) {
        if (mEnabledUI && preferences.playingShake()) {
            if (mRenderer.busy()) {
                return;
            }

            if (mGame.moveBoardTilesToRack() > 0) {
                mRenderer.invalidate();
                updateButtons();
                calcWordScore();
            }
            else {
                mRenderer.prepareAnimation(mGame.shuffle());
            }

            // Vibrate
            if (preferences.vibrate()) {
                // Vibration follows any accepted shake in either branch, but never one dropped
                // because the renderer was busy.
                vibrator.vibrateShort();
            }
        }
    }

    /**
     * Restores the saved tile layout before refreshing the score and buttons, so the labels and
     * preview match the restored tiles.
     */
    public void onShow() {
        loadLocalTiles();
        keepScreenOn();
        startAccelerometer();
        updateScore();
        updateButtons();

        // Show style performance warning
        if (!preferences.hasDisplayedStylePerfomanceInfo()) {
            // Shown on every onShow until the user confirms the dialog with its OK button.
            stylePerformanceInfoDialog();
        }
    }

    /**
     * Saves the current tile layout and pending reason first, then releases the screen-on flag and
     * shake listener.
     */
    public void onHide() {
        saveLocalTiles();
        stopKeepScreenOn();
        stopAccelerometer();
        // The renderer is told to prepare hiding only if one has been created.
        if (mRenderer != null) {
            mRenderer.prepareHide();
        }
    }

    /**
     * Replies for moves and pushes are handled only when they name the loaded game. A failed one
     * shows the network error and re-enables the UI, without checking the game id. Failed chat
     * pushes are ignored. Friend and ignore replies are parsed whatever their result flag.
     */
    @Override
    public void event(int serviceId, boolean completed, boolean result, Bundle extra) {
        switch (serviceId) {
            case State.BOARD_WORD:
            case State.BOARD_SWAP:
            case State.BOARD_QUIT:
            case State.BOARD_PASS:
            case State.PUSH_GAME_MOVE:
                if (result) {
                    if (extra.getInt("gameid") == mGame.getId()) {
                        parseMessage(serviceId, extra, extra.getString("data"));
                    }
                }
                else {
                    error();
                }
                break;
            case State.PUSH_CHAT:
                if (result) {
                    if (extra.getInt("gameid") == mGame.getId()) {
                        parseChat(extra.getString("data"));
                    }
                }
                break;
            case State.FRIEND_ADD:
                parseFriendAdd(extra.getString("data"));
                break;
            case State.IGNORE_ADD:
                parseIgnoreAdd(extra.getString("data"));
                break;
        }
    }

    /**
     * Forwarded only while the fragment is attached to a MainActivity.
     */
    public void rendererLoaded() {
        if (getMainActivity() != null) {
            getMainActivity().rendererLoaded();
        }
    }

    /**
     * Binds every widget and wires the four buttons to onClick. The progress bar starts visible
     * and stays so until enableUI(true) hides it, which marks the board as not ready yet.
     */
    private void createUI(View view) {
        mProgress = view.findViewById(R.id.board_progress_bar);
        mHandleLocal = view.findViewById(R.id.board_handle_local_text_view);
        mHandleOpponent = view.findViewById(R.id.board_handle_opponent_text_view);
        mScoreLocal = view.findViewById(R.id.board_score_local_text_view);
        mScoreOpponent = view.findViewById(R.id.board_score_opponent_text_view);
        mActivityLocal = view.findViewById(R.id.board_activity_local_text_view);
        mActivityOpponent = view.findViewById(R.id.board_activity_opponent_text_view);
        mTilesLeft = view.findViewById(R.id.board_tiles_left_text_view);
        mButtonWordPass = view.findViewById(R.id.board_wordpass_button);
        mButtonCleanShuffle = view.findViewById(R.id.board_cleanshuffle_button);
        mButtonSwap = view.findViewById(R.id.board_swap_button);
        mButtonChat = view.findViewById(R.id.board_chat_button);
        mSurfaceView = view.findViewById(R.id.texture_view);
        mArrowLocal = view.findViewById(R.id.board_arrow_local_image_view);
        mArrowOpponent = view.findViewById(R.id.board_arrow_opponent_image_view);
        mToolbar = view.findViewById(R.id.toolbar);
        // Menu items are inflated into the toolbar itself, which is the menu enableUI later passes
        // to onPrepareOptionsMenu.
        mToolbar.inflateMenu(R.menu.board_ovf_menu);
        mToolbar.setOnMenuItemClickListener(this);
        if (mDictCount > 1) {
            mWordListShort = view.findViewById(R.id.board_wordlist_text_view);
            mWordListAbbrev = view.findViewById(R.id.board_wordlist_abbrev_text_view);
        }
        mButtonWordPass.setOnClickListener(this);
        mButtonCleanShuffle.setOnClickListener(this);
        mButtonSwap.setOnClickListener(this);
        mButtonChat.setOnClickListener(this);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * reason is kept in mEnabledReason and saved with the tiles in saveLocalTiles. The values used
     * are Game.ACTIVITY_NONE (idle or friend add), ACTIVITY_WORD, ACTIVITY_SWAP, ACTIVITY_PASS and
     * ACTIVITY_QUIT. mEnabledUI also gates the overflow menu and shaking. After the game has ended, clean/shuffle stays enabled whatever
     * enable is, while word/pass and swap stay disabled.
     */
    private void enableUI(boolean enable, int reason) {
        mEnabledUI = enable;

        // Enable buttons
        if (mGame.hasEnded()) {
            mButtonSwap.setEnabled(false);
            mButtonWordPass.setEnabled(false);
            mButtonCleanShuffle.setEnabled(true);
        }
        else {
            mButtonSwap.setEnabled(enable);
            mButtonWordPass.setEnabled(enable);
            mButtonCleanShuffle.setEnabled(enable);
        }
        mButtonChat.setEnabled(enable);
        mEnabledReason = reason;
        // The progress bar mirrors the lock: visible while a request is in flight, gone once a
        // reply or error re-enables the UI.
        mProgress.setVisibility(enable ? View.GONE : View.VISIBLE);

        // Enable renderer
        if (enable) {
            // The renderer follows the same lock, so tiles can't be dragged while a request is
            // pending.
            mRenderer.enable();
        }
        else {
            mRenderer.disable();
        }
        onPrepareOptionsMenu(mToolbar.getMenu());
    }

    /**
     * Blank tiles must pass validateBlankWord before anything is sent. An empty board gives the
     * no-tiles toast. Otherwise the UI stays locked with ACTIVITY_WORD until parseWord or error()
     * re-enables it.
     */
    private void word() {
        if (!mGame.validateBlankWord()) {
            toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_blank_tile);
        }
        else {
            String word = buildWord();
            if (word != null) {
                enableUI(false, Game.ACTIVITY_WORD);
                dataApplication.requestWord(mGame.getId(), mGame.getTurn(), word);
            }
            else {
                toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_no_tiles);
            }
        }
    }

    /**
     * Scans rows top to bottom and columns left to right, appending each placed fg2 tile's string,
     * column and row, each followed by a comma; the last comma is cut off. Two tiles printing as a
     * and b at columns 7 and 8 of row 7 give a,7,7,b,8,7. Returns null when nothing is placed.
     */
    private String buildWord() {
        StringBuilder word = new StringBuilder();
        TileMap map = mGame.getBoardTiles();

        for (int j = 0; j < map.getHeight(); j++) {
            for (int i = 0; i < map.getWidth(); i++) {
                Tile tile = map.getFg2(i, j);
                if (tile != null) {
                    word.append(tile);
                    word.append(",");
                    word.append(i);
                    word.append(",");
                    word.append(j);
                    word.append(",");
                }
            }
        }

        if (word.length() != 0) {
            word = new StringBuilder(word.substring(0, word.length() - 1));
            return word.toString();
        }

        return null;
    }

    /**
     * Returns quietly if detached. When the game reports exactly two fails, the max-fails warning
     * replaces the plain pass warning.
     */
    private void pass() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.alert_yes, passListener);
        builder.setNegativeButton(R.string.alert_no, passListener);
        if (mGame.getFails() == 2) {
            builder.setMessage(R.string.board_max_fails_warning);
        }
        else {
            builder.setMessage(R.string.board_pass_warning);
        }
        builder.show();
    }

    /**
     * Shows the network error and unlocks with ACTIVITY_NONE, so the reason of the failed request
     * is dropped and not saved later.
     */
    private void error() {
        Alert.dialog(getActivity(), R.string.app_name, R.string.net_error);
        enableUI(true, Game.ACTIVITY_NONE);
    }

    /**
     * Tiles the player has put on the board are the ones to swap. After a confirmation dialog, the
     * UI is locked with ACTIVITY_SWAP and the request is sent; an empty board gives the no-tiles
     * toast.
     */
    private void swap() {
        if (getActivity() == null) {
            return;
        }

        final String tiles = buildSwap();
        if (tiles != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The listener captures the final tiles string built before the dialog, so later tile
            // moves don't change what is sent.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        enableUI(false, Game.ACTIVITY_SWAP);
                        dataApplication.requestSwap(mGame.getId(), mGame.getTurn(), tiles);
                    }
                }
            };

            // Message depends on string length
            String message;
            // The count in the warning is the length of the tiles string.
            if (tiles.length() == 1) {
                message = getString(R.string.board_swap_warning_one);
            }
            else {
                message = String.format(getString(R.string.board_swap_warning_many),
                        tiles.length());
            }

            builder.setPositiveButton(R.string.alert_yes, listener);
            builder.setNegativeButton(R.string.alert_no, listener);
            builder.setMessage(message);
            builder.show();
        }
        else {
            toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_no_tiles);
        }
    }

    /**
     * Uses the same scan order as buildWord but joins only the tile strings, without coordinates
     * or separators. Returns null when nothing is placed.
     */
    private String buildSwap() {
        StringBuilder swap = new StringBuilder();
        TileMap map = mGame.getBoardTiles();

        for (int j = 0; j < map.getHeight(); j++) {
            for (int i = 0; i < map.getWidth(); i++) {
                Tile tile = map.getFg2(i, j);
                if (tile != null) {
                    swap.append(tile);
                }
            }
        }

        return (swap.length() == 0) ? null : swap.toString();
    }

    /**
     * The data is a JSON array and only its last entry is toasted. An empty array makes that index
     * -1, which throws JSONException and ends in error(), so it also unlocks the UI.
     */
    private void parseChat(String json) {
        try {
            JSONArray chatArray = new JSONArray(json);

            // Only display most recent
            JSONObject chatData = chatArray.getJSONObject(chatArray.length() - 1);
            String chatMsg;
            try {
                // JSON escapes in the message are undone; if unescaping throws
                // IllegalArgumentException, the raw text is shown instead.
                chatMsg = StringEscapeUtils.unescapeJson(chatData.getString("msg"));
            }
            catch (IllegalArgumentException ex) {
                chatMsg = chatData.getString("msg");
            }
            // The badge is cleared only after the toast, and both the remote flag and the local
            // game flag are updated.
            toaster.toast(getActivity(), R.layout.chat_toast, MyToaster.TYPE_PLAYING, chatMsg);

            // Clear chat badge - local and remote
            dataApplication.requestChatRead(mGame.getId());
            mGame.setChat(false);
        }
        catch (JSONException | NullPointerException ex) {
            Log.e(TAG, "Could not parse chat", ex);
            error();
        }
    }

    /**
     * Routes the parsed reply by service id. After any of them, endToast reports the final result
     * if the game is now stopped, so pushes and quits that end the game show it as well.
     * Unparsable data goes to error().
     */
    private void parseMessage(int serviceId, Bundle extra, String json) {
        try {
            JSONObject object = new JSONObject(json);

            // Push
            if (serviceId == State.PUSH_GAME_MOVE) {
                parsePushGameData(extra, object);
            }

            // Manual
            else if (serviceId == State.BOARD_PASS) {
                parsePass(object);
            }
            else if (serviceId == State.BOARD_WORD) {
                parseWord(object);
            }
            else if (serviceId == State.BOARD_SWAP) {
                parseSwap(object);
            }
            else if (serviceId == State.BOARD_QUIT) {
                parseQuit(object);
            }

            endToast();
        }
        catch (JSONException | NullPointerException ex) {
            Log.e(TAG, "Could not parse message", ex);
            error();
        }
    }

    /**
     * A push whose turn differs from mGame.getTurn() is dropped before any redraw. Otherwise the
     * board and panel are refreshed, and the code from the push extras picks the toast. A word
     * push adds a bingo toast when flagged, then the words from the JSON; unknown codes toast
     * nothing.
     */
    private void parsePushGameData(Bundle extra, JSONObject object) throws JSONException {
        // Ignore if turn is not correct
        if (extra.getInt("turn") != mGame.getTurn()) {
            return;
        }

        mRenderer.invalidate();
        updateScore();

        String code = extra.getString("code");
        if (code != null) {
            switch (code)
            {
                case "pass":
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_opponent_pass);
                    break;
                case "swap":
                    // The count comes from the game model, not from the push, and picks the
                    // singular or plural message.
                    int swapCount = mGame.getSwapCount();
                    if (swapCount == 1) {
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_opponent_swap_single);
                    }
                    else {
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_opponent_swap_multi, swapCount);
                    }
                    break;
                case "word":
                    if (object.getBoolean("bingo")) {
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_opponent_bingo);
                    }
                    toaster.toast(MyToaster.TYPE_PLAYING, object.getString("words"));
                    break;
            }
        }
    }

    /**
     * A reply without a result key skips every toast but still unlocks the UI. A successful pass
     * redraws, refreshes the panel, warns about remaining fails and may show an ad. Any other code
     * is toasted as an unknown error.
     */
    private void parsePass(JSONObject object) throws JSONException {
        if (object.has("result")) {
            boolean result = object.getBoolean("result");
            String code = object.getString("code");

            if (result) {
                if (code.equals("pass")) {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_pass);
                    mRenderer.invalidate();
                    updateScore();
                    alertGameEnding();
                    startAd();
                }
                else {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_unknown_error, code);
                }
            }
            else {
                toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_unknown_error, code);
            }
        }
        enableUI(true, Game.ACTIVITY_NONE);
    }

    /**
     * Rejections map each server code to its own message, with the code itself shown for unknown
     * ones. Acceptance toasts the bingo flag and the scored words, redraws, resets the button
     * labels and may show an ad. The UI is unlocked in every case, including a reply without a
     * result key.
     */
    private void parseWord(JSONObject object) throws JSONException {
        if (object.has("result")) {
            boolean result = object.getBoolean("result");
            String code = object.getString("code");

            if (!result) {
                switch (code)
                {
                    case "not_users_turn":
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_not_your_turn);
                        break;
                    case "start_in_center":
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_start_in_center);
                        break;
                    case "not_consecutive":
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_not_consecutive);
                        break;
                    case "not_in_line":
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_not_in_line);
                        break;
                    case "word_failed":
                        String words = object.getString("words_failed");
                        // A comma in words_failed means more than one word failed, which selects
                        // the plural message.
                        if (words.contains(",")) {
                            toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_word_fail_many, words);
                        }
                        else {
                            toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_word_fail_one, words);
                        }
                        break;
                    case "one_letter_word":
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_one_letter_word);
                        break;
                    case "occupied_square":
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_occupied_square);
                        break;
                    case "tile_not_attached":
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_tile_not_attached);
                        break;
                    default:
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_unknown_error, code);
                }
            }
            else {
                if (object.getBoolean("bingo")) {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_bingo);
                }
                SpannableString string = new SpannableString(object.getString("words"));
                toaster.toast(MyToaster.TYPE_PLAYING, string);
                mRenderer.invalidate();
                updateScore();
                // Labels and mTilesOnBoard are reset directly to the empty-board state that
                // updateButtons would give.
                mButtonWordPass.setText(R.string.board_button_pass);
                mButtonCleanShuffle.setText(R.string.board_button_shuffle);
                mTilesOnBoard = false;
                startAd();
            }
        }
        enableUI(true, Game.ACTIVITY_NONE);
    }

    /**
     * A successful swap toasts the count from the game model, clears the placed-tile state and may
     * show an ad. too_few_tiles gets its own message, and other codes show as unknown errors. The
     * UI is unlocked whatever the reply holds.
     */
    private void parseSwap(JSONObject object) throws JSONException {
        if (object.has("result")) {
            boolean result = object.getBoolean("result");
            String code = object.getString("code");

            if (result) {
                if (code.equals("swap")) {
                    int tileCount = mGame.getSwapCount();
                    if (tileCount == 1) {
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_swap_single);
                    }
                    else {
                        toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_swap_multi, tileCount);
                    }
                    updateScore();
                    mButtonWordPass.setText(R.string.board_button_pass);
                    mButtonCleanShuffle.setText(R.string.board_button_shuffle);
                    mTilesOnBoard = false;
                    mRenderer.invalidate();
                    startAd();
                }
                else {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_unknown_error, code);
                }
            }
            else {
                if (code.equals("too_few_tiles")) {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_too_few_tiles);
                }
                else {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_unknown_error, code);
                }
            }
        }
        enableUI(true, Game.ACTIVITY_NONE);
    }

    /**
     * The UI is re-enabled here whatever the result. A missing opponent user ends in
     * NullPointerException and then error().
     */
    private void parseFriendAdd(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.getBoolean("result")) {
                // Get username
                User user = mUserList.getFromId(mGame.getOpponentUserId());
                String handle = user.getHandle();

                // exist true means the opponent was already on the list, so a different message is
                // used; both read the handle found above.
                if (object.getBoolean("exist")) {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.friend_exist, handle);
                }
                else {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.friend_add_success, handle);
                }
            }
            enableUI(true, Game.ACTIVITY_NONE);
        }
        catch (JSONException | NullPointerException ex) {
            Log.e(TAG, "Could not parse friend data", ex);
            error();
        }
    }

    /**
     * Mirrors parseFriendAdd, with one difference: the UI is unlocked only when result is true. A
     * false result leaves the lock and its progress bar in place, while parse errors still go
     * through error().
     */
    private void parseIgnoreAdd(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.getBoolean("result")) {
                // Get username
                User user = mUserList.getFromId(mGame.getOpponentUserId());
                String handle = user.getHandle();

                if (object.getBoolean("exist")) {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.ignore_exist, handle);
                }
                else {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.ignore_add_success, handle);
                }
                enableUI(true, Game.ACTIVITY_NONE);
            }
        }
        catch (JSONException | NullPointerException ex) {
            Log.e(TAG, "Could not parse ignore", ex);
            error();
        }
    }

    /**
     * A successful quit only redraws and refreshes. No toast is shown here, because parseMessage's
     * endToast reports the outcome once the game is stopped.
     */
    private void parseQuit(JSONObject object) throws JSONException {
        if (object.has("result")) {
            boolean result = object.getBoolean("result");
            String code = object.getString("code");

            if (result) {
                if (code.equals("quit")) {
                    mRenderer.invalidate();
                    updateScore();
                    startAd();
                }
                else {
                    toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_unknown_error, code);
                }
            }
            else {
                toaster.toast(MyToaster.TYPE_PLAYING, R.string.board_unknown_error, code);
            }
        }
        enableUI(true, Game.ACTIVITY_NONE);
    }

    /**
     * Redraws the panel from mGame: tiles left, the highlighted player to move, and both activity
     * lines. Both user ids must resolve in mUserList, since the handles are read without null
     * checks. Returns quietly when detached.
     */
    private void updateScore() {
        if (getActivity() == null) {
            return;
        }

        String tilesLeft = String.format(getString(R.string.board_tiles), mGame.getTilesLeft());
        mTilesLeft.setText(tilesLeft);

        // Colors
        int colorUnselected = ContextCompat.getColor(getActivity(), R.color.board_user_unselected);
        int colorSelected = ContextCompat.getColor(getActivity(), R.color.board_user_selected);

        // Users
        Game.IUser localUser = mGame.getLocalUser();
        Game.IUser opponentUser = mGame.getOpponentUser();
        User localProfile = mUserList.getFromId(mGame.getLocalUserId());
        User opponentProfile = mUserList.getFromId(mGame.getOpponentUserId());

        // Highlight the user whose turn it is
        if (mGame.isYourTurn()) {
            // On the local turn, the local line gets the live preview from calcWordScore and the
            // opponent line shows the game's activity text. On the opponent's turn, the two lines
            // swap and the opponent line is cleared.
            mHandleLocal.setTextColor(colorSelected);
            mScoreLocal.setTextColor(colorSelected);
            mHandleOpponent.setTextColor(colorUnselected);
            mScoreOpponent.setTextColor(colorUnselected);
            calcWordScore();
            mActivityOpponent.setText(mGame.getActivityScoreBoardText());
            mActivityOpponent.setSelected(true);
            mArrowLocal.setVisibility(View.VISIBLE);
            mArrowOpponent.setVisibility(View.INVISIBLE);
        }
        else {
            mHandleLocal.setTextColor(colorUnselected);
            mScoreLocal.setTextColor(colorUnselected);
            mHandleOpponent.setTextColor(colorSelected);
            mScoreOpponent.setTextColor(colorSelected);
            mActivityLocal.setText(mGame.getActivityScoreBoardText());
            mActivityLocal.setSelected(true);
            mActivityOpponent.setText("");
            mArrowLocal.setVisibility(View.INVISIBLE);
            mArrowOpponent.setVisibility(View.VISIBLE);
        }

        // Game has ended, show both ratings
        if (mGame.hasEnded()) {
            // An ended game overwrites both activity lines with each player's rating text,
            // replacing anything set just above.
            mActivityLocal.setText(String.format(getString(R.string.board_activity_rating), mGame.getDrString(localUser)));
            mActivityOpponent.setText(String.format(getString(R.string.board_activity_rating), mGame.getDrString(opponentUser)));
        }

        // Handles
        mHandleLocal.setText(localProfile.getHandle());
        // Scores are shown from the game's per-user records, not from the user list profiles.
        mHandleOpponent.setText(opponentProfile.getHandle());

        // Score
        mScoreLocal.setText(Integer.toString(localUser.Score));
        mScoreOpponent.setText(Integer.toString(opponentUser.Score));
    }

    /**
     * Runs after every parsed move reply but toasts only when the status is STATUS_STOPED. It
     * formats the stopped-activity text and the local player's rating into one long toast.
     */
    private void endToast() {
        if (mGame.getStatus() == Game.STATUS_STOPED) {
            String status = getString(R.string.board_end_status);
            String activityText = mGame.getActivityStoppedText();
            Game.IUser localUser = mGame.getLocalUser();
            String endText = String.format(status, activityText, mGame.getDrString(localUser));
            toaster.toastLong(MyToaster.TYPE_PLAYING, endText);
        }
    }

    /**
     * Gives the game any tiles and move saved by saveLocalTiles, then deletes the entry, so a
     * saved layout is applied at most once.
     */
    private void loadLocalTiles() {
        if (mGame != null) {
            GameSaverDatabase saver = GameSaverDatabase.getInstance();

            ArrayList<TileDatabaseItem> tiles = saver.getTiles(mGame.getId());
            GameSaverDatabase.Move move = saver.getMove(mGame.getId());
            mGame.setDatabaseTiles(tiles, move);
            saver.remove(mGame.getId());
        }
    }

    private void saveLocalTiles() {
        if (mGame != null) {
            ArrayList<TileDatabaseItem> tiles = mGame.getDatabaseTiles();

            GameSaverDatabase saver = GameSaverDatabase.getInstance();
            // The old entry is removed first, so the store keeps a single tile set and move per
            // game id. The move records the pending reason together with the current turn.
            saver.remove(mGame.getId());
            saver.addTiles(mGame.getId(), tiles);
            saver.addMove(mGame.getId(), mEnabledReason, mGame.getTurn());
        }
    }

    /**
     * failsLeft is Game.MAX_FAILS minus the game's fails. Only values of 1 and 2 get a long
     * warning, and a stopped game gets none.
     */
    private void alertGameEnding() {
        if (mGame.getStatus() == Game.STATUS_STOPED) {
            return;
        }
        else {
            int failsLeft = Game.MAX_FAILS - mGame.getFails();
            if (failsLeft == 1) {
                toaster.toastLong(MyToaster.TYPE_PLAYING, getString(R.string.board_pass_fails_left_1));
            }
            else if (failsLeft == 2) {
                toaster.toastLong(MyToaster.TYPE_PLAYING, getString(R.string.board_pass_fails_left_2));
            }
        }
    }

    /**
     * Counts fg2 tiles: any at all means Word and Clean labels, none means Pass and Shuffle, and
     * mTilesOnBoard follows the same count.
     */
    public void updateButtons() {
        if (mGame.getBoardTiles().countFg2Tiles() > 0) {
            mButtonWordPass.setText(R.string.board_button_word);
            mButtonCleanShuffle.setText(R.string.board_button_clean);
            mTilesOnBoard = true;
        }
        else {
            mButtonWordPass.setText(R.string.board_button_pass);
            mButtonCleanShuffle.setText(R.string.board_button_shuffle);
            mTilesOnBoard = false;
        }
    }

    private void menuBoardShare() {
        if (getActivity() == null) {
            return;
        }

        // The capture is the activity's content view drawn into a bitmap; storeImage writes it,
        // and only a stored file is shared.
        View view = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        Bitmap bitmap = getScreenShot(view);

        File file = storeImage(bitmap);
        if (file != null) {
            shareImage(file);
        }
    }

    /**
     * Locked with ACTIVITY_NONE, so a save during the wait records no move. parseFriendAdd or
     * error() unlocks it.
     */
    private void menuAddFriend() {
        enableUI(false, Game.ACTIVITY_NONE);
        dataApplication.requestFriendAdd(mGame.getOpponentUserId());
    }

    /**
     * Nothing happens when the opponent's profile is missing from the user list.
     */
    private void menuRematch() {
        User opponent = mUserList.getFromId(mGame.getOpponentUserId());
        if (opponent != null) {
            Intent intent = new Intent(getActivity(), CreateVsRequestActivity.class);
            intent.putExtra("user", opponent);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Only asks; quitListener sends the request once the user confirms.
     */
    private void menuGiveUp() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.board_give_up_ask);
        builder.setPositiveButton(R.string.alert_yes, quitListener);
        builder.setNegativeButton(R.string.alert_no, quitListener);
        builder.show();
    }

    /**
     * The file is exposed through a FileProvider content Uri whose authority is the package name
     * plus .provider, which must match the app's provider declaration or getUriForFile throws.
     * When no app can receive the share, it is only logged.
     */
    private void shareImage(File file) {
        Uri imageUri = FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider",
                file);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        try {
            startActivity(Intent.createChooser(share, getString(R.string.board_share_sel)));
        }
        catch (ActivityNotFoundException ex) {
            Log.d(TAG, "No app available for sharing", ex);
        }
    }

    /**
     * Applied on every onShow, so a changed preference takes effect the next time the board
     * appears, and turning it off also clears the flag.
     */
    private void keepScreenOn() {
        if (getActivity() == null) {
            return;
        }

        // Stop screen from sleeping
        if (preferences.keepScreenOn()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void stopKeepScreenOn() {
        if (getActivity() == null) {
            return;
        }

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the external cache when storage is mounted,
     * otherwise into the internal cache. The name comes from a string format with the game id and
     * the hour, minute and second. Two shares of one game within the same second reuse one file.
     * Any exception is logged and gives null.
     */
    public File storeImage(Bitmap image) {
        if (getActivity() == null) {
            return null;
        }

        // Get cache dir
        File cacheDir;
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = getActivity().getExternalCacheDir();
        } else {
            cacheDir = getActivity().getCacheDir();
        }

        // Create filename
        Calendar calendar = Calendar.getInstance();
        String fileName = String.format(getString(R.string.board_share_sel_filename),
                mGame.getId(),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));

        // Store file
        File pictureFile = new File(cacheDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return pictureFile;
        } catch (Exception ex) {
            Log.e(TAG, "Could not open stream", ex);
            return null;
        }
    }

    /**
     * Draws the view into a new RGB_565 bitmap of its current size, so alpha is dropped. A view
     * not yet laid out has zero width or height, which makes createBitmap throw.
     */
    public Bitmap getScreenShot(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        screenshot.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(screenshot);
        view.draw(canvas);
        return screenshot;
    }

    /**
     * Nothing happens for users who removed ads. The counter is tested before it is incremented
     * and saved: 0 shows an ad and stores 1, and 1 shows none and stores 2.
     */
    private void startAd() {
        if (dataApplication.hasRemovedAds()) {
            return;
        }

        // A null runnable makes the handler's handleMessage show the ad
        int counter = preferences.getAdCounter();
        if (counter % AD_INTERVAL == 0) {
            handler.postDelayed(null, AD_DELAY);
        }

        preferences.setAdCounter(++counter);
        preferences.apply();
    }

    /**
     * Listens only on devices with an accelerometer; onShake receives the shake events.
     */
    private void startAccelerometer() {
        if (AccelerometerManager.isSupported(getMyActivity())) {
            AccelerometerManager.startListening(getMyActivity(), this);
        }
    }

    private void stopAccelerometer() {
        if (AccelerometerManager.isListening()) {
            AccelerometerManager.stopListening();
        }
    }

    /**
     * The seen flag is stored only from the OK button; closing the dialog any other way keeps it
     * coming back on each onShow.
     */
    public void stylePerformanceInfoDialog() {
        if (getActivity() == null) {
            return;
        }

        new MaterialDialog.Builder(getActivity())
            .customView(R.layout.dialog_style_performance_info, true)
            .title(R.string.dialog_style_performance_info_title)
            .positiveText(android.R.string.ok)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    preferences.stylePerfomanceInfoDisplayed();
                    preferences.apply();
                }
            })
            .show();
    }

    /**
     * From column i in row j, steps by m (-1 left, +1 right) while the next cell holds a letter
     * tile, and returns the last such column. The start cell itself is not checked. With letters
     * in columns 5 to 8, starting at 6 with m = -1, it returns 5.
     */
    public int walkHorizontal(int i, int j, int m) {
        while (true) {
            TileMap map = mGame.getBoardTiles();
            if (!map.hasAlphaTile(i + m, j)) {
                return i;
            }
            i += m;
        }
    }

    /**
     * Column-wise twin of walkHorizontal: it moves row j by m while the next cell down or up holds
     * a letter tile and returns the last such row.
     */
    public int walkVertical(int i, int j, int m) {
        while (true) {
            TileMap map = mGame.getBoardTiles();
            if (!map.hasAlphaTile(i, j + m)) {
                return j;
            }
            j += m;
        }
    }

    /**
     * Scores the run from mStart to mDone, along column fixed when isVert is true and along row
     * fixed otherwise. A run of one cell scores 0, so lone tiles add no cross word. Each cell
     * takes its letter value from the placed fg2 tile, else from the fg1 tile, and blanks count 0.
     * Any empty cell makes the whole run 0.
     */
    private int getWordScore(boolean isVert, int fixed, int mStart, int mDone) {
        if (mStart == mDone) {
            return 0;
        }

        int score = 0;
        int multDouble = 0;
        int multTriple = 0;
        TileScore scoreMap = TileScore.getInstance();
        TileMap boardTiles = mGame.getBoardTiles();
        for (int m = mStart; m <= mDone; m++) {
            int pointScore = 0;
            int i = isVert ? fixed : m;
            int j = isVert ? m : fixed;
            Tile fg2 = boardTiles.getFg2(i, j);
            Tile fg1 = boardTiles.getFg1(i, j);
            Tile bg = boardTiles.getBg(i, j);

            // New tile word
            if (fg2 != null) {
                if (!fg2.isBlank()) {
                    pointScore = scoreMap.get(fg2.get());
                }
            }
            // Touching word
            else if (fg1 != null) {
                if (!fg1.isBlank()) {
                    pointScore = scoreMap.get(fg1.get());
                }
            }
            // Impossible to have word without tile
            else {
                return 0;
            }

            // Background score addition
            if (fg1 == null) {
                // Background squares count only where no fg1 tile covers them. '1' and '6' each
                // double the final sum and '2' triples it. '3' and '4' double or triple that
                // letter. '.' adds nothing, and any other mark adds the plain value.
                switch (bg.get()) {
                    case '1':
                    case '6':
                        multDouble++;
                        score += pointScore;
                        break;
                    case '2':
                        multTriple++;
                        score += pointScore;
                        break;
                    case '3':
                        pointScore *= 2;
                        score += pointScore;
                        break;
                    case '4':
                        pointScore *= 3;
                        score += pointScore;
                        break;
                    case '.':
                        break;
                    default:
                        score += pointScore;
                }
            }
            // Only foreground score addition
            else {
                // A cell with an fg1 tile ignores its background and adds the plain letter value.
                score += pointScore;
            }
        }

        // Apply multipliers
        for (int m = 0; m < multDouble; m++) {
            // Word multipliers apply after all letters are summed. Values 2 on '3' and 3 on '1'
            // give 4 + 3 = 7, doubled to 14; two doubling squares would multiply the sum by 4.
            score *= 2;
        }
        for (int m = 0; m < multTriple; m++) {
            score *= 3;
        }
        return score;
    }

    /**
     * Computes the live score preview for the placed tiles and shows it on the side of the player
     * to move. Each failed placement rule returns early and leaves the line empty. The main word
     * is found by walking from the first placed tile along the play direction. Each placed tile's
     * cross word is added, and then the bonus for a full rack.
     */
    public void calcWordScore() {
        // Clear old score
        if (mGame.isYourTurn()) {
            mActivityLocal.setText("");
        }
        else {
            mActivityOpponent.setText("");
        }

        // Option
        if (!preferences.calcWordScore()) {
            return;
        }

        // One or more tiles on board
        TileMap map = mGame.getBoardTiles();
        int tileCount = map.countFg2Tiles();
        if (tileCount == 0) {
            return;
        }

        // Two heterogenous tiles on same location
        if (map.isFg2TileOnFg1Tile()) {
            // A placed tile on a cell already holding an fg1 tile can't form a scored word.
            return;
        }

        // Player tiles in line
        if (!map.isFg2InLine()) {
            return;
        }

        // Consecutive letters without gaps
        if (!map.isFg2Consecutive()) {
            return;
        }

        // Opponent tiles already on board
        if (map.hasFg1AlphaTiles()) {
            // With letters already on the board, the placed tiles must touch them; on an empty
            // board one must cover the centre square.
            if (!map.isFg2Attached()) {
                return;
            }

            // Player tile needs to be attached to one of the opponents
            if (!map.isFg2AttachedToFg1()) {
                return;
            }
        }
        else {
            if (!map.hasFg2Tile(map.centerCol(), map.centerRow())) {
                return;
            }

            // We need two tiles to ensure complete word
            if (tileCount < 2) {
                // A single tile on an empty board makes no word of two or more letters, so no
                // preview is shown.
                return;
            }
        }

        // Vertical/horizontal word
        boolean isVertical = map.isFg2Vertical();

        // Get first player tile
        int i, j;
        // The first placed tile only anchors the walks; walking both ways from it also takes in
        // letters already on the board.
        TileDatabaseItem tile = map.getFirstFg2TileItem();
        i = tile.getCol();
        j = tile.getRow();

        // Create complete word
        int mTop, mBottom;
        if (isVertical) {
            mTop = walkVertical(i, j, -1);
            mBottom = walkVertical(i, j, 1);
        }
        else {
            mTop = walkHorizontal(i, j, -1);
            mBottom = walkHorizontal(i, j, 1);
        }

        // Score main direction
        int fixed = isVertical ? i : j;
        // For a vertical word fixed is the column and the walk bounds are rows; for a horizontal
        // one they are swapped.
        int score = getWordScore(isVertical, fixed, mTop, mBottom);

        // Score all direction words
        for (j = 0; j < map.getHeight(); j++) {
            // Each placed tile's cross word runs across the main direction, so a vertical play
            // walks columns in the tile's row. Single-cell crosses score 0 through getWordScore's
            // equal-bounds check.
            for (i = 0; i < map.getWidth(); i++) {
                if (map.hasFg2Tile(i, j)) {
                    int m, s;
                    if (isVertical) {
                        m = j;
                        s = walkHorizontal(i, j, -1);
                    }
                    else {
                        m = i;
                        s = walkVertical(i, j, -1);
                    }
                    int e;
                    if (isVertical) {
                        e = walkHorizontal(i, j, 1);
                    }
                    else {
                        e = walkVertical(i, j, 1);
                    }

                    // Add score
                    score += getWordScore(!isVertical, m, s, e);
                }
            }
        }

        // Add bonus if 7 dropped
        if (tileCount == Game.BONUS_TILE_COUNT) {
            // The bonus depends only on how many tiles were placed, not on which squares they
            // cover.
            score += Game.BONUS_SCORE;
        }

        // The result goes to the same side that the start of this method cleared.
        if (mGame.isYourTurn()) {
            mActivityLocal.setText(String.format(getString(R.string.board_score_calc), score));
        }
        else {
            mActivityOpponent.setText(String.format(getString(R.string.board_score_calc), score));
        }
    }
}
