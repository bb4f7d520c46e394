/*
 * Holds a board grid of three tile layers: background, fg1 and fg2, each stored as an array
 * indexed [col][row]. In getFg1, a fg1 cell counts only when its tile reports isAlpha. The fg2
 * layer holds the tiles being placed. The check methods (in line, vertical, attached, consecutive,
 * on fg1) each scan the grid in row-major order and test fg2 cells against their orthogonal
 * neighbours through the bounds-checked hasFg2Tile and hasFg1AlphaTile. Two search methods find
 * free cells: one walks a straight line, the other searches rings around a start cell for the
 * nearest cell with neither an fg2 nor an fg1 alpha tile.
 */
package com.obvivio.mobile.lib;

import android.graphics.Point;

import java.util.ArrayList;

public class TileMap {
    /**
     * Grid size; every scan loop runs rows 0..mHeight-1 and columns 0..mWidth-1.
     */
    private int mWidth, mHeight;
    /**
     * Three layers of the same size, always indexed [col][row], not [row][col].
     */
    private Tile[][] mTileBg, mTileFg1, mTileFg2;

    public TileMap(int width, int height) {
        mWidth = width;
        mHeight = height;
        mTileBg = new Tile[width][height];
        mTileFg1 = new Tile[width][height];
        mTileFg2 = new Tile[width][height];
    }

    /**
     * Puts the tile in the first free fg2 cell in row-major order (row 0 left to right, then row
     * 1). When every cell is taken, nothing changes.
     */
    public void addFg2(Tile tile) {
        for (int row = 0; row < mHeight; row++) {
            for (int col = 0; col < mWidth; col++) {
                if (!hasFg2Tile(col, row)) {
                    mTileFg2[col][row] = tile;
                    return;
                }
            }
        }
    }

    /**
     * Integer division picks the left of two middle columns: a width of 15 gives 7, a width of 4
     * gives 1.
     */
    public int centerCol() {
        return (mWidth - 1) / 2;
    }

    public int centerRow() {
        return (mHeight - 1) / 2;
    }

    /**
     * Empties all three layers cell by cell; the arrays themselves and the grid size are kept.
     */
    public void clear() {
        for (int row = 0; row < mHeight; row++) {
            for (int col = 0; col < mWidth; col++) {
                mTileBg[col][row] = null;
                mTileFg1[col][row] = null;
                mTileFg2[col][row] = null;
            }
        }
    }

    public int countFg2Tiles() {
        int count = 0;

        for (int row = 0; row < getHeight(); row++)
            for (int col = 0; col < getWidth(); col++)
                if (hasFg2Tile(col, row))
                    count++;

        return count;
    }

    public Tile getBg(int col, int row) {
        return mTileBg[col][row];
    }

    /**
     * Returns the backing array itself, so writes through it change this map.
     */
    public Tile[][] getBgTiles() {
        return mTileBg;
    }

    /**
     * Any fg1 tile whose isAlpha is false reads as null, so callers of getFg1 see only alpha
     * tiles.
     */
    public Tile getFg1(int col, int row) {
        if (mTileFg1[col][row] != null && mTileFg1[col][row].isAlpha())
            return mTileFg1[col][row];
        else
            return null;
    }

    public Tile[][] getFg1Tiles() {
        return mTileFg1;
    }

    public Tile getFg2(int col, int row) {
        return mTileFg2[col][row];
    }

    public Tile[][] getFg2Tiles() {
        return mTileFg2;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * True when the cell holds an alpha tile on fg1 or fg2; cells outside the grid give false
     * instead of throwing.
     */
    public boolean hasAlphaTile(int col, int row) {
        if (col < 0 || col >= mWidth || row < 0 || row >= mHeight)
            return false;

        Tile tileFg1 = getFg1(col, row);
        Tile tileFg2 = getFg2(col, row);

        if (tileFg1 != null && tileFg1.isAlpha())
            return true;
        else if (tileFg2 != null && tileFg2.isAlpha())
            return true;
        else
            return false;
    }

    /**
     * The bounds test comes first, so probing neighbours such as col - 1 at the left edge returns
     * false rather than indexing out of the array.
     */
    public boolean hasFg1AlphaTile(int col, int row) {
        return col >= 0 && col < mWidth &&
                row >= 0 && row < mHeight &&
                getFg1(col, row) != null && getFg1(col, row).isAlpha();
    }

    /**
     * True when at least one cell on the grid holds an fg1 alpha tile.
     */
    public boolean hasFg1AlphaTiles() {
        boolean result = false;

        for (int row = 0; row < getHeight(); row++)
            for (int col = 0; col < getWidth(); col++)
                if (hasFg1AlphaTile(col, row))
                    result = true;

        return result;
    }

    /**
     * Bounds-checked like hasFg1AlphaTile, which lets the neighbour checks below look past the
     * edges.
     */
    public boolean hasFg2Tile(int col, int row) {
        return col >= 0 && col < mWidth &&
                row >= 0 && row < mHeight &&
                getFg2(col, row) != null &&
                getFg2(col, row) != null;
    }

    /**
     * True when every fg2 tile has at least one orthogonal neighbour that is an fg2 tile or an fg1
     * alpha tile. With no fg2 tiles it stays true.
     */
    public boolean isFg2Attached() {
        boolean result = true;

        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {

                // check for tiles
                if (hasFg2Tile(col, row)) {
                    // Only when all four neighbours hold neither kind of tile is the result
                    // cleared; one occupied side is enough to keep it.
                    if (!hasFg2Tile(col + 1, row) && !hasFg1AlphaTile(col + 1, row))
                        if (!hasFg2Tile(col - 1, row) && !hasFg1AlphaTile(col - 1, row))
                            if (!hasFg2Tile(col, row + 1) && !hasFg1AlphaTile(col, row + 1))
                                if (!hasFg2Tile(col, row - 1) && !hasFg1AlphaTile(col, row - 1))
                                    result = false;
                }

            }
        }

        return result;
    }

    /**
     * True when at least one fg2 tile touches an fg1 alpha tile left, right, above or below. With
     * no fg2 tiles it is false.
     */
    public boolean isFg2AttachedToFg1() {
        boolean result = false;

        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                if (!hasFg2Tile(col, row))
                    continue;

                // check for alphas
                if (hasFg1AlphaTile(col + 1, row) ||
                        hasFg1AlphaTile(col - 1, row) ||
                        hasFg1AlphaTile(col, row + 1) ||
                        hasFg1AlphaTile(col, row - 1))
                    result = true;

            }
        }

        return result;
    }

    /**
     * Walks from the first fg2 tile along the placement direction. It counts fg2 cells, steps over
     * fg1 alpha cells and stops at the first cell with neither. Example: fg2 at columns 2, 3 and 5
     * of one row, with an fg1 alpha at 4: the walk counts 2 and 3, skips 4, counts 5 and stops at
     * 6, so 3 equals 3 and the result is true. With column 4 empty it stops there with 2 and
     * returns false. Needs at least one fg2 tile, since tileItem is read directly.
     */
    public boolean isFg2Consecutive() {
        boolean vertical = isFg2Vertical();
        TileDatabaseItem tileItem = getFirstFg2TileItem();

        // A single tile counts as vertical, so its walk runs down its column.
        int fi = vertical ? tileItem.getRow() : tileItem.getCol();
        int fsize = vertical ? getHeight() : getWidth();

        boolean result = false;
        int count = 0;

        for (int pos = fi; pos < fsize; pos++) {
            int col = vertical ? tileItem.getCol() :
                    pos;
            int row = vertical ? pos :
                    tileItem.getRow();

            if (hasFg2Tile(col, row)) {
                count++;
                continue;
            }
            if (hasFg1AlphaTile(col, row))
                continue;
            break;
        }

        if (count == countFg2Tiles())
            result = true;

        return result;
    }

    /**
     * Compares each fg2 tile with the previous one found in the row-major scan. Any change of row
     * clears horizontal and any change of column clears vertical, so the result is true only when
     * all tiles share one row or one column. Zero or one tile gives true.
     */
    public boolean isFg2InLine() {
        boolean result = true;
        boolean vertical = true;
        boolean horizontal = true;
        int lastRow = -1;
        int lastCol = -1;

        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                if (hasFg2Tile(col, row)) {
                    // Both markers are -1 only before the first tile, which has nothing to compare
                    // against.
                    if (lastRow != -1 || lastCol != -1) {
                        if (lastRow != row)
                            horizontal = false;

                        if (lastCol != col)
                            vertical = false;
                    }

                    lastRow = row;
                    lastCol = col;
                }

            }
        }

        if (!horizontal && !vertical)
            result = false;

        return result;
    }

    // true if any fg2 tile sits on an fg1 alpha tile
    public boolean isFg2TileOnFg1Tile() {
        for (int row = 0; row < mHeight; row++)
            for (int col = 0; col < mWidth; col++)
                if (hasFg2Tile(col, row) && hasFg1AlphaTile(col, row))
                    return true;

        return false;
    }

    /**
     * True when all fg2 tiles share one column; zero or one tile also gives true.
     */
    public boolean isFg2Vertical() {
        boolean result = true;
        int lastCol = -1;

        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                if (hasFg2Tile(col, row)) {
                    if (lastCol != -1 && lastCol != col)
                        result = false;

                    lastCol = col;
                }
            }
        }

        return result;
    }

    /**
     * Returns how many fg2 tiles were cleared; the other layers are untouched.
     */
    public int removeFg2Tiles() {
        int count = 0;

        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                if (hasFg2Tile(col, row)) {
                    count++;
                    setFg2(null, col, row);
                }
            }
        }

        return count;
    }

    /**
     * Steps from the start by (dx, dy) until it leaves the grid and returns the first cell whose
     * fg2 slot is null, or null if none. Unlike the ring search, fg1 tiles do not block a cell
     * here.
     */
    public Point searchEmptyPosition(Point position, int dx, int dy) {
        int startCol = position.x;
        int startRow = position.y;
        int stopCol = mWidth - 1;
        int stopRow = mHeight - 1;

        for (int col = startCol, row = startRow; col >= 0 && row >= 0 && col <= stopCol
                && row <= stopRow; col += dx, row += dy) {
            if (mTileFg2[col][row] == null)
                return new Point(col, row);
        }

        return null;
    }

    /**
     * Searches square rings of growing size around (col, row) and returns the free cell nearest
     * by column plus row distance, or (-1, -1) when none is found.
     */
    public Point searchEmptyPositionCircle(int col, int row) {
        float px = col;
        float py = row;
        float mindist = Float.MAX_VALUE;
        Point result = new Point(-1, -1);
        int index = 1; // ring distance from the start tile

        // Ring index k spans columns col-k..col+k-1 and rows row-k..row+k-1. For start (5,5), k=1
        // checks the 2×2 block (4,4), (5,4), (4,5), (5,5), and the side loop runs zero times. For
        // k=2 it checks the border of columns 3..6 and rows 3..6.
        do {
            int left = col - index;
            int right = col + index - 1;
            int top = row - index;
            int bottom = row + index - 1;

            for (int colNew = left; colNew <= right; colNew++) {
                // top edge
                if (top >= 0
                        && colNew >= 0
                        && colNew < Game.BOARD_COLS)
                    mindist = getTileDistance(colNew, top, px, py, mindist, result);

                // bottom edge
                if (colNew >= 0
                        && bottom < Game.BOARD_ROWS
                        && colNew < Game.BOARD_COLS)
                    mindist = getTileDistance(colNew, bottom, px, py, mindist, result);
            }

            int rowNew;
            for (rowNew = top + 1; rowNew <= bottom - 1; rowNew++) {
                // left edge
                if (rowNew >= 0
                        && left >= 0
                        && rowNew < Game.BOARD_ROWS)
                    mindist = getTileDistance(left, rowNew, px, py, mindist, result);

                // right edge
                if (rowNew >= 0
                        && rowNew < Game.BOARD_ROWS
                        && right < Game.BOARD_COLS)
                    mindist = getTileDistance(right, rowNew, px, py, mindist, result);
            }

            index++;
        } while (mindist >= Float.MAX_VALUE
                && index < 15);

        return result;
    }

    public void setBg(Tile tile, int col, int row) {
        mTileBg[col][row] = tile;
    }

    public void setFg1(Tile tile, int col, int row) {
        mTileFg1[col][row] = tile;
    }

    public void setFg2(Tile tile, int col, int row) {
        mTileFg2[col][row] = tile;
    }

    /**
     * Returns the first fg2 tile in row-major order, always marked selected, or null when the
     * layer is empty.
     */
    public TileDatabaseItem getFirstFg2TileItem() {

        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                if (!hasFg2Tile(col, row))
                    continue;

                return new TileDatabaseItem(col, row,
                        getFg2(col, row), true);
            }
        }

        return null;
    }

    /**
     * Lists every non-null fg2 cell in row-major order, giving each item the same selected flag.
     */
    public ArrayList<TileDatabaseItem> getFg2TileItems(boolean selected) {
        ArrayList<TileDatabaseItem> tiles = new ArrayList<>();

        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                Tile object = getFg2(col, row);

                if (object != null)
                    tiles.add(new TileDatabaseItem(col, row, object, selected));
            }
        }

        return tiles;
    }

    /**
     * A cell is a candidate only if it has neither an fg2 tile nor an fg1 alpha tile. Distance is
     * Manhattan, |col-px| + |row-py|. A closer cell overwrites point in place. The new minimum is
     * returned because the float argument is a copy. Strict < keeps the earlier cell on ties.
     */
    private float getTileDistance(int col, int row, float px, float py, float mindist, Point point) {
        if (!hasFg2Tile(col, row)
                && !hasFg1AlphaTile(col, row)) {
            float qx = col;
            float qy = row;
            float dist = Math.abs(qx - px) + Math.abs(qy - py);

            if (dist < mindist) {
                mindist = dist;
                point.x =
                        col;
                point.y =
                        row;
            }
        }

        return mindist;
    }
}
