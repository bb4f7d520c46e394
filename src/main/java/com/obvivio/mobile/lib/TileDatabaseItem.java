/*
 * Holds one tile's column, row and whether it sits on the board; all values are fixed at
 * construction and only read afterwards.
 */
package com.obvivio.mobile.lib;

public class TileDatabaseItem {
    
    private boolean mBoard;
    private Tile mTile;
    private int mCol;
    private int mRow;
    
    public TileDatabaseItem(final int col, final int row, final Tile tile, final boolean board) {
        mCol = col;
        mRow = row;
        mTile = tile;
        mBoard = board;
    }
    
    public int getCol () {
        return mCol;
    }
    
    public int getRow () {
        return mRow;
    }
    
    public Tile getTile () {
        return mTile;
    }
    
    public boolean isOnBoard () {
        return mBoard;
    }
}
