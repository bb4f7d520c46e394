/*
 * Positions and picks the tiles of one board area of cols by rows cells, using its own perspective
 * camera. It keeps three render grids: background board tiles and two foreground alpha layers.
 * setDimensions and then setCamera must run before build or getPosition, because setCamera derives
 * the board's top-left world point from the dimensions. attach supplies the source layers from a
 * TileMap. build turns each non-null source tile into a pooled instance placed in world space,
 * then stores it in a render grid and adds it to a batch. The screen-picking methods cast the
 * camera's pick ray against those instances, and reset empties the grids and batches.
 */
package com.obvivio.mobile.lib;

import android.graphics.Point;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.ObjectSet;

public class GameRendererPart
{
    private static final String TAG = "GameRendererPart";

    /**
     * z of an FG2 tile stacked on an occupied FG1 cell, lifting it just above FG1, which sits at z
     * 0.
     */
    private static final float TILE_ON_TILE_DEPTH = 0.01f;
    /**
     * x and y shift of an FG2 tile stacked on FG1, so the lower tile stays partly visible.
     */
    private static final float TILE_ON_TILE_DELTA = 0.1f;

    private final PerspectiveCamera mCamera;

    private final GameRenderer.BoardTileBatch mBoardBatch;
    private final GameRenderer.AlphaTileBatch mAlphaBatch;

    /**
     * Supplies the instances that build places, one per non-null source tile.
     */
    private TilePool mTilePool;

    /**
     * World-space top-left of the board on the z = 0 plane, set by setCamera; columns advance in
     * +x and rows in -y from here.
     */
    private Vector3 mStartCoords;

    private final int mRows;
    private final int mCols;

    /**
     * Render grids indexed [col][row], filled by build and nulled by reset; picking reads these,
     * not the source layers.
     */
    private TileBoard[][] mRenderBg;
    private TileAlpha[][] mRenderFg1;
    private TileAlpha[][] mRenderFg2;

    /**
     * Source layers taken from the TileMap in attach; a null entry means the cell is empty on that
     * layer.
     */
    private Tile[][] mBg;
    private Tile[][] mFg1;
    private Tile[][] mFg2;

    private boolean mHorizontal;
    private Rectangle mDimensions;
    private float mHeight;
    private float mWidth;

    private TileMap mTileMap;

    public GameRendererPart(TilePool tilePool, int cols, int rows, GameRenderer.BoardTileBatch boardBatch, GameRenderer.AlphaTileBatch alphaBatch)
    {
        mTilePool = tilePool;

        mCamera = new PerspectiveCamera();

        mCols = cols;
        mRows = rows;

        mBoardBatch = boardBatch;
        mAlphaBatch = alphaBatch;

        // Allocated as [cols][rows], so every access in this class puts the column first.
        mRenderBg = new TileBoard[cols][rows];
        mRenderFg1 = new TileAlpha[cols][rows];
        mRenderFg2 = new TileAlpha[cols][rows];
    }

    /** @param tiles BG, FG1 or FG2
     * @return Returns a Point(col, row) from possibly foreground or background.
     */
    private Point getFgPosition(Tile[][] tiles, float screenX, float screenY)
    {
        // This vector only serves as scratch: each tile's translation overwrites it before the
        // bounds test.
        Vector3 point = getWorldCoordinates(screenX, screenY);

        Ray ray = mCamera.getPickRay(screenX, screenY);

        for(int row = 0; row < mRows; ++row)
        {
            for(int col = 0; col < mCols; ++col)
            {
                Tile tile = tiles[col][row];

                if(tile == null)
                    continue;

                // The tile's translation plus TileBoard's center gives the box center, and every
                // layer is tested with TileBoard's dimensions.
                tile.transform.getTranslation(point).add(TileBoard.getCenter());

                // The scan goes row by row, so where boxes overlap, the lowest row and then the
                // lowest column wins, not the tile nearest the camera.
                if(Intersector.intersectRayBoundsFast(ray, point, TileBoard.getDimensions()))
                    return new Point(col, row);
            }
        }

        return null;
    }

    /** Projects the origin (x, y) of the dimensions onto the z = 0 plane.
     * @return The world coordinates of that point.
     */
    private Vector3 getWorldCoordinatesOfDimensions()
    {
        // Needs setDimensions first and an updated camera, since the pick ray comes from the
        // camera's current matrices.
        return getWorldCoordinates(mDimensions.getX(), mDimensions.getY());
    }

    /**
     * Keeps references to the map's arrays instead of copies; build reads them, so attach must
     * come before build.
     */
    public void attach(TileMap tileMap)
    {
        mTileMap = tileMap;

        mBg = mTileMap.getBgTiles();
        mFg1 = mTileMap.getFg1Tiles();
        mFg2 = mTileMap.getFg2Tiles();

    }

    /**
     * Needs attach and setCamera first; reset is what empties the grids and batches before a
     * rebuild.
     */
    public void build()
    {
        // Loop over all the rows and cols
        for(int row = 0; row < mRows; ++row)
        {
            for(int col = 0; col < mCols; ++col)
            {
                // Set background.
                float tileSize = TileBoard.getSize();
                // Cell center: start (-3, 4), size 1, col 2, row 1 gives x = -3 + 2 + 0.5 = -0.5
                // and y = 4 - 1 - 0.5 = 2.5.
                float x = mStartCoords.x + (col * tileSize) + (tileSize / 2);
                float y = mStartCoords.y - (row * tileSize) - (tileSize / 2);
                // Half the summed depths below z 0, so the board lies under the alpha layers drawn
                // at z 0.
                float z = -(TileBoard.getDepth() + TileAlpha.getDepth()) / 2; // Put under the rest.

                build(mBoardBatch, mBg, mRenderBg, col, row, x, y, z);

                // Alpha positions use TileAlpha's size, so they line up with board cells only when
                // both sizes match.
                tileSize = TileAlpha.getSize();
                x = mStartCoords.x + (col * tileSize) + (tileSize / 2);
                y = mStartCoords.y - (row * tileSize) - (tileSize / 2);

                build(mAlphaBatch, mFg1, mRenderFg1, col, row, x, y, 0.f);

                // Checks the source FG1 layer: an occupied cell gets FG2 shifted by 0.1 and raised
                // to 0.01, while an empty one puts FG2 exactly where FG1 would be.
                if (mFg1[col][row] != null)
                {
                    x += TILE_ON_TILE_DELTA;
                    y += TILE_ON_TILE_DELTA;
                    z = TILE_ON_TILE_DEPTH;
                }
                else z = 0.f;

                build(mAlphaBatch, mFg2, mRenderFg2, col, row, x, y, z);
            }
        }
    }

    public boolean contains(float screenX, float screenY)
    {
        // Tests only background render tiles, so a point over a cell without a board tile counts
        // as outside.
        Point point = getBgPosition(screenX, screenY);

        return point != null;
    }

    /**
     * Drops only the source references; the render grids and batches keep their instances until
     * reset.
     */
    public void destroy()
    {
        mBg = null;
        mFg1 = null;
        mFg2 = null;
    }

    public GameRenderer.AlphaTileBatch getAlphaBatch()
    {
        return mAlphaBatch;
    }

    /** @return Returns a Point(col, row) of the tile */
    public Point getBgPosition(float screenX, float screenY)
    {
        Vector3 point = getWorldCoordinates(screenX, screenY);

        Ray ray = mCamera.getPickRay(screenX, screenY);

        for(int row = 0; row < mRows; ++row)
        {
            for(int col = 0; col < mCols; ++col)
            {
                Tile tile = mRenderBg[col][row];

                if(tile == null)
                    continue;

                tile.transform.getTranslation(point).add(TileBoard.getCenter());

                if(Intersector.intersectRayBoundsFast(ray, point, TileBoard.getDimensions()))
                    return new Point(col, row);
            }
        }

        return null;
    }

    public PerspectiveCamera getCamera()
    {
        return mCamera;
    }

    public Rectangle getDimensions()
    {
        return mDimensions;
    }

    /** @return Returns a Point(col, row), otherwise null. */
    public Point getFg1Position(float screenX, float screenY)
    {
        return getFgPosition(mRenderFg1, screenX, screenY);
    }

    /** @return Returns TileAlpha FG2 at the position, otherwise null. */
    public TileAlpha getFg2(int col, int row)
    {
        // Indexes directly, so col must be in [0, cols) and row in [0, rows).
        return mRenderFg2[col][row];
    }

    /** @return Returns a Point(col, row), otherwise null. */
    public Point getFg2Position(float screenX, float screenY)
    {
        return getFgPosition(mRenderFg2, screenX, screenY);
    }

    public float getHeight()
    {
        return mHeight;
    }

    /**
     * Uses the same cell-center formula as build for background tiles, without z.
     */
    public Vector2 getPosition(int col, int row)
    {
        float tileSize = TileBoard.getSize();
        Vector2 pos = new Vector2();

        pos.x = mStartCoords.x + (col * tileSize) + (tileSize / 2);
        pos.y = mStartCoords.y - (row * tileSize) - (tileSize / 2);

        return pos;
    }

    public Point getScreenCoordinates(Vector3 worldCoords)
    {
        // libGDX project writes into the vector it is given and measures y from the screen's
        // bottom edge; the int casts truncate fractions.
        Vector3 v = mCamera.project(worldCoords);

        return new Point((int)v.x, (int)v.y);
    }

    public TileMap getTileMap()
    {
        return mTileMap;
    }

    /**
     * Visible world height at z = 0 for the camera's distance: 2 * tan(fov / 2) * z, e.g. fov 67
     * and z 10 give about 2 * 0.662 * 10 = 13.24.
     */
    public float getViewportHeight()
    {
        float angle = mCamera.fieldOfView * 0.5f; // divide by 2 to make a triangle
        angle = angle * MathUtils.degreesToRadians;

        angle = (float) Math.tan(angle);
        angle *= mCamera.position.z;

        if(mHorizontal && mCamera.viewportHeight > mCamera.viewportHeight)
        {
            float ratio = mCamera.viewportHeight / mCamera.viewportWidth;
            angle /= ratio;
        }

        return angle * 2.f; // Un-divide by 2
    }

    public float getViewportWidth()
    {
        float vpHeight = getViewportHeight();

        // Scales the height by the viewport aspect, e.g. 1080 by 1920 gives width = height *
        // 0.5625.
        return vpHeight * mCamera.viewportWidth / mCamera.viewportHeight;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public Vector3 getWorldCoordinates(float screenX, float screenY)
    {
        Plane calculatePlane = new Plane();
        // Normal (0, 0, 1) at distance 0 is the z = 0 plane that the tiles lie on.
        calculatePlane.set(0, 0, 1, 0);

        Ray ray = mCamera.getPickRay(screenX, screenY);
        Vector3 point = new Vector3();

        // The return value is ignored; if the ray misses the plane, point stays (0, 0, 0).
        Intersector.intersectRayPlane(ray, calculatePlane, point);

        return point;
    }

    public void reset()
    {
        for(int row = 0; row < mRows; ++row)
        {
            for(int col = 0; col < mCols; ++col)
            {
                mRenderBg[col][row] = null;
                mRenderFg1[col][row] = null;
                mRenderFg2[col][row] = null;
            }
        }

        // The null checks allow reset with no batches; the grids are always cleared first.
        if(mBoardBatch != null) mBoardBatch.clear();
        if(mAlphaBatch != null) mAlphaBatch.clear();
    }

    /**
     * Sets the camera distance so that expect3D world units fit the view at z = 0, then derives
     * the start point and the visible size; returns that distance.
     */
    public float setCamera(boolean horizontal, int width, int height, float expect3D)
    {
        mHorizontal = horizontal;

        // Dividing by 2, because we need a triangle.
        float halfTarget = expect3D * 0.5f;

        // Figure out the necessary depth.
        float depth = !horizontal || height <= width ? halfTarget : halfTarget * ((float)height / (float)width);

        float angle = mCamera.fieldOfView * 0.5f; // Divide by two to get a right triangle.
        angle *= MathUtils.degreesToRadians;

        // Use the depth to figure out how far the camera will be.
        depth /= (float) Math.tan(angle);

        mCamera.viewportWidth = width;
        mCamera.viewportHeight = height;

        mCamera.position.set(0, 0, depth);
        mCamera.lookAt(0, 0, 0);
        // Must run before the calls below, since pick rays and projection use the updated
        // matrices.
        mCamera.update();

        mStartCoords = getWorldCoordinatesOfDimensions();

        mHeight = getViewportHeight();
        mWidth  = getViewportWidth();

        return depth;
    }

    public void setDimensions(Rectangle dim)
    {
        mDimensions = dim;
    }

    /**
     * Copies one cell from a source layer: a pooled instance is positioned, updated, recorded in
     * the render grid and added to the batch, while a null tile leaves the cell untouched.
     */
    private void build(ObjectSet batch, Tile[][] tiles, Tile[][] renderTiles, int col, int row, float x, float y, float z)
    {
        Tile tile = tiles[col][row];

        if (tile != null)
        {
            Tile instance = mTilePool.get(tile);

            instance.position.set(x, y, z);

            instance.update();

            renderTiles[col][row] = instance;

            batch.add(instance);
        }
    }
}
