/*
 * Builds the flat, two-sided board tile from a front and a back sprite. create sizes both sprites
 * to a 1 by 1 square centred on the origin and converts their sprite vertices into 8 mesh vertices
 * of 8 floats each, which the indices array draws as two triangles per side. The bounding box,
 * centre, dimensions and depth are computed from the first tile created and shared by all board
 * tiles.
 */
package com.obvivio.mobile.lib;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

public class TileBoard extends Tile {
    
    private final static String TAG = TileBoard.class.getSimpleName();

    public static final short [] indices = { 0, 1, 2, 2, 3, 0,      // front
                                             4, 5, 6, 6, 7, 4 };    // back
    
    private static boolean mInitialized = false;
    private static Vector3 mCenter = new Vector3();
    private static Vector3 mDimensions = new Vector3();
    private static float mScale;
    private static float mSize;
    private static float mDepth;
    private static BoundingBox mBoundingBox;
    private static int NUM_VERTICES = 8;
    private static int NUM_INDICES = 12;
    
    private Sprite mFront;
    private Sprite mBack; // reverse

    /**
     * Creates a Tile from character on the Tiles Atlas
     * @param c The character the Tile represents
     */
    public TileBoard(char c) {
        super(c, false, false);
    }
    
    /**
     * Sprite vertex arrays hold 5 floats per corner (x, y, colour, u, v), in the order
     * bottom-left, top-left, top-right, bottom-right; colour is dropped and z is 0. The front
     * takes top-left, bottom-left, bottom-right, top-right, counter-clockwise seen from +z, while
     * the back keeps sprite order, counter-clockwise seen from -z, so each face winds toward its
     * own normal.
     */
    private static float [] convert(float [] front, final float [] back) {
        return new float [] {
                // front: position, normal, texture coordinates
                front[5],   front[6],   0.0f,   0.0f, 0.0f, 1.0f,    front[8],   front[9],
                front[0],   front[1],   0.0f,   0.0f, 0.0f, 1.0f,    front[3],   front[4],
                front[15],  front[16],  0.0f,   0.0f, 0.0f, 1.0f,    front[18],  front[19],
                front[10],  front[11],  0.0f,   0.0f, 0.0f, 1.0f,    front[13],  front[14],
                // back: position, normal, texture coordinates
                back[0],    back[1],    0.0f,   0.0f, 0.0f, -1.0f,   back[3],    back[4],
                back[5],    back[6],    0.0f,   0.0f, 0.0f, -1.0f,   back[8],    back[9],
                back[10],   back[11],   0.0f,   0.0f, 0.0f, -1.0f,   back[13],   back[14],
                back[15],   back[16],   0.0f,   0.0f, 0.0f, -1.0f,   back[18],   back[19]
        };
    }
    
    public static BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    public static Vector3 getCenter() {
        return mCenter;
    }

    public static float getDepth() {
        return mDepth;
    }

    public static Vector3 getDimensions() {
        return mDimensions;
    }

    public static int getNumIndices() {
        return NUM_INDICES;
    }

    public static int getNumVertices() {
        return NUM_VERTICES;
    }

    public static float getScale() {
        return mScale;
    }
    
    public static float getSize() {
        return mSize;
    }

    /**
     * Returns the vertex array itself, as last built by create.
     */
    public float [] getMesh() {
        return vertices;
    }

    private static Integer hash(char c) {
        return Tile.hash(c, false, false);
    }
    
    private void scale() {
        mFront.setSize(mScale, mScale);
        mBack.setSize(mScale, mScale);
        // Offsetting by half the size centres the square: with mScale 1 the corners run from -0.5
        // to 0.5.
        mFront.setPosition(-mFront.getWidth() * 0.5f, -mFront.getHeight() * 0.5f);
        mBack.setPosition(-mBack.getWidth() * 0.5f, -mBack.getHeight() * 0.5f);
        vertices = convert(mFront.getVertices(), mBack.getVertices());
    }

    public TileBoard create(Sprite front, Sprite back) {

        mFront = front;
        mBack = back;
        
        mSize = 1.0f;
        mScale = 1.0f;
        
        scale();
        
        // Only the first tile's geometry is measured; later board tiles reuse the stored box.
        if (!mInitialized) {
            mBoundingBox = calculateBoundingBox();
            mBoundingBox.getCenter(mCenter);
            mBoundingBox.getDimensions(mDimensions);
            mDepth = mBoundingBox.getDepth();
            mInitialized = true;
        }

        return this;
    }
    
    @Override
    public Integer hash() {
        return hash(mChar);
    }
}
