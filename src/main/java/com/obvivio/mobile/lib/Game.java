/*
 * Holds the client-side state of one two-player word game and the local player's tile placement.
 * parse() fills the game's ids, times, scores, users, highlights and board letters from a server
 * JSON object, and the msg* handlers call it after adjusting the board and rack. Board and rack
 * are TileMaps with a background layer, a layer of played letters (fg1) and a layer of tiles being
 * placed (fg2). Drag and drop runs startMove, then stopMove, move or swap, which share mMoveMap,
 * mMoveTile and the source column and row; startBlank and stopBlank share mBlankTile the same way.
 * compareTo orders games for a list using preferences, and updateRelativeTimeText must run after
 * parse to refresh the relative time strings.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.graphics.Point;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.badlogic.gdx.math.Vector3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game implements Comparable<Game>
{
    private static final String TAG = "Game";

    /**
     * Dictionary codes matched by the getWordList*Text helpers; any other value falls back to the
     * DICT_OGJL strings.
     */
    private static final int DICT_SAOL13 = 1;
    private static final int DICT_OGJL = 2;

    /**
     * Board type codes for getBoardTypeText; an unknown value gets the same text as BOARD_RANDOM.
     */
    private static final int BOARD_NORMAL = 1;
    private static final int BOARD_SPECIAL = 2;
    private static final int BOARD_RANDOM = 3;

    /**
     * ACTIVITY_TIME_* are return values of getActivityProgress, while the other codes are matched
     * against the "activity" field; the two groups share the numbers 2 and 3, so a value only has
     * meaning in the context it came from.
     */
    public static final int ACTIVITY_NONE       = 0;
    public static final int ACTIVITY_TIME_SHORT = 1;
    public static final int ACTIVITY_TIME_MEDIUM= 2;
    public static final int ACTIVITY_TIME_LONG  = 3;
    public static final int ACTIVITY_START      = 2;
    public static final int ACTIVITY_WORD       = 3;
    public static final int ACTIVITY_SWAP       = 4;
    public static final int ACTIVITY_PASS       = 5;
    public static final int ACTIVITY_QUIT       = 6;
    public static final int ACTIVITY_AUTO_QUIT  = 7;

    /**
     * Sort orders for compareActivityTimeMillis: LIST_ASCENDING puts the game with the older
     * activity time first; any other value puts the newer one first.
     */
    public static final int LIST_DESCENDING = 0;
    public static final int LIST_ASCENDING  = 1;

    /**
     * One entry of the server's user_list; Order is its index in that array and is compared with
     * mActive to tell whose turn it is.
     */
    public class IUser
    {
        public int Order = 0;
        public int Id    = 0;
        public int Dr    = 0;
        public int Score = 0;
        public int Rating= 0;
        public String Rack = "";
        public boolean HasChat = false;

        /**
         * userid and score are required and throw JSONException when missing; dr, rating and chat
         * default to 0, and a missing hand gives an empty rack. Any nonzero chat value counts as
         * having chat.
         */
        public void parse(int order, JSONObject data) throws JSONException
        {
            Order  = order;
            Id     = data.getInt("userid");
            Dr     = data.optInt("dr");
            Rating = data.optInt("rating");
            Score  = data.getInt("score");
            Rack   = (data.has("hand")) ? data.getString("hand") : "";
            HasChat= (data.optInt("chat") != 0);
        }
    }

    public static final String CODE_CHAT         = "chat";
    public static final String CODE_REQUEST      = "request";
    public static final String CODE_PASS         = "pass";
    public static final String CODE_SWAP         = "swap";
    public static final String CODE_WORD         = "word";
    public static final String CODE_QUIT         = "quit";
    public static final String CODE_AUTOQUIT     = "autoguit";
    public static final String CODE_EXPIRE       = "expire";
    public static final String CODE_START        = "start";

    /**
     * Status codes from the "status" field; compareStatus sorts the lower value first.
     */
    public static final int STATUS_STARTED      = 1;
    public static final int STATUS_STOPED       = 2;

    public static final int USER_WIN  =  0;
    public static final int USER_LOSS =  1; 
    public static final int USER_DROP =  2;
    public static final int USER_DRAW =  3;

    /**
     * The board strings are read row by row, one character per square, so they need at least 15*15
     * = 225 characters; a square index n maps to column n % 15 and row n / 15.
     */
    public static final int BOARD_ROWS = 15;
    public static final int BOARD_COLS = 15;

    /**
     * The rack is a single row of seven slots; addTilesToRack drops letters once every slot is
     * taken.
     */
    public static final int RACK_ROWS  =  1;
    public static final int RACK_COLS  =  7;

    public static final int MAX_FAILS  =  3;

    public static final int BONUS_SCORE      = 50;
    public static final int BONUS_TILE_COUNT =  7;

    /**
     * Both are assigned by parseUserList and stay null until the first parse, yet most getters and
     * text builders dereference them.
     */
    private IUser mLocalUser;
    private IUser mOpponentUser;

    /**
     * Seconds since the last activity; only updateRelativeTimeText refreshes it.
     */
    private long mActivityTimeDiff;
    private long mActivityTimeMillis;
    private long mStartTimeMillis;
    private long mLastChatTimeMillis;

    private int  mLocalUserId;
    private int  mBoardType;
    private int  mWordList;
    private int  mPlayerCnt;
    private int  mTilesLeft;
    private int  mTilesPercent;
    private int  mActive;
    private int  mTurn;
    private int  mStatus;

    private int  mActivity;
    private int  mFails;
    private int  mSwapCount;

    private int  mId;

    /**
     * mBoardMap and mRackMap are created once in the constructor and reused; parse only rewrites
     * their contents.
     */
    private TileMap mBoardMap;
    private TileMap mRackMap;
    /**
     * Drag state: set by startMove and read by move, swap and insert, which all clear the source
     * square in mMoveMap.
     */
    private TileMap mMoveMap;
    private Tile mMoveTile;
    /**
     * Tile waiting for a letter between startBlank and stopBlank.
     */
    private Tile mBlankTile;
    private int  mMoveFromCol;
    private int  mMoveFromRow;

    private MyPreferences mMyPreferences;

    /**
     * Square indices taken from "mark"; rebuilt on every parse.
     */
    private ArrayList<Integer> mHighlight;

    private String mStartTime;
    private String mActivityTime;
    private String mLastChatTime;
    private String mRelativeActivityTime;
    private String mRelativeStartTime;
    /**
     * mBoardData gives the letter per square (a digit means none) and mBoardDataOrg the background
     * tile per square, both in row-major order.
     */
    private String mBoardData;
    private String mBoardDataOrg;
    /**
     * mWords and mWordsFirst keep their previous value when a message leaves those fields out.
     */
    private String mWords;
    private String mWordsFirst;

    private final Context mContext;

    private ChatList mChatList;

    private boolean mDataLoaded;
    private boolean mChatLoaded;

    private Vector3 mZoom;

    /**
     * Only the tile maps and chat list are created here; users, times and board data stay unset
     * until parse is called.
     */
    public Game(Context context, MyPreferences preferences, int userId)
    {
        mContext = context;
        mMyPreferences = preferences;
        mLocalUserId = userId;
        mDataLoaded = false;
        mChatLoaded = false;
        mWords = "";
        mWordsFirst = "";
        mChatList = new ChatList();
        mBoardMap = new TileMap(BOARD_COLS, BOARD_ROWS);
        mRackMap  = new TileMap(RACK_COLS, RACK_ROWS);
        mMoveTile = null;
        mMoveMap  = null;
    }

    /**
     * Result is in seconds and is negative when the activity time lies ahead of the device clock.
     */
    private static long activityTimeDiff(String activityTime)
    {
        Date currentTime = new Date();
        Date activityDate = new Date();

        // Parsed as CET, like the start times. Hour pattern "kk" runs 1 to 24. If parsing fails,
        // activityDate stays at the current time, so the result is about 0 seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("CET")); // all times are in CET

        try
        {
            activityDate = sdf.parse(activityTime);
        }
        catch (ParseException ex)
        {
            Log.e(TAG, "parse failed", ex);
        }

        // Integer division truncates, so 1999 ms of difference gives 1 second.
        return (currentTime.getTime()-activityDate.getTime()) / 1000;
    }

    /**
     * Puts the same background tile object into every rack slot; parse calls it each time, so the
     * rack always has backgrounds.
     */
    private void addRackBgTiles()
    {
        Tile bgTile = new Tile('7');
        for (int i=0; i<mRackMap.getWidth(); ++i)
        {
            mRackMap.setBg(bgTile, i, 0);
        }
    }

    /**
     * Each letter goes into the leftmost empty slot of the movable layer. Example: with slots 0, 1
     * and 3 taken and letters "XY", X lands in slot 2 and Y in slot 4; a letter finding no empty
     * slot is skipped.
     */
    private void addTilesToRack(String letters)
    {
        for (int i=0; i<letters.length(); ++i)
        {
            for (int j=0; j<mRackMap.getWidth(); ++j)
            {
                if (mRackMap.getFg2(j, 0) == null)
                {
                    Tile tile = new Tile(letters.charAt(i));
                    mRackMap.setFg2(tile, j, 0);
                    break;
                }
            }
        }
    }

    /**
     * Compares activity times only; equal times give 0 so the caller's earlier criteria decide.
     */
    private int compareActivityTimeMillis(Game other, int order)
    {
        if (other.getActivityTimeMillis() > this.getActivityTimeMillis())
        {
            return (order == Game.LIST_ASCENDING) ? -1 : 1;
        }
        else if (other.getActivityTimeMillis() < this.getActivityTimeMillis())
        {
            return (order == Game.LIST_ASCENDING) ? 1 : -1;
        }
        return 0;
    }

    private int compareStatus(Game other)
    {
        if (other.getStatus() > this.getStatus())
        {
            return -1;
        }
        else if (other.getStatus() < this.getStatus())
        {
            return 1;
        }
        return 0;
    }

    /**
     * Returns -1 when only this game waits for the local player, so such games sort ahead of games
     * waiting for the opponent.
     */
    private int compareYourTurn(Game other)
    {
        if (other.isYourTurn() && !this.isYourTurn())
        {
            return 1;
        }
        else if (!other.isYourTurn() && this.isYourTurn())
        {
            return -1;
        }
        return 0;
    }

    /**
     * Reads mActivityTimeDiff, so updateRelativeTimeText must set it first. Example: 125 s gives 2
     * minutes, 7300 s gives 7300/60 = 121 minutes, then 121/60 = 2 hours.
     */
    private String convertActivityTimeString()
    {
        long minuts = mActivityTimeDiff / 60;
        long hours = minuts / 60;

        if (mActivityTimeDiff < 0)
        {
            return getString(R.string.list_time_zero_secs);
        }
        else if (mActivityTimeDiff < 60)
        {
            return String.format(getString(R.string.list_time_secs), mActivityTimeDiff);
        }
        else if (mActivityTimeDiff < 60*60)
        {
            return String.format(getString(R.string.list_time_mins), minuts);
        }
        else
        {
            return String.format(getString(R.string.list_time_hours), hours);
        }
    }

    /**
     * The string is parsed as CET but compared against today and yesterday in the device's default
     * zone. A start time that fails to parse stays at the current time and therefore shows as
     * today.
     */
    private String convertStartTimeRelativeString(Context context, String startTime)
    {
        String value = "";

        Date startDate = new Date();

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        parseFormat.setTimeZone(TimeZone.getTimeZone("CET")); // all times are in CET

        try
        {
            startDate = parseFormat.parse(startTime);
        }
        catch (ParseException ex)
        {
            Log.e(TAG, "Could not parse date", ex);
        }

        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        Calendar start = Calendar.getInstance();

        yesterday.add(Calendar.DATE, -1);
        start.setTime(startDate);

        if (today.get(Calendar.YEAR) == start.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)
        )
        {
            value = String.format(getString(R.string.list_start_today), DateUtils.formatDateTime(context, startDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        }
        else if (yesterday.get(Calendar.YEAR) == start.get(Calendar.YEAR) &&
            yesterday.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR))
        {
            value = String.format(getString(R.string.list_start_yesterday), DateUtils.formatDateTime(context, startDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        }
        else
        {
            value = DateUtils.formatDateTime(context, startDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }

        return value;
    }

    /**
     * The word, swap, pass and quit texts name the player returned by getActivityUser.
     */
    private String getActivityStartedText()
    {
        String user = "";

        if (getActivityUser().Id == mLocalUserId)
        {
            user = getString(R.string.list_activity_you);
        }
        else
        {
            user = getString(R.string.list_activity_opponent);
        }

        switch(mActivity)
        {
            case ACTIVITY_NONE:
                return "";

            case ACTIVITY_START:
                if (isYourTurn())
                {
                    return getString(R.string.list_activity_start_your_turn);
                }
                return getString(R.string.list_activity_start_opponent_turn);

            case ACTIVITY_WORD:
                return String.format(getString(R.string.list_activity_word), user, mWordsFirst);

            case ACTIVITY_SWAP:
                // A count of one picks the singular text; every other count, zero included, picks
                // the plural one.
                if (mSwapCount == 1)
                {
                    return String.format(getString(R.string.list_activity_swap_one), user, mSwapCount);
                }
                return String.format(getString(R.string.list_activity_swap_many), user, mSwapCount);

            case ACTIVITY_PASS:
                return String.format(getString(R.string.list_activity_pass), user);

            case ACTIVITY_QUIT:
                return String.format(getString(R.string.list_activity_quit), user);
            default:
                return "";
        }
    }

    private long getActivityTimeMillis()
    {
        return mActivityTimeMillis;
    }

    /**
     * Returns the player whose turn it is not; the activity texts treat that player as the one who
     * acted last. Example: local Order 0 and mActive 0 yield the opponent.
     */
    private IUser getActivityUser()
    {
        return (mLocalUser.Order == mActive) ? mOpponentUser : mLocalUser;
    }

    public static String getBoardTypeText(Context context, int boardType)
    {
        switch(boardType)
        {
            case BOARD_NORMAL:
                return context.getString(R.string.list_board_normal);
            case BOARD_SPECIAL:
                return context.getString(R.string.list_board_special);
            case BOARD_RANDOM:
                return context.getString(R.string.list_board_random);
            default:
                return context.getString(R.string.list_board_random);
        }
    }

    /**
     * Starts from the server rack and crosses off one matching letter for each saved tile that is
     * not on the board; what remains is appended to drawnTiles. Example: server rack "ABCDEFG" and
     * saved rack tiles A, B, C, D leave "EFG".
     */
    private void getNewDatabaseTiles(ArrayList<TileDatabaseItem> items, StringBuilder drawnTiles)
    {
        String rack = mLocalUser.Rack;

        for (int i=0; i<items.size(); ++i)
        {
            TileDatabaseItem item = items.get(i);

            if (item.isOnBoard() == false) // remove previousely drawn tiles
            {
                Tile tile = item.getTile();

                for (int j=0; j<rack.length(); ++j)
                {
                    char letter = rack.charAt(j);
                    Tile rackTile = new Tile(letter);

                    if (tile.compareTo(rackTile) == 0)
                    {
                        rack = Utils.removeCharAt(rack, j);
                        break;
                    }
                }
            }
        }

        drawnTiles.append(rack);
    }

    private String getString(int resId)
    {
        return mContext.getString(resId);
    }

    public static String getWordListAbbrevText(Context context, int wordList)
    {
        switch (wordList)
        {
            case DICT_SAOL13:
                return context.getString(R.string.list_dict_abbrev_saol13);
            case DICT_OGJL:
                return context.getString(R.string.list_dict_abbrev_ogjl);
            default:
                return context.getString(R.string.list_dict_abbrev_ogjl);
        }
    }

    public static String getWordListShortText(Context context, int wordList)
    {
        switch (wordList)
        {
            case DICT_SAOL13:
                return context.getString(R.string.list_dict_short_saol13);
            case DICT_OGJL:
                return context.getString(R.string.list_dict_short_ogjl);
            default:
                return context.getString(R.string.list_dict_short_ogjl);
        }
    }

    public static String getWordListText(Context context, int wordList)
    {
        switch (wordList)
        {
            case DICT_SAOL13:
                return context.getString(R.string.list_dict_saol13);
            case DICT_OGJL:
                return context.getString(R.string.list_dict_ogjl);
            default:
                return context.getString(R.string.list_dict_ogjl);
        }
    }

    /**
     * Handles a drop onto an occupied rack slot. The source square is emptied first, so a tile
     * moved within the rack leaves a gap the search can find. The code looks to the right of the
     * target first, then to the left, shifts the tiles in between toward the gap and finally puts
     * the moving tile at col.
     */
    private ArrayList<TileAnimation> insert(TileMap map, int col)
    {
        ArrayList<TileAnimation> animationTiles = new ArrayList<TileAnimation>();

        mMoveMap.setFg2(null, mMoveFromCol, mMoveFromRow);

        Point emptyPos = mRackMap.searchEmptyPosition(new Point(col, 0), 1, 0); // shift right
        if (emptyPos != null)
        {
            animationTiles = insert(animationTiles, -1, emptyPos, new Point(col, 0));
        }
        else
        {
            emptyPos = mRackMap.searchEmptyPosition(new Point(col, 0), -1, 0); // shift left
            if (emptyPos != null)
            {
                animationTiles = insert(animationTiles, 1, emptyPos, new Point(col, 0));
            }
        }

        map.setFg2(mMoveTile, col, 0);

        return animationTiles;
    }

    /**
     * Walks from the empty slot back toward the target, moving each neighbour one step into the
     * gap. Example: gap at 5, target 2, delta -1 moves 4 to 5, 3 to 4 and 2 to 3, leaving slot 2
     * for the caller. Each step yields one animation from the old slot to the new one.
     */
    private ArrayList<TileAnimation> insert(ArrayList<TileAnimation> animationTiles, int delta, Point from, Point to)
    {
        int i = from.x;

        while (i != to.x)
        {
            Tile tile = mRackMap.getFg2(i+delta, 0);
            mRackMap.setFg2(tile, i, 0);

            TileAnimation animationTile = new TileAnimation(tile);
            animationTile.setStartPos(i+delta,0);
            animationTile.setStartMap(mRackMap);
            animationTile.setStopPos(i,0);
            animationTile.setStopMap(mRackMap);
            if (mMyPreferences.is3dfxEnabled())
            {
                animationTile.setAnimation(TileAnimation.ANIMATION_FLIP);
            }
            else
            {
                animationTile.setAnimation(TileAnimation.ANIMATION_NONE);
            }
            animationTiles.add(animationTile);

            i += delta;
        }

        return animationTiles;
    }

    /**
     * Each entry whose id differs from the local id is stored as the opponent, so with more than
     * one such entry the last one is kept.
     */
    private void parseUserList(JSONArray users) throws JSONException
    {
        for (int i=0; i<users.length(); ++i)
        {
            JSONObject data = users.getJSONObject(i);

            IUser user = new IUser();
            user.parse(i, data);

            if (user.Id == mLocalUserId)
            {
                mLocalUser = user;
            }
            else
            {
                mOpponentUser = user;
            }
        }
    }

    private void removeBoardTiles()
    {
        mBoardMap.removeFg2Tiles();
    }

    /**
     * k walks both board strings in step, row by row. Every square gets a new background, but only
     * non-digit characters place a letter in fg1; squares with digits keep whatever fg1 tile they
     * already had. Highlights are applied after the letters are in place.
     */
    private void updateBoard()
    {
        int k=0;
        for (int i=0; i<mBoardMap.getHeight(); ++i)
        {
            for (int j=0; j<mBoardMap.getWidth(); ++j)
            {
                Tile bgTile = new Tile(mBoardDataOrg.charAt(k));
                mBoardMap.setBg(bgTile, j, i);

                char letter = mBoardData.charAt(k);

                if (Character.isDigit(letter) == false)
                {
                    Tile fgTile1 = new Tile(letter, true, false);
                    mBoardMap.setFg1(fgTile1, j, i);
                }
                k++;
            }
        }

        updateHighlight();
    }

    /**
     * Example: square 37 is column 37 % 15 = 7 and row 37 / 15 = 2. Each marked square must
     * already hold an fg1 tile, because its tile is highlighted directly.
     */
    private void updateHighlight()
    {
        for (Integer square : mHighlight)
        {
            int x = square % BOARD_COLS;
            int y = square / BOARD_COLS;

            Tile tile = mBoardMap.getFg1(x, y);
            tile.highlight();
        }
    }

    /**
     * Puts the server rack letters into slots 0 to n-1 in order, overwriting those slots; slots
     * past the rack length are left as they are.
     */
    private void updateTileRackFromData()
    {
        if (mLocalUser.Rack.length() == 0)
            return;

        for (int i=0; i<mLocalUser.Rack.length(); ++i)
        {
            char letter = mLocalUser.Rack.charAt(i);
            Tile rackTile = new Tile(letter);
            mRackMap.setFg2(rackTile, i, 0);
        }
    }

    /**
     * Counts every placed tile on board and rack and crosses off one matching rack letter per
     * tile. It returns true only when every letter is used and the counts match, meaning the saved
     * tiles equal the server rack as a multiset. Example: rack "AAB" with tiles A, B, B gives
     * count 3 but leaves "A", so false.
     */
    private boolean validateDatabaseTiles()
    {
        String rack = mLocalUser.Rack;
        int countOrg = 0;

        ArrayList<TileDatabaseItem> items = getDatabaseTiles();

        for (int i=0; i<items.size(); ++i)
        {
            TileDatabaseItem item = items.get(i);
            Tile tile = item.getTile();

            if (tile != null)
            {
                countOrg++;
                for (int j=0; j<rack.length(); ++j)
                {
                    char letter = rack.charAt(j);
                    Tile rackTile = new Tile(letter);

                    if (tile.compareTo(rackTile) == 0)
                    {
                        rack = Utils.removeCharAt(rack, j);
                        break;
                    }
                }
            }
        }

        return rack.length() == 0 && countOrg == mLocalUser.Rack.length();
    }

    /**
     * Within the same status, started games put the local player's turn first and then sort by
     * activity time using the "you" or "they" order preference; stopped games sort by activity
     * time using the end order preference.
     */
    public int compareTo(@NonNull Game other)
    {
        // A lower status sorts first, so started games come before stopped ones.
        int diff = compareStatus(other);

        if (diff != 0)
            return diff;

        if (getStatus() == STATUS_STARTED)
        {
            diff = compareYourTurn(other);

            if (diff == 0)
            {
                if (isYourTurn())
                {
                    diff = compareActivityTimeMillis(other, mMyPreferences.getGameListOrderYou());
                }
                else
                {
                    diff = compareActivityTimeMillis(other, mMyPreferences.getGameListOrderThey());
                }
            }
        }
        else
        {
            diff = compareActivityTimeMillis(other, mMyPreferences.getGameListOrderEnd());
        }

        return diff;
    }

    public int getActive()
    {
        return mActive;
    }

    public int getActivity()
    {
        return mActivity;
    }

    /**
     * Example: with a green limit of 4 hours, any t below 4*3600 = 14400 seconds is short; t is
     * the value from the last updateRelativeTimeText call.
     */
    public int getActivityProgress(Context context)
    {
        long t = mActivityTimeDiff;

        final int green = context.getResources().getInteger(R.integer.activity_progress_green_lim);
        final int yellow= context.getResources().getInteger(R.integer.activity_progress_yellow_lim);

        // limits are given in hours, t is in seconds

        if (t < green*3600)
            return ACTIVITY_TIME_SHORT;
        if (t < yellow*3600)
            return ACTIVITY_TIME_MEDIUM;
        return ACTIVITY_TIME_LONG;
    }

    /**
     * A word activity shows the full mWords, while the list text uses only mWordsFirst.
     */
    public String getActivityScoreBoardText()
    {
        switch(mActivity)
        {
            case ACTIVITY_NONE:
            {
                return "";
            }

            case ACTIVITY_AUTO_QUIT:
            {
                return getString(R.string.board_activity_autoquit);
            }

            case ACTIVITY_QUIT:
            {
                return getString(R.string.board_activity_quit);
            }

            case ACTIVITY_PASS:
            {
                return getString(R.string.board_activity_pass);
            }

            case ACTIVITY_SWAP:
            {
                if (mSwapCount == 1)
                {
                    return String.format(getString(R.string.board_activity_swap_one), mSwapCount);
                }
                return String.format(getString(R.string.board_activity_swap_many), mSwapCount);
            }

            case ACTIVITY_WORD:
            {
                return mWords;
            }

            default:
            {
                return "";
            }
        }
    }

    /**
     * For quit and auto-quit, the active player is taken as the one who left; otherwise the result
     * comes from comparing the scores, with equal scores giving a draw.
     */
    public String getActivityStoppedText()
    {
        String msg = "";

        if (mActivity == ACTIVITY_QUIT)
        {
            if (mActive == mLocalUser.Order)
            {
                msg = getString(R.string.list_activity_you_gave_up);
            }
            else
            {
                msg = getString(R.string.list_activity_opponent_gave_up);
            }
        }
        else if (mActivity == ACTIVITY_AUTO_QUIT)
        {
            if (mActive == mLocalUser.Order)
            {
                msg = getString(R.string.list_activity_autoquit_you);
            }
            else
            {
                msg = getString(R.string.list_activity_autoquit_opponent);
            }
        }
        else
        {
            if (mLocalUser.Score > mOpponentUser.Score)
            {
                msg = getString(R.string.list_activity_you_won);
            }
            else if (mLocalUser.Score < mOpponentUser.Score)
            {
                msg = getString(R.string.list_activity_opponent_won);
            }
            else
            {
                msg = getString(R.string.list_activity_draw);
            }
        }

        return msg;
    }

    public String getActivityText()
    {
        if (mStatus == STATUS_STOPED)
        {
            return getActivityStoppedText();
        }
        else
        {
            return getActivityStartedText();
        }
    }

    public TileMap getBoardTiles()
    {
        return mBoardMap;
    }

    public int getBoardType()
    {
        return mBoardType;
    }

    public ChatList getChatList()
    {
        return mChatList;
    }

    /**
     * Board items come first, followed by rack items, all in the list returned by the board call.
     */
    public ArrayList<TileDatabaseItem> getDatabaseTiles()
    {
        ArrayList<TileDatabaseItem> boardItems = mBoardMap.getFg2TileItems(true);
        ArrayList<TileDatabaseItem> rackItems = mRackMap.getFg2TileItems(false);
        boardItems.addAll(rackItems);
        return boardItems;
    }

    /**
     * Example: Rating 1500 with Dr 12 gives "1500 (+12)", with Dr -8 gives "1500 (-8)", and with 0
     * gives "1500 (+0)".
     */
    public String getDrString(IUser user)
    {
        if (user.Dr >= 0)
        {
            return user.Rating + " (+" + user.Dr + ")";
        }
        return user.Rating + " (" + user.Dr + ")";
    }

    public int getFails()
    {
        return mFails;
    }

    public int getId()
    {
        return mId;
    }

    public long getLastChatTimeMillis()
    {
        return mLastChatTimeMillis;
    }

    public IUser getLocalUser()
    {
        return mLocalUser;
    }

    /**
     * Reads the parsed user's id rather than mLocalUserId; the two only match when user_list
     * contained the local user.
     */
    public int getLocalUserId()
    {
        return mLocalUser.Id;
    }

    public Tile getMoveTile()
    {
        return mMoveTile;
    }

    public IUser getOpponentUser()
    {
        return mOpponentUser;
    }

    public int getOpponentUserId()
    {
        return mOpponentUser.Id;
    }

    public int getPlayerCount()
    {
        return mPlayerCnt;
    }

    public TileMap getRackTiles()
    {
        return mRackMap;
    }

    public String getRelativeActivityTime()
    {
        return mRelativeActivityTime;
    }

    public String getRelativeStartTime()
    {
        return mRelativeStartTime;
    }

    public String getStartTime()
    {
        return mStartTime;
    }

    public long getStartTimeMillis()
    {
        return mStartTimeMillis;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public int getSwapCount()
    {
        return mSwapCount;
    }

    public int getTilesLeft()
    {
        return mTilesLeft;
    }

    public int getTilesPercent()
    {
        return mTilesPercent;
    }

    public int getTurn()
    {
        return mTurn;
    }

    public int getWordList()
    {
        return mWordList;
    }

    public String getWords()
    {
        return mWords;
    }

    public String getWordsFirst()
    {
        return mWordsFirst;
    }

    public Vector3 getZoom()
    {
        return mZoom;
    }

    public boolean hasChat()
    {
        return mLocalUser.HasChat;
    }

    public boolean hasEnded()
    {
        return getStatus() == Game.STATUS_STOPED;
    }

    public boolean isChatLoaded()
    {
        return mChatLoaded;
    }

    public boolean isDataLoaded()
    {
        return mDataLoaded;
    }

    /**
     * Running games are always visible; stopped games only when activity or the last chat is at or
     * after startStopTime, or chat is flagged.
     */
    public boolean isVisible(long startStopTime)
    {
        return (mStatus != STATUS_STOPED) ||
                (startStopTime <= mActivityTimeMillis) ||
                (startStopTime <= mLastChatTimeMillis) ||
                mLocalUser.HasChat;
    }

    public boolean isYourTurn()
    {
        return mLocalUser.Order == mActive;
    }

    /**
     * Clearing the source before setting the target keeps the tile when it is dropped on its own
     * square; mMoveMap must have been set by startMove.
     */
    public void move(TileMap map, int col, int row)
    {
        mMoveMap.setFg2(null, mMoveFromCol, mMoveFromRow);
        map.setFg2(mMoveTile, col, row);
        mMoveTile = null;
    }

    /**
     * Returns how many placed tiles were lifted off the board into the rack.
     */
    public int moveBoardTilesToRack()
    {
        int count = 0;
        for (int i=0; i<mBoardMap.getHeight(); ++i)
        {
            for (int j=0; j<mBoardMap.getWidth(); ++j)
            {
                Tile tile = mBoardMap.getFg2(j, i);
                if (tile != null)
                {
                    count++;
                    mRackMap.addFg2(tile);
                    mBoardMap.setFg2(null, j, i);
                }
            }
        }
        return count;
    }

    /**
     * Pass, quit and failed words leave the board and rack as they are and only re-read the game
     * state.
     */
    public void msgPass(JSONObject data) throws JSONException
    {
        parse(data);
    }

    public void msgQuit(JSONObject data) throws JSONException
    {
        parse(data);
    }

    /**
     * The placed tiles leave the board and the letters in "tiles" fill empty rack slots before the
     * state is parsed; "tiles" is required, so a message without it throws before parse runs.
     */
    public void msgSwap(JSONObject data) throws JSONException
    {
        removeBoardTiles();
        addTilesToRack(data.getString("tiles"));
        parse(data);
    }

    public void msgWordsFail(JSONObject data) throws JSONException
    {
        parse(data);
    }

    public void msgWordsSuccess(JSONObject data) throws JSONException
    {
        removeBoardTiles();
        addTilesToRack(data.getString("tiles"));
        parse(data);
    }

    /**
     * Required fields are read with getInt or getString and throw JSONException when absent,
     * leaving the fields already assigned in place. The board is redrawn, and mDataLoaded set,
     * only when both board strings are present. The rack's movable layer is never touched here.
     */
    public void parse(JSONObject data) throws JSONException
    {
        mId          = data.getInt("gameid");
        mStartTime   = data.getString("start_time");
        mBoardType   = data.getInt("board_type");
        mWordList    = data.getInt("wordlist");
        mActive      = data.getInt("active");
        mActivity    = data.getInt("activity");
        mActivityTime= data.getString("activity_time");
        mLastChatTime= data.getString("last_chat_time");
        mStatus      = data.getInt("status");
        mTilesLeft   = data.getInt("tiles_left");
        mTilesPercent= data.getInt("tiles_percent");
        mFails       = data.optInt("fails");
        mSwapCount   = data.optInt("swap_count");
        mWords       = data.optString("words", mWords);
        mWordsFirst  = data.optString("words_first", mWordsFirst);
        mTurn        = data.getInt("turn");

        mStartTimeMillis    = Utils.convertToMillis(mStartTime);
        mActivityTimeMillis = Utils.convertToMillis(mActivityTime);
        mLastChatTimeMillis = Utils.convertToMillis(mLastChatTime);

        parseUserList(data.getJSONArray("user_list"));

        // A new list on each call; the marks are applied only through updateBoard, so they take
        // effect only when board data arrives too.
        mHighlight = new ArrayList<Integer>();

        if (data.has("mark"))
        {
            JSONArray marks = data.optJSONArray("mark");
            for (int i=0; i<marks.length(); ++i)
            {
                mHighlight.add(marks.getInt(i));
            }
        }

        if (data.has("board_data") && data.has("board_data_org"))
        {
            mDataLoaded = true;
            mBoardData    = data.getString("board_data");
            mBoardDataOrg = data.getString("board_data_org");
            updateBoard();
        }

        addRackBgTiles();
    }

    /**
     * Returns its argument so a caller can use the new value directly.
     */
    public boolean setChat(boolean value)
    {
        mLocalUser.HasChat = value;
        return value;
    }

    public void setChatLoaded()
    {
        mChatLoaded = true;
    }

    /**
     * Restores a saved placement. With no saved items the rack is rebuilt from the server. If the
     * saved move was a swap or word and the server turn has moved past it, the board part is
     * stale: only the rack tiles return, plus the letters drawn since the save. If the result
     * doesn't match the server rack, both movable layers are cleared and the rack comes from the
     * server.
     */
    public void setDatabaseTiles(ArrayList<TileDatabaseItem> items, GameSaverDatabase.Move move)
    {
        StringBuilder drawnTiles = new StringBuilder();

        if (items.size() == 0)
        {
            updateTileRackFromData();
        }
        else
        {
            if ((move.Type == ACTIVITY_SWAP || move.Type == ACTIVITY_WORD) && mTurn > move.Turn)
            {
                setDatabaseTiles(items, true);
                getNewDatabaseTiles(items, drawnTiles);
                addTilesToRack(drawnTiles.toString());
            }
            else
            {
                setDatabaseTiles(items, false);
            }

            if (validateDatabaseTiles() == false)
            {
                mBoardMap.removeFg2Tiles();
                mRackMap.removeFg2Tiles();
                updateTileRackFromData();
            }
        }
    }

    /**
     * With rackOnly set, board items are skipped; rack items are always placed at their saved
     * column and row.
     */
    private void setDatabaseTiles(ArrayList<TileDatabaseItem> items, boolean rackOnly)
    {
        for (int i=0; i<items.size(); ++i)
        {
            TileDatabaseItem item = items.get(i);
            Tile tile = item.getTile();

            if (item.isOnBoard() && !rackOnly)
            {
                mBoardMap.setFg2(tile, item.getCol(), item.getRow());
            }
            else if (item.isOnBoard() == false)
            {
                mRackMap.setFg2(tile, item.getCol(), item.getRow());
            }
        }
    }

    public void setZoom(Vector3 zoom)
    {
        mZoom = zoom;
    }

    /**
     * Lifts every rack tile into an animation that remembers its start slot and empties the rack,
     * shuffles the list, then packs the tiles from slot 0 in the new order. Example: tiles in
     * slots 0, 3 and 5 end up in slots 0, 1 and 2, so gaps close.
     */
    public ArrayList<TileAnimation> shuffle()
    {
        ArrayList<TileAnimation> animationTiles = new ArrayList<TileAnimation>();

        for (int i=0; i<mRackMap.getWidth(); ++i)
        {
            Tile tile = mRackMap.getFg2(i, 0);
            if (tile != null)
            {
                TileAnimation animationTile = new TileAnimation(tile);
                animationTile.setStartPos(i, 0);
                animationTile.setStartMap(mRackMap);
                animationTile.setStopMap(mRackMap);
                if (mMyPreferences.is3dfxEnabled())
                {
                    animationTile.setAnimation(TileAnimation.ANIMATION_FLIP);
                }
                else
                {
                    animationTile.setAnimation(TileAnimation.ANIMATION_NONE);
                }
                animationTiles.add(animationTile);
                mRackMap.setFg2(null, i, 0);
            }
        }

        Collections.shuffle(animationTiles);

        int col=0;
        for (TileAnimation animationTile : animationTiles)
        {
            Tile tile = animationTile.getTile();
            mRackMap.setFg2(tile, col, 0);
            animationTile.setStopPos(col, 0);
            col++;
        }

        return animationTiles;
    }

    /**
     * Remembers the tile at that square; stopBlank later gives it a letter.
     */
    public void startBlank(TileMap map, int col, int row)
    {
        mBlankTile = map.getFg2(col, row);
    }

    /**
     * Records the source map, square and tile; the recorded tile is null if the square was empty.
     */
    public void startMove(TileMap map, int col, int row)
    {
        mMoveMap = map;
        mMoveTile = map.getFg2(col, row);
        mMoveFromCol = col;
        mMoveFromRow = row;
    }

    /**
     * Returns false when no blank is pending; the pending tile is cleared, so a second call also
     * returns false.
     */
    public boolean stopBlank(char letter)
    {
        if (mBlankTile == null)
            return false;

        mBlankTile.set(letter);
        mBlankTile = null;

        return true;
    }

    /**
     * Returns animations only for a rack insert and null otherwise; the drag state is cleared on
     * every path.
     */
    public ArrayList<TileAnimation> stopMove(TileMap map, int col, int row)
    {
        ArrayList<TileAnimation> animationTiles = null;

        // If the target is occupied, a drop on the rack shifts its tiles. A drop on the board
        // swaps the tiles or moves to the nearest empty square, depending on the preference; a
        // tile dropped back on its own square stays there.
        if (map.getFg2(col, row) != null)
        {
            if (map == mRackMap)
            {
                animationTiles = insert(map, col); //animation
            }
            else
            {
                if (mMyPreferences.playingSwapTiles() || map.getFg2(col, row) == mMoveTile)
                {
                    swap(map, col, row);
                }
                else
                {
                    Point emptyPos = map.searchEmptyPositionCircle(col, row);
                    move(map, emptyPos.x, emptyPos.y);
                }
            }
        }
        else
        {
            // The square has no movable tile but already holds a played letter, so the tile goes
            // to the nearest empty square instead.
            if (map.hasFg1AlphaTile(col, row))
            {
                Point emptyPos = map.searchEmptyPositionCircle(col, row);
                move(map, emptyPos.x, emptyPos.y);
            }
            else
            {
                move(map, col, row);
            }
        }

        mMoveTile = null;
        mMoveMap  = null;

        return animationTiles;
    }

    /**
     * The target's old tile goes back to the drag source. When both are the same square, oldTile
     * is the moving tile and it simply stays.
     */
    public void swap(TileMap toMap, int col, int row)
    {
        Tile oldTile = toMap.getFg2(col, row);
        mMoveMap.setFg2(oldTile, mMoveFromCol, mMoveFromRow);
        toMap.setFg2(mMoveTile, col, row);
        mMoveTile = null;
    }

    /**
     * Uses the device clock, while parse derives the same field from the server's time string.
     */
    public void updateLastChatTime()
    {
        mLastChatTimeMillis = System.currentTimeMillis();
    }

    /**
     * Must run after parse, since it reads mActivityTime and mStartTime; the diff is computed
     * first because convertActivityTimeString reads it.
     */
    public void updateRelativeTimeText()
    {
        mActivityTimeDiff = activityTimeDiff(mActivityTime);
        mRelativeActivityTime = convertActivityTimeString();
        mRelativeStartTime = convertStartTimeRelativeString(mContext, mStartTime);
    }

    /**
     * Returns false as soon as a placed blank has no letter chosen; played fg1 letters aren't
     * checked.
     */
    public boolean validateBlankWord()
    {
        TileMap map = getBoardTiles();

        for (int i=0; i<map.getHeight(); ++i)
        {
            for (int j=0; j<map.getWidth(); ++j)
            {
                Tile tile = map.getFg2(j, i);
                if ((tile != null) && tile.isBlank())
                {
                    if (tile.hasBlankSelected() == false)
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
