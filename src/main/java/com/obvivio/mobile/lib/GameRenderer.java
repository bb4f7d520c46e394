/*
 * Draws a two-camera 3D word-tile game view with libGDX and turns touch gestures into tile moves,
 * blank-letter picks, panning and zooming. Board, rack and blank-letter picker each get a
 * GameRendererPart that fills mesh batches; render() draws the board with the board camera, then
 * the rack, the dragged tile, animated tiles and the picker with the rack camera. Rendering is not
 * continuous, so every state change must call requestRendering, usually through invalidate(). The
 * Mode field is the gesture state machine: touchDown starts a move or ends a blank pick, pan and
 * panStop drag and drop, pinch zooms. Game results come back as TileAnimation lists, which
 * animate() plays frame by frame before postAnimation rebuilds the view.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.graphics.Point;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class GameRenderer extends ApplicationAdapter implements GestureDetector.GestureListener {

    public static final int PERFORMANCE_LOW = 0;
    public static final int PERFORMANCE_HIGH = 1;

    private static final String TAG = "GameRenderer";
    private static final float ANIMATION_SPEED = 5;
    private static final float RACK_BOTTOM_MARGIN = 1.05f;
    private static final float RACK_BG_HEIGHT_MARGIN = 1.1f;
    private static final float BOARD_VIEWPORT_DIM = 15.0f;
    private static final float PAN_FACTOR = 0.01f;
    private static final float PINCH_ZOOM_FACTOR = 15.0f;
    private static final float MIN_ZOOM_HYSTERESIS = 0.2f;
    /**
     * Compared with TimeUtils.nanoTime differences, so two taps count as a double tap only within
     * 400 ms.
     */
    private static final float DOUBLE_TAP_DELTA = 400000000L;
    /**
     * Offsets of the dragged tile from the finger, in tile sizes: with a tile size of 1 it is
     * drawn 0.05 left of and 0.4 above the touch point, so the finger does not hide it.
     */
    private static final float MOVE_TILE_DIFF_X = 0.05f;
    private static final float MOVE_TILE_DIFF_Y = 0.40f;
    /**
     * The blank-letter picker is a 6 by 6 grid, so it offers at most 36 letters.
     */
    private static final int BLANK_BOX_WIDTH = 6;
    private static final int BLANK_BOX_HEIGHT = 6;

    private final Context mContext;
    private final GameFragment mGameFragment;

    private GameRendererPart mBoardPart;
    private GameRendererPart mRackPart;
    private GameRendererPart mBlankPart;

    private BoardTileBatch mBoardBatch;
    private BoardTileBatch mRackBatch;

    private AlphaTileBatch mAlphaBoardBatch;
    private AlphaTileBatch mAlphaRackBatch;
    private AlphaTileBatch mAlphaMoveBatch;
    private AlphaTileBatch mAlphaAnimationBatch;
    private AlphaTileBatch mAlphaBlankBatch;

    private TilePool mTilePool;

    private ModelBatch mModelBatch;

    /**
     * Tile being dragged, its source cell and source part; all three are set together in startMove
     * and read by stopMove, prepareHide and the drop animation.
     */
    private TileAlpha mMoveTile;
    private Point mMoveTilePosition;
    private GameRendererPart mMoveViewPart;

    private ArrayList<TileAnimation> mTileAnimArray;
    private boolean mAnimation;

    /**
     * Drop target of a blank tile whose letter pick must wait until the drop animation ends;
     * postAnimation reads it.
     */
    private GameRendererPart mAnimationPart;
    private Point mAnimationPos;

    private Game mGame;
    private int mHeight, mWidth;

    private ShapeRenderer mRackBgShape;
    private Rectangle mRackBgRect;
    private Color mRackBgColor;
    private long mTapTime;
    private int mTapCount;

    /**
     * Board camera z limits: mMinZoom is the farthest camera distance (whole board visible) and
     * mMaxZoom, half of it, is the closest.
     */
    private float mMinZoom;
    private float mMaxZoom;
    private Vector3 mDefaultZoom;

    private boolean mFirstInitialization;

    /**
     * Gesture state: NONE is idle, MOVE drags a tile, BLANK waits for a letter pick, PAN and ZOOM
     * last until their gesture stops, DISABLED ignores input.
     */
    public enum Mode {
        PAN,
        ZOOM,
        BLANK,
        MOVE,
        NONE,
        DISABLED
    }

    /**
     * Pinch distance change already applied in the current pinch; touchDown resets it to 0 so each
     * pinch starts from a fresh baseline.
     */
    private float mPreviousZoom;
    private Vector3 mTempVector = new Vector3();
    private Mode mMode;

    public GameRenderer(Context context, GameFragment fragment) {
        super();
        mContext = context;
        mGameFragment = fragment;
        mFirstInitialization = false;
    }

    /**
     * Matches by reference, so only the exact TileMap instances attached to the rack or board are
     * found; any other map gives null.
     */
    protected GameRendererPart getPartForMap(TileMap map) {
        if (mRackPart.getTileMap() == map) {
            return mRackPart;
        } else if (mBoardPart.getTileMap() == map) {
            return mBoardPart;
        }
        return null;
    }

    private Color convertArgbToLibGdxColor(int argb) {
        Color c = new Color();
        Color.argb8888ToColor(c, argb);
        return c;
    }

    /**
     * Needs mTilePool to exist, since every textured material takes the first texture of a pool
     * atlas. Each AlphaTileBatch gets fixed mesh capacity from the tile count it is expected to
     * hold: the board limit from resources, one per rack column, one dragged tile, 15 animated
     * tiles and the 36 picker cells.
     */
    private void createTileBatches() {
        Color tileColor = convertArgbToLibGdxColor(mContext.getResources().getColor(R.color.tile_color));
        Color tileHighlightColor = convertArgbToLibGdxColor(mContext.getResources().getColor(R.color.tile_hilight_color));

        Material boardMaterial = new Material(
                TextureAttribute.createDiffuse(
                        mTilePool.getBoardTextureAtlas().getTextures().first()));
        Material alphaFrontMaterial = new Material(
                TextureAttribute.createDiffuse(
                        mTilePool.getAlphaFrontTextureAtlas().getTextures().first()));
        // Dragged and animated tiles use blending at 0.8 opacity so the board stays visible under
        // them.
        Material alphaMoveMaterial = new Material(
                TextureAttribute.createDiffuse(
                        mTilePool.getAlphaFrontTextureAtlas().getTextures().first()),
                new BlendingAttribute(true, 0.8f));
        Material alphaHighlightMaterial = new Material(
                ColorAttribute.createDiffuse(tileHighlightColor));
        Material alphaBaseMaterial = new Material(
                ColorAttribute.createDiffuse(tileColor));

        mBoardBatch = new BoardTileBatch(boardMaterial);

        mRackBatch = new BoardTileBatch(boardMaterial);

        int maxAlphaTiles = mContext.getResources().getInteger(R.integer.board_max_alpha_count);
        int vertexCount = maxAlphaTiles * TileAlpha.getNumVertices();
        int indicesCount = maxAlphaTiles * TileAlpha.getNumIndices();

        // Board and rack share one textured base material but get separate batches, since each
        // batch owns its own mesh.
        mAlphaBoardBatch = new AlphaTileBatch(alphaFrontMaterial, alphaHighlightMaterial, alphaBaseMaterial, vertexCount, indicesCount);

        // rack
        vertexCount = Game.RACK_COLS * TileAlpha.getNumVertices();
        indicesCount = Game.RACK_COLS * TileAlpha.getNumIndices();
        mAlphaRackBatch = new AlphaTileBatch(alphaFrontMaterial, alphaHighlightMaterial, alphaBaseMaterial, vertexCount, indicesCount);

        // move tile
        vertexCount = TileAlpha.getNumVertices();
        indicesCount = TileAlpha.getNumIndices();
        mAlphaMoveBatch = new AlphaTileBatch(alphaMoveMaterial, alphaHighlightMaterial, alphaBaseMaterial, vertexCount, indicesCount);

        // animation
        vertexCount = TileAlpha.getNumVertices() * 15;
        indicesCount = TileAlpha.getNumIndices() * 15;
        mAlphaAnimationBatch = new AlphaTileBatch(alphaMoveMaterial, alphaHighlightMaterial, alphaBaseMaterial, vertexCount, indicesCount);

        // blank
        vertexCount = TileAlpha.getNumVertices() * BLANK_BOX_WIDTH * BLANK_BOX_HEIGHT;
        indicesCount = TileAlpha.getNumIndices() * BLANK_BOX_WIDTH * BLANK_BOX_HEIGHT;
        mAlphaBlankBatch = new AlphaTileBatch(alphaFrontMaterial, alphaHighlightMaterial, alphaBaseMaterial, vertexCount, indicesCount);
    }

    @Override
    public void create() {
        mTilePool = new TilePool();

        mModelBatch = new ModelBatch();

        mRackBgShape = new ShapeRenderer();

        mTapTime = 0;
        mTapCount = 0;
        mAnimation = false;

        mRackBgColor = convertArgbToLibGdxColor(mContext.getResources().getColor(R.color.rack_bg_color));

        setMode(Mode.NONE);

        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new GestureDetector(this));
        Gdx.input.setInputProcessor(multiplexer);

        createTileBatches();

        mBoardPart = new GameRendererPart(mTilePool,
                Game.BOARD_COLS, Game.BOARD_ROWS, mBoardBatch, mAlphaBoardBatch);
        mRackPart = new GameRendererPart(mTilePool,
                Game.RACK_COLS, Game.RACK_ROWS, mRackBatch, mAlphaRackBatch);
        mBlankPart = new GameRendererPart(mTilePool,
                BLANK_BOX_WIDTH, BLANK_BOX_HEIGHT, null, mAlphaBlankBatch);
        mBlankPart.attach(getBlankTileMap());

        Environment environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1.0f));
        environment.add(new DirectionalLight().set(0.4f, 0.4f, 0.4f, 1f, -1f, -1f));

        mAlphaMoveBatch.setEnvironment(environment);
        mAlphaAnimationBatch.setEnvironment(environment);
        mAlphaRackBatch.setEnvironment(environment);
        mAlphaBlankBatch.setEnvironment(environment);
        mAlphaBoardBatch.setEnvironment(environment);

        mBoardBatch.setEnvironment(environment);

        // From here on frames are drawn only on requestRendering, which is why state changes and
        // animate() ask for the next frame.
        Gdx.graphics.setContinuousRendering(false);
        enable();
        // Makes the first resize report rendererLoaded to the fragment instead of just
        // invalidating.
        mFirstInitialization = true;
    }

    public void disable() {
        setMode(Mode.DISABLED);
        Gdx.graphics.requestRendering();
    }

    @Override
    public void dispose() {
        // Parts are destroyed before the batches they fill, and the tile pool last.
        mModelBatch.dispose();
        mRackBgShape.dispose();
        mRackPart.destroy();
        mBoardPart.destroy();
        mBlankPart.destroy();
        mBoardBatch.dispose();
        mRackBatch.dispose();
        mAlphaBoardBatch.dispose();
        mAlphaRackBatch.dispose();
        mAlphaMoveBatch.dispose();
        mAlphaAnimationBatch.dispose();
        mAlphaBlankBatch.dispose();

        mTilePool.destroy();
    }

    public void enable() {
        setMode(Mode.NONE);
        Gdx.graphics.requestRendering();
    }

    /**
     * Attaches the game's maps and restores the board camera from the zoom stored in the game.
     * mDefaultZoom is only set by resize, so a game initialized before the first resize keeps a
     * null zoom and the camera is left where it is.
     */
    public void initialize(Game game) {
        mGame = game;

        mBoardPart.attach(mGame.getBoardTiles());
        mRackPart.attach(mGame.getRackTiles());

        PerspectiveCamera boardCamera = mBoardPart.getCamera();
        if (mGame.getZoom() == null && mDefaultZoom != null) {
            // Games without a stored zoom start from the default zoom
            mGame.setZoom(mDefaultZoom.cpy());
        }
        if (mGame.getZoom() != null) {
            boardCamera.position.set(mGame.getZoom());
            boardCamera.update();
            invalidate();
        }
    }

    private Mode getMode() {
        return mMode;
    }

    private void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * While an animation runs the rebuild is skipped, since postAnimation calls update itself once
     * the last tile lands; a frame is requested in both cases.
     */
    public void invalidate() {
        if (!mAnimation) {
            postUpdate();
        }
        Gdx.graphics.requestRendering();
    }

    /**
     * Set of alpha tiles that rebuilds its meshes from every member's own geometry and transform
     * each time ModelBatch asks for renderables. Mesh L gets three parts (front faces of all
     * tiles, L geometry of plain tiles, L geometry of highlighted tiles) and mesh H two (plain and
     * highlighted), so highlighting only changes which material a tile's geometry is drawn with.
     * Adding or removing a tile takes effect on the next frame.
     */
    protected static class AlphaTileBatch extends ObjectSet<TileAlpha> implements RenderableProvider, Disposable {
        MeshBuilder mMeshBuilder;
        Mesh mMeshL;
        Mesh mMeshH;
        Renderable mFrontRenderable;
        Renderable mBaseLRenderable;
        Renderable mBaseHRenderable;
        Renderable mHighlightLRenderable;
        Renderable mHighlightHRenderable;

        AlphaTileBatch(Material frontMaterial, Material highlightMaterial, Material baseMaterial, int vertexCount, int indexCount) {
            super();
            mMeshL = new Mesh(false, vertexCount, indexCount,
                    VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0));
            mMeshH = new Mesh(false, vertexCount, indexCount,
                    VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0));
            mMeshBuilder = new MeshBuilder();
            mFrontRenderable = new Renderable();
            mFrontRenderable.material = frontMaterial;
            mBaseLRenderable = new Renderable();
            mBaseLRenderable.material = baseMaterial;
            mBaseHRenderable = new Renderable();
            mBaseHRenderable.material = baseMaterial;
            mHighlightLRenderable = new Renderable();
            mHighlightLRenderable.material = highlightMaterial;
            mHighlightHRenderable = new Renderable();
            mHighlightHRenderable.material = highlightMaterial;
        }

        @Override
        public void dispose() {
            mMeshL.dispose();
            mMeshH.dispose();
        }

        @Override
        public void getRenderables(Array<Renderable> array, Pool<Renderable> pool) {
            // Mesh L must be finished with end before a new begin for mesh H, as MeshBuilder
            // builds one mesh at a time.
            mMeshBuilder.begin(mMeshL.getVertexAttributes());
            mMeshBuilder.part("alpha_front", GL20.GL_TRIANGLES, mFrontRenderable.meshPart);

            for (TileAlpha tile: this) {
                mMeshBuilder.setVertexTransform(tile.transform);
                mMeshBuilder.addMesh(tile.mMeshFront);
            }

            mMeshBuilder.part("alpha_L", GL20.GL_TRIANGLES, mBaseLRenderable.meshPart);

            for (TileAlpha tile: this) {
                if (!tile.isHighlighted()) {
                    mMeshBuilder.setVertexTransform(tile.transform);
                    mMeshBuilder.addMesh(tile.mMeshL);
                }
            }

            mMeshBuilder.part("alpha_highlight_L", GL20.GL_TRIANGLES, mHighlightLRenderable.meshPart);

            for (TileAlpha tile: this) {
                if (tile.isHighlighted()) {
                    mMeshBuilder.setVertexTransform(tile.transform);
                    mMeshBuilder.addMesh(tile.mMeshL);
                }
            }

            mMeshBuilder.end(mMeshL);

            array.add(mFrontRenderable);
            array.add(mBaseLRenderable);
            array.add(mHighlightLRenderable);

            mMeshBuilder.begin(mMeshH.getVertexAttributes());
            mMeshBuilder.part("alphaH", GL20.GL_TRIANGLES, mBaseHRenderable.meshPart);

            for (TileAlpha tile: this) {
                if (!tile.isHighlighted()) {
                    mMeshBuilder.setVertexTransform(tile.transform);
                    mMeshBuilder.addMesh(tile.mMeshH);
                }
            }

            mMeshBuilder.part("alpha_highlight_H", GL20.GL_TRIANGLES, mHighlightHRenderable.meshPart);

            for (TileAlpha tile: this) {
                if (tile.isHighlighted()) {
                    mMeshBuilder.setVertexTransform(tile.transform);
                    mMeshBuilder.addMesh(tile.mMeshH);
                }
            }

            mMeshBuilder.end(mMeshH);

            array.add(mBaseHRenderable);
            array.add(mHighlightHRenderable);
        }

        public void setEnvironment(Environment ev) {
            mFrontRenderable.environment = ev;
            mHighlightLRenderable.environment = ev;
            mHighlightHRenderable.environment = ev;
            mBaseLRenderable.environment = ev;
            mBaseHRenderable.environment = ev;
        }
    }

    /**
     * Holds the board or rack background tiles; capacity is fixed at 232 tiles whatever the part
     * size, and the mesh is rebuilt on every getRenderables call.
     */
    protected static class BoardTileBatch extends ObjectSet<TileBoard> implements RenderableProvider, Disposable {

        private static final int TILES_COUNT = 232;
        MeshBuilder mMeshBuilder;
        Mesh mMesh;
        Renderable mRenderable;

        BoardTileBatch(Material material) {
            super();

            int vertexCount = TileBoard.getNumVertices() * TILES_COUNT;
            int indexCount = TileBoard.getNumIndices() * TILES_COUNT;

            mMesh = new Mesh(false, vertexCount, indexCount,
                    VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0));
            mMeshBuilder = new MeshBuilder();
            mRenderable = new Renderable();
            mRenderable.material = material;
        }

        @Override
        public void dispose() {
            mMesh.dispose();
        }

        @Override
        public void getRenderables(Array<Renderable> array, Pool<Renderable> pool) {
            mMeshBuilder.begin(mMesh.getVertexAttributes());
            mMeshBuilder.part("board_tiles", GL20.GL_TRIANGLES, mRenderable.meshPart);

            for (TileBoard tile: this) {
                // Tiles holding Tile.BG get no geometry in the board mesh.
                if (tile.get() != Tile.BG) {
                    mMeshBuilder.setVertexTransform(tile.transform);
                    mMeshBuilder.addMesh(tile.getMesh(), TileBoard.indices);
                }
            }

            mMeshBuilder.end(mMesh);

            array.add(mRenderable);
        }

        public void setEnvironment(Environment ev) {
            mRenderable.environment = ev;
        }
    }

    /**
     * True in PAN, ZOOM, BLANK, MOVE or DISABLED, but false while a tile animation runs even in
     * those modes.
     */
    public boolean busy() {
        // busy while in a special mode, unless an animation is running
        return (getMode() != Mode.NONE) && (!mAnimation);
    }

    /**
     * Picks up a tile only when the touch hits a part, a foreground-2 cell and a tile in that
     * cell; otherwise nothing changes. The game is told first, then the tile moves from its part's
     * alpha batch into the move batch so it is drawn once, semi-transparent, under the rack
     * camera.
     */
    private void startMove(int x, int y) {

        float fx = x;
        float fy = y;
        GameRendererPart viewPart = getGamePart(fx, fy);
        if (viewPart == null) {
            return;
        }

        Point position = viewPart.getFg2Position(fx, fy);
        if (position == null) {
            return;
        }

        if (viewPart.getFg2(position.x, position.y) == null) {
            return;
        }
        mGame.startMove(viewPart.getTileMap(), position.x, position.y);
        setMode(Mode.MOVE);
        mMoveTilePosition = position;
        mMoveViewPart = viewPart;
        mMoveTile = viewPart.getFg2(position.x, position.y);
        mAlphaMoveBatch.add(mMoveTile);
        mMoveViewPart.getAlphaBatch().remove(mMoveTile);

        drawMoveTile(x, y);
    }

    /**
     * Rack-camera world coordinates are used for any source part because the move batch is
     * rendered in the rack camera pass.
     */
    private void drawMoveTile(int x, int y) {
        mTempVector = mRackPart.getWorldCoordinates(x, y);
        mMoveTile.position.x = mTempVector.x - TileAlpha.getSize() * MOVE_TILE_DIFF_X;
        mMoveTile.position.y = mTempVector.y + TileAlpha.getSize() * MOVE_TILE_DIFF_Y;
        mMoveTile.update();
    }

    /**
     * Puts the dragged tile back by asking the game to move it to the given map and cell, normally
     * its source cell.
     */
    private void abortMove(GameRendererPart part, int x, int y) {
        mGame.move(part.getTileMap(), x, y);
    }

    private void calcWordScore() {
        // render and gesture callbacks run on the libGDX thread, so the fragment is called on the
        // UI thread.
        mGameFragment.runOnUiThread(new Runnable() {
            public void run() {
                mGameFragment.calcWordScore();
            }
        });
    }

    /**
     * Drops the tile where the tile is drawn, not where the finger is. If that point is outside
     * both parts or has no background cell, the tile goes back to its source cell.
     */
    private void stopMove() {
        setMode(Mode.NONE);

        Point tilePos = mRackPart.getScreenCoordinates(mMoveTile.position.cpy());
        // Flips y so the point is in the same y-down space as the touch coordinates that startMove
        // passes to getGamePart.
        tilePos.y = mHeight - tilePos.y;

        mAlphaMoveBatch.clear();
        GameRendererPart viewPart = getGamePart(tilePos.x, tilePos.y);

        if (viewPart == null) {
            abortMove(mMoveViewPart, mMoveTilePosition.x, mMoveTilePosition.y);
            invalidate();
            return;
        }

        Point position = viewPart.getBgPosition(tilePos.x, tilePos.y);
        if (position == null) {
            abortMove(mMoveViewPart, mMoveTilePosition.x, mMoveTilePosition.y);
            invalidate();
            return;
        }

        // A non-null list means the game wants tiles animated; the dragged tile's own flight is
        // added to it, otherwise the view is refreshed at once.
        ArrayList<TileAnimation> tileActions =
                mGame.stopMove(viewPart.getTileMap(), position.x, position.y);

        if (tileActions != null) {
            stopMoveTileAnimation(viewPart, position, tileActions);
        }
        else {
            calcWordScore();
            invalidate();
            updateButtons();
        }

        // A dropped blank needs a letter. During an animation the target is saved for
        // postAnimation; either way the mode becomes BLANK so render shows the picker and
        // touchDown routes the next touch to stopBlank. The mode is set after prepareAnimation,
        // but postAnimation runs on a later frame, so it sees BLANK.
        if (mMoveTile.isBlank()) {
            if (mAnimation) {
                mAnimationPart = viewPart;
                mAnimationPos = new Point(position.x, position.y);
            } else {
                startBlank(viewPart, position.x, position.y);
            }

            mMode = Mode.BLANK;
        }
        mMoveTile = null;
    }

    private void stopMoveTileAnimation(GameRendererPart part, Point point, ArrayList<TileAnimation> animations) {
        // The flight starts at the world position of the source cell and ends at the drop cell;
        // the tile is handed to the animation batch for its flight.
        TileAnimation animation = new TileAnimation(mMoveTile);
        animation.setStartMap(mMoveViewPart.getTileMap());
        animation.setStopMap(part.getTileMap());
        animation.setStartV(mMoveViewPart.getPosition(mMoveTilePosition.x, mMoveTilePosition.y));
        animation.setStopPos(point.x, point.y);
        animation.setTileAlpha(mAlphaAnimationBatch, mMoveTile);
        animations.add(animation);
        prepareAnimation(animations);
    }

    private void startBlank(GameRendererPart part, int x, int y) {
        mGame.startBlank(part.getTileMap(), x, y);
    }

    /**
     * The picker cell maps to a letter the same way getBlankTileMap laid it out: index = row * 6 +
     * column, e.g. column 2, row 1 gives index 8. Cells past the end of board_blank_letters give
     * '.'. A touch outside the picker sends no letter but still leaves BLANK mode.
     */
    private void stopBlank(int x, int y) {
        Point p = mBlankPart.getFg1Position(x, y);
        if (p != null) {
            int index = p.y * BLANK_BOX_WIDTH + p.x;
            String blankLetters = mContext.getString(R.string.board_blank_letters);
            char c = (index >= blankLetters.length()) ? '.' : Character.toLowerCase(blankLetters.substring(index, index+1).charAt(0));
            mGame.stopBlank(c);
        }
        setMode(Mode.NONE);
        // Called directly rather than through invalidate, so the rebuild happens in this callback.
        update();
    }

    /**
     * Fills the 6 by 6 map row by row from board_blank_letters, lowercased, with '.' once the
     * string runs out; stopBlank depends on this exact order.
     */
    private TileMap getBlankTileMap() {
        TileMap blank = new TileMap(BLANK_BOX_WIDTH, BLANK_BOX_HEIGHT);
        int index = 0;
        String blankLetters = mContext.getString(R.string.board_blank_letters);
        for (int i = 0; i < BLANK_BOX_HEIGHT; ++i) {
            for (int j = 0; j < BLANK_BOX_WIDTH; ++j) {
                char c = (index >= blankLetters.length()) ? '.' : blankLetters.substring(index, index+1).charAt(0);
                blank.setFg1(new Tile(Character.toLowerCase(c)), j, i);
                index++;
            }
        }
        return blank;
    }

    /**
     * Returns a dragged tile to its source, leaves every mode and saves the board camera position
     * in the game so initialize can restore it.
     */
    public void prepareHide() {
        if (mGame == null) {
            return;
        }
        Mode currentMode = getMode();
        if (currentMode == Mode.MOVE) {
            mGame.move(mMoveViewPart.getTileMap(), mMoveTilePosition.x, mMoveTilePosition.y);
        }

        setMode(Mode.NONE);
        mAlphaMoveBatch.clear();

        mGame.setZoom(mBoardPart.getCamera().position.cpy());
        invalidate();
    }

    /**
     * The rack is tested first, so a point inside both rectangles belongs to the rack.
     */
    private GameRendererPart getGamePart(float x, float y) {
        if (mRackPart.contains(x, y)) {
            return mRackPart;
        } else if (mBoardPart.contains(x, y)) {
            return mBoardPart;
        }
        return null;
    }

    /**
     * The board is a w by w square and the rack is one row whose height is w divided by the column
     * count. Example with w 1080, h 1920 and a rack height of 150: the leftover is 1920 - 1080 -
     * 165 = 675, halved to 337.5 as the board's top offset, and the rack sits at 1920 - 1.05 * 150
     * = 1762.5. The picker is centered using mWidth and mHeight, so resize must set those fields
     * first.
     */
    private void calculateDimensions(int w, int h) {
        float boardHeight = w;
        float rackHeight = w / Game.RACK_COLS;
        float remainingSpace = h - boardHeight - (rackHeight * RACK_BG_HEIGHT_MARGIN);
        float rackBottomMargin;
        float rackBgHeight;
        if (remainingSpace < 0) {
            // not enough room: the rack takes all the space below the board
            rackHeight = h - boardHeight;
            rackBgHeight = rackHeight;
            rackBottomMargin = 1.0f;
            remainingSpace = 0.0f;
        } else {
            remainingSpace /= 2.0f;
            rackBgHeight = rackHeight * RACK_BG_HEIGHT_MARGIN;
            rackBottomMargin = RACK_BOTTOM_MARGIN;
        }
        float rackWidth = rackHeight * Game.RACK_COLS;
        float rackLeftSpace = (w - rackWidth) / 2.0f;
        mBoardPart.setDimensions(new Rectangle(0, remainingSpace, w, w));
        mRackPart.setDimensions(new Rectangle(rackLeftSpace, h - rackBottomMargin * rackHeight, rackWidth, rackHeight));
        mRackBgRect = new Rectangle(0, 0, w, rackBgHeight);
        float boxWidth = rackHeight * BLANK_BOX_WIDTH;
        float boxHeight = rackHeight * BLANK_BOX_HEIGHT;
        mBlankPart.setDimensions(new Rectangle((mWidth - boxWidth)/2.0f, (mHeight - boxHeight)/2.0f, boxWidth, boxHeight));
    }

    private void postUpdate() {
        // Runs update on the libGDX thread before the next frame, as invalidate may be called from
        // the UI thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    /**
     * Ignored while another animation runs. mAnimation is set at once so input is blocked right
     * away, but the list is only stored after each animation is calculated on the libGDX thread;
     * until then animate() does nothing.
     */
    public void prepareAnimation(final ArrayList<TileAnimation> animations) {
        if (animations == null || mAnimation) {
            return;
        }
        mAnimation = true;
        final GameRenderer renderer = this;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (TileAnimation ta: animations) {
                    ta.calculate(renderer, mAlphaAnimationBatch);
                }
                mTileAnimArray = animations;
                Gdx.graphics.requestRendering();
            }
        });

    }

    private void animate() {
        if (mTileAnimArray == null) {
            return;
        }
        // Capping the step at 1/30 s keeps a long frame gap from throwing a tile far past its
        // target. At 60 fps a tile moves 5 * 1/60, about 0.083 times its direction vector, per
        // frame.
        float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), (1/30f));
        Iterator<TileAnimation> it = mTileAnimArray.iterator();
        while (it.hasNext()) {
            TileAnimation ta = it.next();
            TileAlpha tile = ta.getTileAlpha();
            if (tile == null) {
                continue;
            }
            if (!ta.getStart().equals(ta.getStop())) {
                tile.position.x += ta.getDirection().x * ANIMATION_SPEED * deltaTime;
                tile.position.y += ta.getDirection().y * ANIMATION_SPEED * deltaTime;
                if (ta.getAnimation() == TileAnimation.ANIMATION_FLIP) {
                    ta.calculateFlip360Position();
                }
            }
            float startX = ta.getStartVector().x;
            float startY = ta.getStartVector().y;
            float tileX = tile.position.x;
            float tileY = tile.position.y;
            float dst = Vector2.dst(startX, startY, tileX, tileY);
            // A tile finishes once it is as far from its start as the total distance: it snaps
            // exactly to its stop point, loses any flip angle and moves from the animation batch
            // into the destination part's alpha batch.
            if (dst >= ta.getDistance()) {
                tile.position.x = ta.getStopVector().x;
                tile.position.y = ta.getStopVector().y;
                tile.setAngle(0.0f);
                it.remove();
                mAlphaAnimationBatch.remove(tile);
                ta.getStopPart().getAlphaBatch().add(tile);
            }
            tile.update();
        }

        if (mAnimation && mTileAnimArray.size() == 0) {
            postAnimation();
        }
        // Asked every frame while a list exists, since nothing else drives frames when rendering
        // is not continuous.
        Gdx.graphics.requestRendering();
    }

    /**
     * Rebuilds the view once all tiles have landed, refreshes the UI and starts a blank pick
     * deferred by stopMove.
     */
    private void postAnimation() {
        mTileAnimArray = null;
        mAnimation = false;
        update();
        updateButtons();
        calcWordScore();

        if (mMode == Mode.BLANK) {
            startBlank(mAnimationPart, mAnimationPos.x, mAnimationPos.y);
        }
    }

    @Override
    public void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        mModelBatch.begin(mBoardPart.getCamera());
        mModelBatch.render(mBoardBatch);

        if (mAlphaBoardBatch.size > 0) {
            mModelBatch.render(mAlphaBoardBatch);
        }

        mModelBatch.end();

        mModelBatch.begin(mRackPart.getCamera());
        mModelBatch.render(mRackBatch);

        animate();

        if (mAlphaRackBatch.size > 0) {
            mModelBatch.render(mAlphaRackBatch);
        }

        // The picker batch always holds its letters, so the mode alone decides whether it shows.
        if (mAlphaBlankBatch.size > 0 && getMode() == Mode.BLANK) {
            mModelBatch.render(mAlphaBlankBatch);
        }

        if (mAlphaMoveBatch.size > 0) {
            mModelBatch.render(mAlphaMoveBatch);
        }

        if (mAlphaAnimationBatch.size > 0) {
            mModelBatch.render(mAlphaAnimationBatch);
        }

        // ModelBatch only draws its collected renderables at end(), so this filled rectangle
        // reaches the screen before the rack models despite coming later in the code.
        if (mRackBgRect != null) {
            mRackBgShape.begin(ShapeRenderer.ShapeType.Filled);
            mRackBgShape.setColor(mRackBgColor);
            mRackBgShape.rect(mRackBgRect.getX(), mRackBgRect.getY(), mRackBgRect.getWidth(), mRackBgRect.getHeight());
            mRackBgShape.end();
        }

        mModelBatch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Repeated sizes and landscape sizes are ignored, leaving the last portrait layout in
        // place.
        if (mWidth == width && mHeight == height) {
            return;
        }

        if (width > height) {
            // Landscape not supported
            return;
        }

        mWidth = width;
        mHeight = height;

        calculateDimensions(width, height);

        // setCamera returns the board camera's fitted distance, used as the farthest zoom; the
        // closest is half that distance, and the fitted position becomes the default zoom for
        // games without a stored one.
        mMinZoom = mBoardPart.setCamera(true, width, height, BOARD_VIEWPORT_DIM);
        mMaxZoom = mMinZoom / 2.0f;
        mDefaultZoom = mBoardPart.getCamera().position.cpy();

        // Rack and picker cameras get the same parameter, screen height over rack height, as the
        // picker box is sized in rack heights.
        mRackPart.setCamera(false, width, height, height/mRackPart.getDimensions().height);
        mBlankPart.setCamera(false, width, height, height/mRackPart.getDimensions().height);

        if (mFirstInitialization) {
            mGameFragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mGameFragment != null) {
                        mGameFragment.rendererLoaded();
                    }
                }
            });
            mFirstInitialization = false;
        } else {
            invalidate();
        }
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (mMode == Mode.MOVE) {
            stopMove();
        }

        if (mMode != Mode.NONE) {
            return true;
        }

        if (TimeUtils.nanoTime() - mTapTime > DOUBLE_TAP_DELTA) {
            mTapCount = 0;
        }
        mTapCount++;
        mTapTime = TimeUtils.nanoTime();

        if (mMode == Mode.NONE && mTapCount == 2) {
            PerspectiveCamera camera = mBoardPart.getCamera();

            float newZ = mMinZoom;
            float zoomMidpoint = mMaxZoom + ((mMinZoom - mMaxZoom) / 2);
            if (camera.position.z > zoomMidpoint) {
                newZ = mMaxZoom;
            }
            camera.position.set(0, 0, newZ);
            camera.update();
            mTapCount = 0;
        }

        return true;
    }

    @Override
    public boolean longPress(float x, float y) {
        // Not supported
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // Not supported
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (mAnimation) {
            return true;
        }
        switch (getMode()) {
            case MOVE:
                drawMoveTile((int)x, (int)y);
                break;
            case DISABLED:
                break;
            default:
                setMode(Mode.PAN);
                if (mBoardPart.getCamera().position.z < mMinZoom) {
                    pan(deltaX, deltaY);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        switch (getMode()) {
            case MOVE:
                stopMove();
                break;
            case PAN:
                setMode(Mode.NONE);
                break;
        }
        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        // Not supported
        return false;
    }

    /**
     * Smaller z means closer. The new z is kept only if strictly between the limits, so the
     * farthest zoom is reached only by the snap: with mMinZoom 10, moving out from 9.7 to 9.85
     * passes 9.8 and snaps to 10.
     */
    private boolean zoom(float amount) {
        PerspectiveCamera camera = mBoardPart.getCamera();
        float newZoom = camera.position.z + (amount * -1.0f);
        if (newZoom > mMaxZoom && newZoom < mMinZoom) {
            // snap back to the minimum zoom when zooming out close to it
            if (newZoom > camera.position.z && newZoom > (mMinZoom + (-MIN_ZOOM_HYSTERESIS))) {
                newZoom = mMinZoom;
            }
            camera.position.z = newZoom;
            camera.update();
        }
        return true;
    }

    @Override
    public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
        if (getMode() != Mode.NONE && getMode() != Mode.ZOOM) {
            return true;
        }
        setMode(Mode.ZOOM);

        float xm = (initialFirstPointer.x + initialSecondPointer.x) / 2;
        float ym = (initialFirstPointer.y + initialSecondPointer.y) / 2;
        // calculate relative distance between initial pointers and current pointers
        float initialDistance = initialFirstPointer.dst(initialSecondPointer);
        float currentDistance = firstPointer.dst(secondPointer);
        float distance = currentDistance - initialDistance;
        // compare distance to previous distance (or 0 if we've just started the zoom)
        float amount = distance - mPreviousZoom;
        float screenDim = Gdx.graphics.getWidth();
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            screenDim = Gdx.graphics.getHeight();
        }
        if (!pinchZoom(amount / screenDim)) {
            return true;
        }
        mPreviousZoom = distance;
        pan((mWidth / 2 - xm) * PAN_FACTOR, (mHeight / 2 - ym) * PAN_FACTOR);
        return true;
    }

    private boolean pinchZoom(float adjustZoomFactor) {
        return zoom(adjustZoomFactor * PINCH_ZOOM_FACTOR);
    }

    /**
     * A delta is scaled by 0.01 and x is inverted, so dragging 100 px right moves the camera 1
     * unit left. The position is clamped symmetrically around 0 so the view stays within the
     * board, e.g. x stays within half of board width minus viewport width.
     */
    private void pan(float deltaX, float deltaY) {
        PerspectiveCamera camera = mBoardPart.getCamera();
        float scale = mBoardPart.getViewportHeight() / mRackPart.getViewportHeight();
        float maxX = mBoardPart.getViewportHeight() - scale;
        float maxY = mBoardPart.getViewportWidth();
        float vsrX = mBoardPart.getHeight() - scale - maxX;
        float vsrY = mBoardPart.getWidth() - maxY;
        float widthChange = deltaX * (-PAN_FACTOR);
        float heightChange = deltaY * PAN_FACTOR;
        float x = MathUtils.clamp(camera.position.x + widthChange, -vsrY / 2, vsrY / 2);
        float y = MathUtils.clamp(camera.position.y + heightChange, -vsrX / 2, vsrX / 2);
        camera.position.set(x, y, camera.position.z);
        camera.update();
    }

    @Override
    public void pinchStop() {
        if (mMode != Mode.ZOOM) {
            return;
        }
        setMode(Mode.NONE);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        if (mAnimation) {
            return true;
        }
        if (pointer > 1) {
            return true;
        }

        switch (getMode()) {
            case NONE:
                startMove((int)x, (int)y);
                break;
            case BLANK:
                stopBlank((int)x, (int)y);
        }
        calcWordScore();
        mPreviousZoom = 0;
        return true;
    }

    /**
     * Every part is reset before any is rebuilt, after the shared tile pool is reset, so no part
     * builds from the previous state.
     */
    private void update() {
        mTilePool.reset();
        mBoardPart.reset();
        mRackPart.reset();
        mBlankPart.reset();

        mBoardPart.build();
        mRackPart.build();
        mBlankPart.build();
    }

    private void updateButtons() {
        mGameFragment.runOnUiThread(new Runnable() {
            public void run() {
                mGameFragment.updateButtons();
            }
        });
    }
}
