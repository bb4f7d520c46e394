/*
 * Drives the screen for one game: onCreate looks up the Game by the "gameid" extra, binds the
 * views and hands the game to BoardView, and the buttons and overflow menu then send word, swap,
 * pass, resign and friend requests through the service. Each request first locks the screen with
 * setInputState and a pending-action code. The reply comes back through onServiceMessage, is
 * parsed from JSON by handleMoveMessage and the matching result handler, and setInputState(true,
 * 0) unlocks the screen again. refreshBoard and updateScoreDisplay redraw turn highlighting,
 * scores and a local score preview computed from the board. Placements and the pending action are
 * saved to AppSession in onStop and restored in onStart.
 */
package com.obvivio.mobile.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button taps reach onClick and connection events reach onEvent. service, settings and the message
 * presenter are not declared here and come from BaseActivity.
 */
public class BoardActivity extends BaseActivity implements View.OnClickListener,
    ConnectionListener, ListListener {

    private BoardView boardView;
    private Game game;
    private TextView localHandleText;
    private TextView opponentHandleText;
    private TextView localScoreText;
    private TextView opponentScoreText;
    private TextView localActivityText;
    private TextView opponentActivityText;
    private ImageView localArrow;
    private ImageView opponentArrow;
    private TextView tilesLeftText;
    private AppCompatButton wordPassButton;
    private AppCompatButton cleanShuffleButton;
    private AppCompatButton swapButton;
    private AppCompatButton chatButton;

    /**
     * True while at least one tile is placed. updateActionButtons sets it, and a successful word
     * or swap clears it. It decides whether wordPassButton submits the word or asks about passing.
     */
    private boolean wordMode;

    private ProgressBar progressBar;

    private MessagePresenter messenger;
    private UserRepository users;
    /**
     * Mirrors the last value given to setInputState. It gates the overflow menu items and the
     * clean/shuffle response in onEvent.
     */
    private boolean inputEnabled;
    /**
     * Code of the request awaiting a reply: 3 word, 4 swap, 5 pass, 6 resign, 0 none (also used
     * for a friend request). saveGameState stores it with the turn.
     */
    private int pendingAction;
    /**
     * Created in onCreate and used only by maybeShowAd to post a delayed message.
     */
    AdHandler adHandler;

    private TextView wordlistText;
    private TextView wordlistAbbrevText;
    /**
     * Read from resources in onCreate. A value above 1 selects the layout that has the word-list
     * views; with 1 or less, wordlistText and wordlistAbbrevText stay null.
     */
    private int dictCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be chosen before bindViews, because bindViews looks up view ids inside
        // it, including the word-list ids that exist only in the dictionary layout.
        dictCount = getResources().getInteger(R.integer.dict_count);
        if (dictCount > 1) {
            setContentView(R.layout.activity_board_dict);

        } else {
            setContentView(R.layout.activity_board);
        }

        Bundle extras = getIntent().getExtras();
        int gameId = extras.getInt("gameid");
        game = service.getGames().getGame(gameId);
        // With no Game for the id, the activity finishes before any view is bound or any field
        // set. restoreGameState, saveGameState and onStop guard against that null state.
        if (game == null) {
            finish();
            return;
        }

        bindViews();
        // The game is handed to BoardView before the first invalidate, so the first draw already
        // has board data.
        boardView.setActivity(this);
        boardView.setGame(game);
        boardView.invalidate();

        messenger = getMessagePresenter();
        inputEnabled = true;
        users = service.getUsers();
        pendingAction = 0;
        adHandler = new AdHandler();

        // The button labels must match any placements the game already holds before input is
        // enabled.
        updateActionButtons();
        refreshBoard();

        // Applies the ended-game button rule, clears pendingAction and hides the progress bar on
        // entry.
        setInputState(true, 0);

        // Sends request code 52 for this game only when the Game reports it is not up to date. The
        // reply comes back through onServiceMessage.
        if (!game.isUpToDate()) {
            service.sendRequest(52, gameId);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.board_toolbar);
        a(toolbar);
        // no title in the toolbar
        c().a((CharSequence) null);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.board_progress_bar);
        localHandleText = (TextView) findViewById(R.id.board_handle_local_text_view);
        opponentHandleText = (TextView) findViewById(R.id.board_handle_opponent_text_view);
        localScoreText = (TextView) findViewById(R.id.board_score_local_text_view);
        opponentScoreText = (TextView) findViewById(R.id.board_score_opponent_text_view);
        localActivityText = (TextView) findViewById(R.id.board_activity_local_text_view);
        opponentActivityText = (TextView) findViewById(R.id.board_activity_opponent_text_view);
        tilesLeftText = (TextView) findViewById(R.id.board_tiles_left_text_view);
        wordPassButton = (AppCompatButton) findViewById(R.id.board_wordpass_button);
        cleanShuffleButton = (AppCompatButton) findViewById(R.id.board_cleanshuffle_button);
        swapButton = (AppCompatButton) findViewById(R.id.board_swap_button);
        chatButton = (AppCompatButton) findViewById(R.id.board_chat_button);
        boardView = (BoardView) findViewById(R.id.board_view);
        localArrow = (ImageView) findViewById(R.id.board_arrow_local_image_view);
        opponentArrow = (ImageView) findViewById(R.id.board_arrow_opponent_image_view);

        // Only the dictionary layout contains these two views, so they are looked up and filled
        // with the game's dictionary name and abbreviation only under the same condition that
        // chose that layout.
        if (dictCount > 1) {
            wordlistText = (TextView) findViewById(R.id.board_wordlist_text_view);
            wordlistAbbrevText = (TextView) findViewById(R.id.board_wordlist_abbrev_text_view);
            wordlistText.setText(Game.getDictName(this, game.getDictId()));
            wordlistAbbrevText.setText(Game.getDictAbbrev(this, game.getDictId()));
        }

        // All four buttons share this activity as listener, and onClick tells them apart by
        // identity.
        wordPassButton.setOnClickListener(this);
        cleanShuffleButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    /**
     * Enables or disables the input buttons and the board. In an ended game only the
     * clean/shuffle button stays enabled. The progress indicator is shown while input is disabled.
     *
     * @param enabled whether input is enabled
     * @param action the pending action that is stored with the game state
     */
    private void setInputState(boolean enabled, int action) {
        inputEnabled = enabled;
        // In an ended game, swap and word/pass stay off even when enabled is true, while
        // clean/shuffle stays on even when enabled is false.
        if (!game.isEnded()) {
            swapButton.setEnabled(enabled);
            wordPassButton.setEnabled(enabled);
            cleanShuffleButton.setEnabled(enabled);
        } else {
            swapButton.setEnabled(false);
            wordPassButton.setEnabled(false);
            cleanShuffleButton.setEnabled(true);
        }
        // Chat and the board itself follow enabled in every game state.
        chatButton.setEnabled(enabled);
        boardView.setEnabled(enabled);
        // Overwritten on every call, so unlocking with action 0 also clears the stored pending
        // action.
        pendingAction = action;
        // The board is drawn greyed and the spinner shown exactly while input is locked.
        boardView.setGreyedBoard(enabled ? false : true);
        progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onServiceMessage(int msgId, boolean isCancelled, boolean isSuccessRes, Bundle data) {
        // The base class sees every message first. The cases below add only the board-specific
        // handling.
        super.onServiceMessage(msgId, isCancelled, isSuccessRes, data);
        switch (msgId) {
            case 11: // opponent move
            case 30: // word
            case 31: // swap
            case 32: // pass
            case 33: { // quit
                // A result for another game id is dropped silently. Any failed result for these
                // five codes shows the network error, which also unlocks input.
                if (isSuccessRes) {
                    int gameid = data.getInt("gameid");
                    if (gameid == game.getId()) {
                        String json = data.getString("data");
                        handleMoveMessage(msgId, data, json);
                    }
                } else {
                    showNetError();
                }
                break;
            }
            // A failed chat result is ignored with no error shown.
            case 60: // chat
                if (isSuccessRes) {
                    int gameid = data.getInt("gameid");
                    if (gameid == game.getId()) {
                        String json = data.getString("data");
                        showChatMessage(json);
                    }
                }
                break;
            // Friend and ignore replies are not checked for success or game id here. Their JSON is
            // parsed directly by the handlers.
            case 90: // friend
                onFriendResponse(data.getString("data"));
                break;
            case 95: // ignore
                onIgnoreResponse(data.getString("data"));
                break;
        }
    }

    /**
     * Parses the JSON-formatted move data and refreshes the appropriate parts of the UI.
     *
     * @param msgId the message category: 11 for an opponent move, 30 for a word, 31 for a swap,
     *              32 for a pass or 33 for a quit
     * @param updateSpec the update message from the server
     * @param jsonMsg the move data
     */
    private void handleMoveMessage(int msgId, Bundle updateSpec, String jsonMsg) {
        try {
            // A missing data string or a missing key both end in the catch below, which logs the
            // error and unlocks input through showNetError.
            JSONObject moveObj = new JSONObject(jsonMsg);
            // handle either a move of the opponent or the result of a move initiated by this user
            if (msgId == 11) {
                showOpponentMove(updateSpec, moveObj);
            } else if (msgId == 32) {
                onPassResult(moveObj);
            } else if (msgId == 30) {
                onWordResult(moveObj);
            } else if (msgId == 31) {
                onSwapResult(moveObj);
            } else if (msgId == 33) {
                onQuitResult(moveObj);
            }
            // Runs after every move type, but shows a notice only when the game state is 2.
            showEndStatus();
        } catch (JSONException | NullPointerException ex) {
            Log.e("BoardActivity", "Could not parse message", ex);
            showNetError();
        }
    }

    private void showChatMessage(String json) {
        try {
            JSONArray arr = new JSONArray(json);
            // The newest message is the last array element. An empty array makes the index -1,
            // which throws JSONException and leads to the network error.
            JSONObject newestObj = arr.getJSONObject(arr.length() - 1);
            users.getUser(game.getOpponentId());
            String body;
            // If the call on the message text throws IllegalArgumentException, the raw "msg" text
            // is shown instead.
            try {
                body = org.apache.a.a.b_2.b(newestObj.getString("msg"));
            } catch (IllegalArgumentException ex) {
                body = newestObj.getString("msg");
            }
            messenger.showLayoutToast(this, R.layout.chat_toast, Toast.LENGTH_SHORT, body);
            // Marks the chat read both through the service and on the local Game, so both agree
            // that nothing is unread.
            service.markChatRead(game.getId());
            game.setChatUnread(false);
        } catch (JSONException | NullPointerException ex) {
            Log.e("BoardActivity", "Could not parse chat", ex);
            showNetError();
        }
    }

    private void showOpponentMove(Bundle updateSpec, JSONObject moveObj) throws JSONException {
        // A move message for any turn other than the game's current turn is ignored, so the board
        // is not refreshed and no toast is shown.
        int turn = updateSpec.getInt("turn");
        // verify that the move received is for the current turn
        if (turn == game.getTurn()) {
            boardView.invalidate();
            refreshBoard();
            // The move type comes from the update bundle, not the JSON. A null code still
            // refreshes the board but shows no toast.
            String moveType = updateSpec.getString("code");
            if (moveType != null) {
                switch (moveType) {
                    case "pass":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_opponent_pass);
                        break;
                    case "word":
                        boolean hasBingo = moveObj.getBoolean("bingo");
                        if (hasBingo) {
                            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_opponent_bingo);
                        }
                        messenger.showToastText(Toast.LENGTH_SHORT, moveObj.getString("words"));
                        break;
                    case "swap":
                        // The swap count is read from the game after the refresh, and a count of 1
                        // selects the singular message.
                        int count = game.getSwapCount();
                        if (count == 1) {
                            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_opponent_swap_single);
                        } else {
                            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_opponent_swap_multi, count);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Updates the tile counts and player profile data.
     */
    private void refreshBoard() {
        String fmt = getString(R.string.board_tiles);
        // The format string receives the game's remaining tile count as its only argument.
        String tilesLeft = String.format(fmt, game.getTilesLeft());
        tilesLeftText.setText(tilesLeft);

        int unselectedColor = android.support.v4.c.b_2.c(this, R.color.board_user_unselected);
        int selectedColor = android.support.v4.c.b_2.c(this, R.color.board_user_selected);
        Game.PlayerScore localPlayer = game.getLocalScore();
        Game.PlayerScore opponentPlayer = game.getOpponentScore();
        UserProfile localUser = users.getUser(game.getLocalUserId());
        UserProfile opponentUser = users.getUser(game.getOpponentId());
        // The player to move gets the selected colour and the arrow. On the local turn, the local
        // activity text holds the score preview and the opponent's text holds the last move. On
        // the opponent's turn, the last move moves under the local player and the opponent's text
        // is emptied.
        if (game.isLocalTurn()) {
            localHandleText.setTextColor(selectedColor);
            localScoreText.setTextColor(selectedColor);
            opponentHandleText.setTextColor(unselectedColor);
            opponentScoreText.setTextColor(unselectedColor);
            updateScoreDisplay();
            opponentActivityText.setText(game.getLastMove());
            // A TextView has to be selected for marquee scrolling to run, if the layout sets that
            // ellipsize mode.
            opponentActivityText.setSelected(true);
            localArrow.setVisibility(View.VISIBLE);
            opponentArrow.setVisibility(View.INVISIBLE);
        } else {
            localHandleText.setTextColor(unselectedColor);
            localScoreText.setTextColor(unselectedColor);
            opponentHandleText.setTextColor(selectedColor);
            opponentScoreText.setTextColor(selectedColor);
            localActivityText.setText(game.getLastMove());
            localActivityText.setSelected(true);
            opponentActivityText.setText("");
            localArrow.setVisibility(View.INVISIBLE);
            opponentArrow.setVisibility(View.VISIBLE);
        }

        // In an ended game, both activity texts are replaced with each player's rating, overriding
        // what the turn branch wrote.
        if (game.isEnded()) {
            String endFmt = getString(R.string.board_activity_rating);
            localActivityText.setText(String.format(endFmt, game.getRating(localPlayer)));
            opponentActivityText.setText(String.format(endFmt, game.getRating(opponentPlayer)));
        }

        // Handles and scores are written in both branches, from the profiles and PlayerScore
        // objects fetched above.
        localHandleText.setText(localUser.getHandle());
        opponentHandleText.setText(opponentUser.getHandle());
        localScoreText.setText(Integer.toString(localPlayer.score));
        opponentScoreText.setText(Integer.toString(opponentPlayer.score));
    }

    private void maybeShowAd() {
        if (!service.isAdFree()) {
            // Counter 0 posts an ad and stores 1, counter 1 stores 2 without an ad, and so on. The
            // counter is saved after every call, so the alternation survives restarts. Ad-free
            // users skip both steps.
            int n = settings.getAdCounter();
            // an ad is shown on every other move
            if (n % 2 == 0) {
                // A delayed post with no Runnable is dispatched to AdHandler.handleMessage about
                // 1.5 seconds later, and that method opens AdActivity.
                adHandler.postDelayed(null, 1500L);
            }
            settings.setAdCounter(++n);
            settings.save();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == chatButton) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("gameid", game.getId());
            // Chat opens with request code 0. No result handling for it is defined in this class.
            startActivityForResult(intent, 0);
        } else if (view == cleanShuffleButton) {
            // only while no tile is being moved on the board
            if (boardView.getMode() == BoardView.TouchMode.NONE) {
                // clean the placed tiles, or shuffle the rack when none were placed
                if (game.clearPlacements() > 0) {
                    // Clears the score preview or last-move text of the player whose turn it is,
                    // since the placements it described are gone.
                    if (game.isLocalTurn()) {
                        localActivityText.setText("");
                    } else {
                        opponentActivityText.setText("");
                    }
                    // With no placements left, the buttons go back to the pass and shuffle labels.
                    updateActionButtons();
                } else {
                    game.shuffleRack();
                }
                // Redraws after either branch, because the rack order or the board has changed.
                boardView.invalidate();
            }
        // if the active game has ended
        } else if (game.isEnded()) {
            // In an ended game, any other button shows this toast. Chat is handled above and never
            // reaches here.
            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_has_ended);
        } else {
            handleBoardTap(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.board_ovf_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item follows inputEnabled, so the menu is inert while a request is pending. Give up
        // is also always disabled once the game has ended.
        super.onPrepareOptionsMenu(menu);
        MenuItem shareMenu = menu.findItem(R.id.board_ovf_menu_share);
        MenuItem friendsMenu = menu.findItem(R.id.board_ovf_menu_friends);
        MenuItem friendAddMenu = menu.findItem(R.id.board_ovf_menu_friend_add);
        MenuItem newGameMenu = menu.findItem(R.id.board_ovf_menu_game_new);
        MenuItem settingsMenu = menu.findItem(R.id.board_ovf_menu_settings);
        MenuItem giveUpMenu = menu.findItem(R.id.board_ovf_menu_game_end);

        shareMenu.setEnabled(inputEnabled);
        friendsMenu.setEnabled(inputEnabled);
        friendAddMenu.setEnabled(inputEnabled);
        newGameMenu.setEnabled(inputEnabled);
        settingsMenu.setEnabled(inputEnabled);
        if (!game.isEnded()) {
            giveUpMenu.setEnabled(inputEnabled);
        } else {
            giveUpMenu.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item is consumed with true, including ids not matched here.
        if (id == R.id.board_ovf_menu_share) {
            shareBoardImage();
        } else if (id == R.id.board_ovf_menu_friends) {
            startActivityForResult(new Intent(this, CreateVsActivity.class), 0);
        } else if (id == R.id.board_ovf_menu_friend_add) {
            addOpponentFriend();
        } else if (id == R.id.board_ovf_menu_game_new) {
            challengeOpponent();
        } else if (id == R.id.board_ovf_menu_settings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 0);
        } else if (id == R.id.board_ovf_menu_game_end) {
            showGiveUpDialog();
        }

        return true;
    }

    /**
     * Handles the word/pass and swap buttons. On the user's turn the word/pass button submits the
     * placed tiles or asks whether to pass, and the swap button asks whether to swap the placed
     * tiles. Otherwise the user is told that it is not their turn.
     *
     * @param view the pressed button
     */
    private void handleBoardTap(View view) {
        // only on the user's turn and while no tile is being moved on the board
        if (game.isLocalTurn() && boardView.getMode() == BoardView.TouchMode.NONE) {
            // wordMode comes from updateActionButtons, which keeps it in step with the button
            // label.
            if (view == wordPassButton) {
                if (wordMode) {
                    submitPlacements();
                } else {
                    showPassDialog();
                }
            } else if (view == swapButton) {
                showSwapDialog();
            }
        } else if (boardView.getMode() == BoardView.TouchMode.NONE) {
            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_not_your_turn);
        }
    }

    /**
     * Calculates and displays the score that the current tile placements would make, when score
     * preview is enabled. The main word along the placement line and every cross word formed by a
     * placed tile are scored. A move that uses seven tiles earns 50 extra points.
     */
    public void updateScoreDisplay() {
        // The preview is cleared first, so an invalid placement leaves the text empty instead of
        // showing a stale score.
        if (game.isLocalTurn()) {
            localActivityText.setText("");
        } else {
            opponentActivityText.setText("");
        }

        if (settings.isScorePreviewEnabled()) {
            Board board = game.getBoard();
            // Valid here means: no overlap, contiguous, in one line, and, if fixed tiles exist,
            // attached and complete. On an empty board, a tile must sit at the board's first
            // square and at least two tiles must be placed.
            int count = board.getPlacedCount();
            // a score is calculated only for a valid placement
            if (count != 0 && !board.hasOverlap() && board.isContiguous() &&
                    board.isInLine() &&
                    (board.hasFixedTiles() ? (board.isAttached() && board.isComplete()) :
                    (board.isPlacedAt(board.getFirstX(), board.getFirstY()) && count >= 2)
            )) {
                // The main word runs along the placement line from the first placed tile. A
                // vertical word walks column x over rows, and a horizontal word walks row y over
                // columns, in both directions.
                boolean wordVert = board.isVertical();
                Placement first = board.getFirstPlacement();
                int x = first.getX();
                int y = first.getY();
                int wordStart = wordVert ? findWordEnd(x, y, -1) : findWordStart(x, y, -1);
                int wordEnd = wordVert ? findWordEnd(x, y, 1) : findWordStart(x, y, 1);
                // fixedIndex is the column x for a vertical word and the row y for a horizontal
                // one.
                int score = scoreWord(wordVert, wordVert ? x : y, wordStart, wordEnd);

                // score the cross words formed by each placed tile
                for (int r = 0; r < board.getHeight(); r++) {
                    for (int c = 0; c < board.getWidth(); c++) {
                        if (board.isPlacedAt(c, r)) {
                            int lowIndex = wordVert ? findWordStart(c, r, -1) :
                                    findWordEnd(c, r, -1);
                            int highIndex = wordVert ? findWordStart(c, r, 1) : findWordEnd(c, r, 1);
                            score += scoreWord(!wordVert, wordVert ? r : c, lowIndex, highIndex);
                        }
                    }
                }
                // Placing all seven tiles adds 50. For example, a main word worth 16 with no cross
                // words previews as 66.
                if (count == 7) {
                    score += 50;
                }
                // The preview goes into the activity text of the player whose turn it is.
                if (game.isLocalTurn()) {
                    localActivityText.setText(
                            String.format(getString(R.string.board_score_calc), score));
                } else {
                    opponentActivityText.setText(
                            String.format(getString(R.string.board_score_calc), score));
                }
            }
        }
    }

    /**
     * Scores a single word on the board. Blank tiles are worth nothing. Square codes '3' and '4'
     * double and triple the letter, '1' and '6' double the word and '2' triples it. A word of a
     * single square scores nothing, and scoring stops with zero at an empty square.
     *
     * @param vert <code>true</code> if the word is a vertical word
     * @param fixedIndex the column of a vertical word or the row of a horizontal word
     * @param startIndex the position index of the word's first character
     * @param endIndex the position index of the word's last character
     */
    private int scoreWord(boolean vert, int fixedIndex, int startIndex, int endIndex) {
        int word = 0;
        // When startIndex equals endIndex, the word is one square long and 0 is returned.
        if (startIndex != endIndex) {
            LetterValues lv = LetterValues.getInstance();
            Board board = game.getBoard();
            int letterSum = 0;
            int doubleCount = 0;
            int tripleCount = 0;
            // The loop runs over both ends inclusively. From 4 to 6 it visits three squares.
            for (int i = startIndex; i <= endIndex; i++) {
                // In both directions, the board lookups receive the pair (column, row). For a
                // vertical word, fixedIndex is the column and i the row. For a horizontal word, i
                // is the column and fixedIndex the row.
                int r = vert ? fixedIndex : i;
                int c = vert ? i : fixedIndex;

                // A newly placed tile takes precedence for the letter value. The cell's char is
                // always what selects the square's multiplier below.
                Tile tile = board.getPlacedTile(r, c);
                Tile letter = board.getCell(r, c);
                int value;
                if (tile != null) {
                    value = tile.isBlank() ?
                            0 : lv.getValue(tile.getChar());
                } else {
                    if (letter != null) {
                        value = letter.isBlank() ?
                                0 : lv.getValue(letter.getChar());
                    } else {
                        // stop calculating when an empty board square is encountered
                        return word;
                    }
                }
                // Codes '.' and '7' add nothing to the sum. '5' and any other char add the plain
                // value.
                switch (letter.getChar()) {
                    case '.':
                        break;
                    case '1':
                        letterSum += value;
                        doubleCount++;
                        break;
                    case '2':
                        letterSum += value;
                        tripleCount++;
                        break;
                    case '3':
                        letterSum += value * 2;
                        break;
                    case '4':
                        letterSum += value * 3;
                        break;
                    case '5':
                        letterSum += value;
                        break;
                    case '6':
                        letterSum += value;
                        doubleCount++;
                        break;
                    case '7':
                        break;
                    default:
                        letterSum += value;
                }
            }
            // Multipliers compound. With letters worth 1, 3 and 1 on a plain square, a '3' square
            // and a '1' square, letterSum is 1+6+1=8, and one double gives 16. Two doubles would
            // give 32, and a triple on top of those would give 96.
            int multIndex = 0;
            while (multIndex < doubleCount) {
                multIndex++;
                letterSum = letterSum * 2;
            }
            word = letterSum;
            multIndex = 0;
            while (multIndex < tripleCount) {
                multIndex++;
                word = word * 3;
            }
        }
        return word;
    }

    /**
     * Follows the contiguous tiles in a column from the given square and returns the last row
     * reached.
     *
     * @param fixed the column
     * @param moving the starting row
     * @param offset the step, -1 to go up or 1 to go down
     */
    public int findWordEnd(int fixed, int moving, int offset) {
        // Stops at the first square without a tile. With tiles at rows 5 to 7 of column 3,
        // findWordEnd(3, 6, -1) returns 5 and findWordEnd(3, 6, 1) returns 7.
        int next = moving;
        while (game.getBoard().hasTileAt(fixed, next + offset)) {
            next += offset;
        }
        return next;
    }

    /**
     * Follows the contiguous tiles in a row from the given square and returns the last column
     * reached.
     *
     * @param moving the starting column
     * @param fixed the row
     * @param offset the step, -1 to go left or 1 to go right
     */
    public int findWordStart(int moving, int fixed, int offset) {
        // With tiles at columns 2 to 4 of row 8, findWordStart(3, 8, -1) returns 2 and
        // findWordStart(3, 8, 1) returns 4.
        int next = moving;
        while (game.getBoard().hasTileAt(next + offset, fixed)) {
            next += offset;
        }
        return next;
    }

    /**
     * Sets the labels of action buttons.
     */
    public void updateActionButtons() {
        // Only newly placed tiles count, not fixed tiles. Any count above zero switches to word
        // and clean.
        int dropped = game.getBoard().getPlacedCount();
        if (dropped > 0) {
            wordPassButton.setText(R.string.board_button_word);
            cleanShuffleButton.setText(R.string.board_button_clean);
            wordMode = true;
        } else {
            wordPassButton.setText(R.string.board_button_pass);
            cleanShuffleButton.setText(R.string.board_button_shuffle);
            wordMode = false;
        }
    }

    /**
     * Concatenates the letters of the tiles placed on the board, row by row.
     *
     * @return the tile letters, or <code>null</code> if no tiles have been placed
     */
    private String collectLetters() {
        String letters = "";
        Board board = game.getBoard();
        // Scans row by row, left to right, so the letters come in reading order.
        for (int r = 0; r < board.getHeight(); r++) {
            for (int c = 0; c < board.getWidth(); c++) {
                Tile tile = board.getPlacedTile(c, r);
                if (tile != null) {
                    letters += tile.getLetter();
                }
            }
        }
        // An empty result becomes null, which showSwapDialog treats as no tiles placed.
        return letters.length() != 0 ? letters : null;
    }

    /**
     * Concatenates the letters and coordinates of the tiles placed on the board, row by row.
     *
     * @return a string of the format <code>letter,x,y,letter,x,y,etc.</code>
     * or <code>null</code> if no tiles have been placed
     */
    private String collectPlacements() {
        String placements = "";
        Board board = game.getBoard();
        for (int r = 0; r < board.getHeight(); r++) {
            for (int c = 0; c < board.getWidth(); c++) {
                Tile tile = board.getPlacedTile(c, r);
                if (tile != null) {
                    // Tiles A at (7,7) and B at (8,7) build "A,7,7,B,8,7,", and the trailing comma
                    // is cut below.
                    placements += tile.getLetter() + "," + c + "," + r + ",";
                }
            }
        }
        // Dropping the last character removes the trailing comma left by the loop.
        return placements.length() != 0 ?
                placements.substring(0, placements.length() - 1) : null;
    }

    /**
     * A listener for the dialog that confirms passing the turn.
     */
    DialogInterface.OnClickListener passListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // Only the positive button acts. Input is locked with pending action 5 before
                    // the pass is sent with the game's current turn.
                    setInputState(false, 5);
                    service.sendPass(game.getId(), game.getTurn());
                    break;
            }
        }
    };

    private void showPassDialog() {
        android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);
        builder.a(R.string.alert_yes, passListener);
        builder.b(R.string.alert_no, passListener);
        // When the game counts two fails, the stronger warning text is shown in place of the
        // normal pass warning.
        if (game.getFails() == 2) {
            builder.b(R.string.board_max_fails_warning);
        } else {
            builder.b(R.string.board_pass_warning);
        }
        builder.c();
    }

    private void submitPlacements() {
        String placements = collectPlacements();
        // Input is locked with action 3 and the request is sent only when tiles are placed.
        // Otherwise a toast is shown and nothing is sent.
        if (placements != null) {
            setInputState(false, 3);
            service.sendWord(game.getId(), game.getTurn(), placements);
        } else {
            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_no_tiles);
        }
    }

    private void showSwapDialog() {
        // Final so the dialog listener can send exactly the letters collected when the dialog
        // opened.
        final String letters = collectLetters();
        if (letters != null) {
            android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // A confirmed swap locks input with action 4 and sends the collected
                            // letters with the current turn.
                            setInputState(false, 4);
                            service.sendSwap(game.getId(), game.getTurn(), letters);
                            break;
                    }
                }
            };
            // A single letter uses the singular warning. Otherwise the letter count is formatted
            // into the plural one.
            String warningMsg = letters.length() == 1 ?
                    getString(R.string.board_swap_warning_one) : String.format(
                    getString(R.string.board_swap_warning_many), letters.length());
            builder.a(R.string.alert_yes, listener);
            builder.b(R.string.alert_no, listener);
            builder.b(warningMsg);
            builder.c();
        } else {
            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_no_tiles);
        }
    }

    private void onPassResult(JSONObject response) throws JSONException {
        // A reply without "result" shows nothing but still unlocks input below. Success requires
        // both result true and code "pass"; anything else shows the code in an error toast.
        if (response.has("result")) {
            boolean result = response.getBoolean("result");
            final String msg = response.getString("code");
            if (result) {
                if (msg.equals("pass")) {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.board_pass);
                    boardView.invalidate();
                    refreshBoard();
                    // The remaining-fails notice is shown only after a successful pass.
                    showFailsLeft();
                    maybeShowAd();
                } else {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.board_unknown_error, msg);
                }
            } else {
                messenger.showToast(Toast.LENGTH_SHORT, R.string.board_unknown_error, msg);
            }
        }
        // Reached on every path that does not throw, so the screen never stays locked after a pass
        // reply.
        setInputState(true, 0);
    }

    private void onSwapResult(JSONObject response) throws JSONException {
        if (response.has("result")) {
            boolean result = response.getBoolean("result");
            final String msg = response.getString("code");
            if (result) {
                // After a successful swap, the labels and wordMode are reset directly to the pass
                // and shuffle state.
                if (msg.equals("swap")) {
                    int count = game.getSwapCount();
                    if (count == 1) {
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_swap_single);
                    } else {
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_swap_multi, count);
                    }
                    refreshBoard();
                    wordPassButton.setText(R.string.board_button_pass);
                    cleanShuffleButton.setText(R.string.board_button_shuffle);
                    wordMode = false;
                    boardView.invalidate();
                    maybeShowAd();
                } else {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.board_unknown_error, msg);
                }
            } else {
                // The only failure code with its own message is too_few_tiles. Every other code
                // goes into the generic error toast.
                if (msg.equals("too_few_tiles")) {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.board_too_few_tiles);
                } else {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.board_unknown_error, msg);
                }
            }
        }
        setInputState(true, 0);
    }

    private void onWordResult(JSONObject response) throws JSONException {
        if (response.has("result")) {
            boolean result = response.getBoolean("result");
            final String msg = response.getString("code");
            // Each failure code from the server maps to its own toast, and an unknown code is
            // shown inside the generic error.
            if (!result) {
                switch (msg) {
                    case "not_in_line":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_not_in_line);
                        break;
                    case "start_in_center":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_start_in_center);
                        break;
                    case "not_consecutive":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_not_consecutive);
                        break;
                    case "tile_not_attached":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_tile_not_attached);
                        break;
                    case "one_letter_word":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_one_letter_word);
                        break;
                    case "occupied_square":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_occupied_square);
                        break;
                    case "not_users_turn":
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_not_your_turn);
                        break;
                    case "word_failed":
                        // several failed words are separated by commas
                        String words = response.getString("words_failed");
                        // words_failed separates several words with commas, so one comma is enough
                        // to choose the plural message.
                        if (words.contains(",")) {
                            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_word_fail_many, words);
                        } else {
                            messenger.showToast(Toast.LENGTH_SHORT, R.string.board_word_fail_one, words);
                        }
                        break;
                    default:
                        messenger.showToast(Toast.LENGTH_SHORT, R.string.board_unknown_error, msg);
                        break;
                }
            } else {
                // On success, bingo is announced first, then the "words" text. The board is
                // refreshed and the buttons reset to pass and shuffle.
                boolean bingo = response.getBoolean("bingo");
                if (bingo) {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.board_bingo);
                }

                SpannableString definition = new SpannableString(response.getString("words"));
                messenger.showToastText(Toast.LENGTH_SHORT, definition);

                boardView.invalidate();
                refreshBoard();
                wordPassButton.setText(R.string.board_button_pass);
                cleanShuffleButton.setText(R.string.board_button_shuffle);
                wordMode = false;
                maybeShowAd();
            }
        }
        // Unlocks input after every word reply that parsed, whether it succeeded or failed.
        setInputState(true, 0);
    }

    private void onQuitResult(JSONObject response) throws JSONException {
        if (response.has("result")) {
            boolean result = response.getBoolean("result");
            final String msg = response.getString("code");
            // A successful quit needs code "quit". The board refresh then shows the ended state,
            // including the ratings.
            if (result) {
                if (msg.equals("quit")) {
                    boardView.invalidate();
                    refreshBoard();
                    maybeShowAd();
                } else {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.board_unknown_error, msg);
                }
            } else {
                messenger.showToast(Toast.LENGTH_SHORT, R.string.board_unknown_error, msg);
            }
        }
        setInputState(true, 0);
    }

    /**
     * Notifies the user of the number of passes left out of three, when one or two are left and
     * the game is not in state 2.
     */
    private void showFailsLeft() {
        if (game.getState() != 2) {
            // Three fails are allowed. Fails 1 leaves 2 and fails 2 leaves 1; fails 0 leaves 3 and
            // shows no notice.
            int failsLeft = 3 - game.getFails();
            if (failsLeft == 1) {
                messenger.showNotice(Toast.LENGTH_SHORT, getString(R.string.board_pass_fails_left_1));
            } else if (failsLeft == 2) {
                messenger.showNotice(Toast.LENGTH_SHORT, getString(R.string.board_pass_fails_left_2));
            }
        }
    }

    /**
     * Shows the end status of a completed game.
     */
    private void showEndStatus() {
        if (game.getState() == 2) {
            String fmt = getString(R.string.board_end_status);
            // The notice formats the game result and the local player's rating into the end-status
            // string.
            String endStatus = String.format(fmt, game.getResult(), game.getRating(
                    game.getLocalScore()));
            messenger.showNotice(Toast.LENGTH_SHORT, endStatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws and refreshes each time the activity returns to the foreground.
        boardView.invalidate();
        refreshBoard();
        // The window flag follows the setting on every resume, so toggling the setting elsewhere
        // takes effect on return.
        if (settings.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Restores the placements of the <code>Game</code> stored in the session and starts the
     * <code>ConnectionMonitor</code> when it is available.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Placements are restored before the connection monitor can start and trigger onEvent.
        restoreGameState();

        if (ConnectionMonitor.isAvailable(this)) {
            ConnectionMonitor.start(this, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves first, then releases the board view and stops the monitor, so onEvent no longer
        // fires while stopped.
        saveGameState();

        if (boardView != null) {
            boardView.release();
        }
        if (ConnectionMonitor.isRunning()) {
            ConnectionMonitor.stop();
        }
    }

    /**
     * Retrieves from the <code>AppSession</code> the stored placements and snapshot for the
     * current <code>Game</code>, restores the <code>Game</code>'s state accordingly and then
     * removes the stored data.
     */
    private void restoreGameState() {
        if (game != null) {
            AppSession session = AppSession.getInstance();
            ArrayList<Placement> savedPlacements = session.getPlacements(game.getId());
            AppSession.GameSnapshot snapshot = session.getSnapshot(game.getId());
            // The restored placements decide the button labels, so updateActionButtons follows
            // restore.
            game.restore(savedPlacements, snapshot);
            updateActionButtons();
            // The stored data is removed once applied, so a later onStart does not restore it a
            // second time.
            session.clear(game.getId());
        }
    }

    /**
     * Stores the placements in the current <code>Game</code> and the pending action in the
     * <code>AppSession</code> object.
     */
    private void saveGameState() {
        if (game != null) {
            ArrayList<Placement> placements = game.getPlacements();
            AppSession session = AppSession.getInstance();
            // Clearing first drops any older placements or snapshot for this game before the
            // current placements and the pending action with its turn are stored.
            session.clear(game.getId());
            session.savePlacements(game.getId(), placements);
            session.savePendingAction(game.getId(), pendingAction, game.getTurn());
        }
    }

    private void onIgnoreResponse(String jsonMsg) {
        try {
            JSONObject responseObj = new JSONObject(jsonMsg);
            boolean result = responseObj.getBoolean("result");
            // Input is unlocked here only when result is true. A parse error unlocks it through
            // showNetError.
            if (result) {
                UserProfile user = users.getUser(game.getOpponentId());
                String handle = user.getHandle();
                boolean userExists = responseObj.getBoolean("exist");
                if (userExists) {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.ignore_exist, handle);
                } else {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.ignore_add_success, handle);
                }
                setInputState(true, 0);
            }
        } catch (JSONException | NullPointerException ex) {
            Log.e("BoardActivity", "Could not parse ignore", ex);
            showNetError();
        }
    }

    private void shareBoardImage() {
        // Captures the whole content view, including the board and the score panel.
        Bitmap bitmap = captureView(getWindow().getDecorView().findViewById(android.R.id.content));
        File file = saveBitmap(bitmap);
        if (file != null) {
            shareFile(file);
        }
    }

    /**
     * Saves a Bitmap object to the cache. If external storage is available, saves to the external
     * cache directory.
     *
     * @param bitmap The bitmap to save.
     * @return The file. Returns null if the file could not be saved.
     */
    public File saveBitmap(Bitmap bitmap) {
        String state = Environment.getExternalStorageState();
        // Uses the external cache when external storage is mounted, and the internal cache
        // otherwise.
        File cacheDir = Environment.MEDIA_MOUNTED.equals(state) ? getExternalCacheDir() : getCacheDir();
        Calendar cal = Calendar.getInstance();
        // The file name is formatted from the game id and the hour, minute and second of the
        // capture.
        String filename = String.format(getString(R.string.board_share_sel_filename),
                game.getId(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
        File file;
        try {
            file = new File(cacheDir, filename);
            FileOutputStream out = new FileOutputStream(file);
            // The image is written as a JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception ex) {
            // Any failure returns null, and shareBoardImage then skips sharing.
            Log.e("BoardActivity", "Could not open stream", ex);
            return null;
        }
        return file;
    }

    /**
     * Shares the file via a Share menu.
     *
     * @param file the image file to share
     */
    private void shareFile(File file) {
        Uri imageUri = Uri.fromFile(file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The image is passed as a file Uri in EXTRA_STREAM, with an empty subject and text.
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        try {
            Intent chooserIntent = Intent.createChooser(shareIntent,
                    getString(R.string.board_share_sel));
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            Log.d("BoardActivity", "No app available for sharing", ex);
        }
    }

    /**
     * Captures the current view as a bitmap.
     *
     * @param v the view to capture
     * @return The bitmap.
     */
    public Bitmap captureView(View v) {
        // RGB_565 has no alpha and uses two bytes per pixel. A view with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        // DENSITY_NONE keeps the bitmap from being rescaled for screen density when it is drawn or
        // shared.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Displays a dialog asking the user whether to quit.
     */
    private void showGiveUpDialog() {
        android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);
        builder.b(R.string.board_give_up_ask);
        builder.a(R.string.alert_yes, giveUpListener);
        builder.b(R.string.alert_no, giveUpListener);
        builder.c();
    }

    DialogInterface.OnClickListener giveUpListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // A confirmed give-up locks input with action 6 and sends the resignation with
                    // the current turn. onQuitResult unlocks it.
                    setInputState(false, 6);
                    service.sendResign(game.getId(), game.getTurn());
                    break;
            }
        }
    };

    /**
     * Opens the screen for requesting a new game against the opponent.
     */
    private void challengeOpponent() {
        UserProfile opponent = users.getUser(game.getOpponentId());
        Intent challenge = new Intent(this, CreateVsRequestActivity.class);
        // The opponent's profile is passed under the "user" extra, and the screen opens with
        // request code 0.
        challenge.putExtra("user", opponent);
        startActivityForResult(challenge, 0);
    }

    private void addOpponentFriend() {
        // Locks input with action 0 until onFriendResponse, or the network error on failure,
        // unlocks it.
        setInputState(false, 0);
        service.addFriend(game.getOpponentId());
    }

    /**
     * The <code>ConnectionListener</code> callback. When enabled in the options and no tile is
     * being moved, cleans the placed tiles or shuffles the rack, and plays the feedback when that
     * is enabled too.
     */
    @Override
    public void onEvent(float type) {
        // Acts only when input is unlocked, gestures are enabled in the options, and no tile is
        // being dragged. The float argument is not used.
        if (inputEnabled) {
            if (getOptions().isGestureEnabled()) {
                if (boardView.getMode() == BoardView.TouchMode.NONE) {
                    // Same rule as the clean/shuffle button: clear any placements, and shuffle the
                    // rack only when none were placed.
                    if (game.clearPlacements() > 0) {
                        updateActionButtons();
                    } else {
                        game.shuffleRack();
                    }
                    boardView.invalidate();
                    // Feedback plays only after a clean or shuffle actually ran.
                    if (getOptions().isFeedbackEnabled()) {
                        getFeedback().play();
                    }
                }
            }
        }
    }

    private void onFriendResponse(String jsonMsg) {
        try {
            JSONObject responseObj = new JSONObject(jsonMsg);
            boolean result = responseObj.getBoolean("result");
            if (result) {
                UserProfile user = users.getUser(game.getOpponentId());
                String handle = user.getHandle();
                boolean userExists = responseObj.getBoolean("exist");
                if (userExists) {
                    // exist true means the opponent was already a friend; false means the friend
                    // was just added.
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.friend_exist, handle);
                } else {
                    messenger.showToast(Toast.LENGTH_SHORT, R.string.friend_add_success, handle);
                }
            }
            // Input, which addOpponentFriend disabled, is re-enabled here whatever the result.
            setInputState(true, 0);
        } catch (JSONException | NullPointerException ex) {
            Log.e("BoardActivity", "Could not parse friend data", ex);
            showNetError();
        }
    }

    private void showNetError() {
        // Unlocks input after the alert, so a failed or unreadable reply never leaves the screen
        // locked.
        DialogHelper.showAlert(this, R.string.app_name, R.string.net_error);
        setInputState(true, 0);
    }

    /**
     * Static, and it uses the application context, so a pending message holds no reference to this
     * activity.
     */
    static class AdHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Context context = AppContext.getContext();
            Intent adIntent = new Intent(context, AdActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context.
            adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(adIntent);
        }
    }
}
