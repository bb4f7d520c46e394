/*
 * Describes one tile's move between two tile maps and works out its path. Start and end are given
 * either as grid cells with setStartPos and setStopPos, which calculate turns into positions
 * through the part the renderer holds for each map, or as vectors set directly. calculate must run
 * after maps and positions are set and before getDirection or getDistance are read; for a grid
 * start it also moves that cell's TileAlpha from its part's batch into the animating batch.
 */
package com.obvivio.mobile.lib;

import android.graphics.Point;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class TileAnimation {
    
    /**
     * animationType starts at 0, so this is the default.
     */
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_FLIP = 1;
    private Tile tile;
    private TileAlpha tileAlpha;
    private GameRendererPart startPart;
    private GameRendererPart stopPart;
    private Vector2 startV;
    private Vector2 stopV;
    /**
     * True means the vector comes from the caller and calculate leaves it alone; setStartPos and
     * setStopPos clear it.
     */
    private boolean customStartV = true;
    private boolean customStopV = true;
    private float distance;
    private TileMap startMap;
    private TileMap stopMap;
    private Vector2 direction;
    private Point start = new Point(-1, -1);
    private Point stop = new Point(-1, -1);
    private int animationType;

    public TileAnimation(final Tile tile) {
        super();
        this.tile = tile;
    }
    
    public void calculate(GameRenderer renderer, GameRenderer.AlphaTileBatch alphaTileBatch) {
        startPart = renderer.getPartForMap(startMap);
        stopPart = renderer.getPartForMap(stopMap);
        if (!customStartV)
            startV = startPart.getPosition(start.x, start.y);
        if (!customStopV)
            stopV = stopPart.getPosition(stop.x, stop.y);

        if (!customStartV) {
            tileAlpha = startPart.getFg2(start.x, start.y);
            startPart.getAlphaBatch().remove(tileAlpha);
            alphaTileBatch.add( tileAlpha );
        }

        // If start and stop coincide, distance is 0 and direction stays the zero vector.
        direction = new Vector2(stopV).sub(startV).nor();
        distance = Vector2.dst(startV.x, startV.y, stopV.x, stopV.y);
    }
    
    /**
     * Turns progress along the path into a rotation: a tile 1 unit along a 4-unit path gets 90
     * degrees.
     */
    public void calculateFlip360Position() {
        float x1 = getStartVector().x;
        float y1 = getStartVector().y;
        Vector3 position = tileAlpha.position;
        float x2 = position.x;
        float y2 = position.y; 
        float dst = Vector2.dst(x1, y1, x2, y2);
        float angle = dst / getDistance() * 360.0f;
        tileAlpha.setAngle(angle);
    }
    
    public int getAnimation() {
        return animationType;
    }
    
    public Vector2 getDirection() {
        return direction;
    }
    
    public float getDistance() {
        return distance;
    }

    public Point getStart() {
        return start;
    }

    public TileMap getStartMap() {
        return startMap;
    }

    public GameRendererPart getStartPart() {
        return startPart;
    }

    /**
     * Side effect: marks the start as custom, so a later calculate neither recomputes it from the
     * grid cell nor takes the tile from its batch again.
     */
    public Vector2 getStartVector() {
        customStartV = true;
        return startV;
    }
    
    public Point getStop() {
        return stop;
    }

    public TileMap getStopMap() {
        return stopMap;
    }

    public GameRendererPart getStopPart() {
        return stopPart;
    }

    public Vector2 getStopVector() {
        customStopV = true;
        return stopV;
    }

    public Tile getTile() {
        return tile;
    }

    public TileAlpha getTileAlpha() {
        return tileAlpha;
    }

    public void setAnimation(int animationType) {
        this.animationType = animationType;
    }

    public void setStartMap(TileMap startMap) {
        this.startMap = startMap;
    }

    public void setStartPos(int x, int y) {
        customStartV = false;
        start = new Point(x, y);
    }
    
    public void setStartV(Vector2 startV) {
        this.startV = startV;
    }

    public void setStopMap(TileMap stopMap) {
        this.stopMap = stopMap;
    }

    public void setStopPos(int x, int y) {
        customStopV = false;
        stop = new Point(x, y);
    }

    public void setStopV(Vector2 stopV) {
        this.stopV = stopV;
    }

    public void setTileAlpha(GameRenderer.AlphaTileBatch alphaTileBatch, TileAlpha t) {
        alphaTileBatch.add( t );
        tileAlpha = t;        
    }
    
}
