/*
 * Stores saved board tiles and the latest move per game id in an SQLite database opened through a
 * lazily created singleton. open() must be called before any query, since every method uses the
 * database it stores. Each insert stamps the rows with SQLite's datetime(). clean deletes rows
 * older than three days by comparing that text with a formatted UTC cutoff, and remove deletes one
 * game's rows. A schema version change drops both tables and recreates them, losing stored data.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class GameSaverDatabase
    extends SQLiteOpenHelper
{
    /**
     * Holder for one game's latest move; getMove returns (0, 0) when the game has no row.
     */
    public class Move
    {
        public int Turn;
        public int Type;

        public Move(int type, int turn)
        {
            Type = type;
            Turn = turn;
        }
    }
    
    /**
     * 259,200,000 milliseconds, which fits in an int.
     */
    private static final int ALIVE_TIME = 3 * 24 * 60 * 60 * 1000; // 3 days
    /**
     * Raising this runs onUpgrade, which drops all saved data.
     */
    private static final int VERSION = 9;

    private static final String NAME = "GameSaver2.db";

    /**
     * Cursor column indexes for SELECT * rows; the first pair reads board_tiles and the second
     * latest_move, and both tables start with id and created.
     */
    private static final int COLUMN_X     = 2;
    private static final int COLUMN_Y     = 3;
    private static final int COLUMN_TYPE  = 2;
    private static final int COLUMN_TURN  = 3;
    private static final int COLUMN_CHAR  = 4;
    private static final int COLUMN_BOARD = 5;

    private static GameSaverDatabase mInstance;
    
    private SQLiteDatabase mDatabase;

    private GameSaverDatabase(Context context)
    {
        super(context, NAME, null, VERSION);
    }

    /**
     * Built on first call with the application context; open() is still needed before use.
     */
    public static GameSaverDatabase getInstance()
    {
        if(mInstance == null)
            mInstance = new GameSaverDatabase(MyApplication.getAppContext());

        return mInstance;
    }

    public void addMove(int gameId, int moveType, int turn)
    {
        // id is the primary key, so inserting for a game that already has a row throws, and the
        // existing row must be removed first.
        String stmt = "INSERT INTO latest_move VALUES("+gameId+",datetime()," +moveType+","+turn+");";

        mDatabase.execSQL(stmt);
    }

    /**
     * One insert per item; the key (id, x, y, board) makes a duplicate cell on the same side throw
     * partway through, leaving earlier rows saved.
     */
    public void addTiles(int gameId, ArrayList<TileDatabaseItem> items)
    {
        for(TileDatabaseItem item : items)
        {
            Tile tile = item.getTile();
            // Stored as 1 or 0; getTiles reads any nonzero value as on the board.
            int onBoard = item.isOnBoard() ? 1:0;
            char ch = tile.get();

            String stmt = "INSERT INTO board_tiles VALUES("+gameId+",datetime()," +
                    item.getCol() + "," +
                    item.getRow() + ",'" +
                    ch + "'," +
                    onBoard + ");";

            mDatabase.execSQL(stmt);
        }
    }

    public void clean()
    {
        // datetime() writes UTC with hours 00 to 23
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();

        date.setTime(date.getTime() - ALIVE_TIME);

        // The fixed-width yyyy-MM-dd HH:mm:ss text matches datetime()'s output, so a string
        // comparison orders it by time.
        String when = formatter.format(date);

        String query = "DELETE FROM board_tiles WHERE created < '" + when + "';";
        mDatabase.execSQL(query);

        query = "DELETE FROM latest_move WHERE created < '" + when + "';";
        mDatabase.execSQL(query);
    }

    /** @return Returns a valued Move object if the gameId exists in the database, otherwise a Move with zero values. */
    public Move getMove(int gameId)
    {
        String query = "SELECT * FROM latest_move WHERE id="+gameId+";";
        Cursor cursor = mDatabase.rawQuery(query, null);

        // On an empty result this returns false, so the count check below guards the reads.
        cursor.moveToFirst();

        Move move = new Move(0, 0);

        if(cursor.getCount() > 0)
        {
            move.Type = cursor.getInt(COLUMN_TYPE);
            move.Turn = cursor.getInt(COLUMN_TURN);
        }

        cursor.close();

        return move;
    }

    /**
     * @return Returns an array of TileDatabaseItems created from the rows that is found from gameId.
     * Returns an array of size zero if gameId doesn't exist.
     */
    public ArrayList<TileDatabaseItem> getTiles(int gameId)
    {
        ArrayList<TileDatabaseItem> tiles = new ArrayList<>();

        String query = "SELECT * FROM board_tiles WHERE id="+gameId+";";
        Cursor cursor = mDatabase.rawQuery(query, null);

        cursor.moveToFirst();

        // Reads getCount rows one after another; an unknown game id yields an empty list.
        for (int i = 0; i < cursor.getCount(); ++i)
        {
            int col = cursor.getInt(COLUMN_X);
            int row = cursor.getInt(COLUMN_Y);
            // Takes the first character, matching the single char written by addTiles.
            char ch = cursor.getString(COLUMN_CHAR).charAt(0);
            boolean board = cursor.getInt(COLUMN_BOARD) != 0;

            Tile tile = new Tile(ch);

            tiles.add(new TileDatabaseItem(col, row, tile, board));

            cursor.moveToNext();
        }

        cursor.close();

        return tiles;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Creates the tables.
        db.execSQL("CREATE TABLE board_tiles(" +
                "id INTEGER, " +
                "created TEXT, " +
                "x NUMERIC, " +
                "y NUMERIC, " +
                "char TEXT, " +
                "board NUMERIC, " +
                "PRIMARY KEY(id, x, y, board));");

        db.execSQL("CREATE TABLE latest_move(" +
                "id INTEGER, " +
                "created TEXT, " +
                "turn INTEGER, " +
                "move INTEGER, " +
                "PRIMARY KEY(id));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Runs for any version change and ignores both version numbers.
        db.execSQL("DROP TABLE IF EXISTS board_tiles");
        db.execSQL("DROP TABLE IF EXISTS latest_move");

        onCreate(db);
    }

    public void open()
    {
        mDatabase = getWritableDatabase();
    }

    /** Removes all the rows from gameId in database. */
    public void remove(int gameId)
    {
        String stmt = "DELETE FROM board_tiles WHERE id="+gameId+";";
        mDatabase.execSQL(stmt);

        stmt = "DELETE FROM latest_move WHERE id="+gameId+";";
        mDatabase.execSQL(stmt);
    }
}
