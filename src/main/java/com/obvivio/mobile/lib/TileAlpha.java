/*
 * Builds the meshes of a raised letter tile from a g3dj model and gives each tile its own scaled
 * copies. The first create call loads the model into static arrays and builds original meshes for
 * the model's first part and for each half of its second part. Every create then copies those
 * originals, scales them and maps the front copy's texture coordinates onto the given sprite's
 * atlas region. Model data, bounding box and scale are shared by all instances until reinitialize
 * forces a reload.
 */
package com.obvivio.mobile.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.JsonReader;
import com.google.common.primitives.Shorts;

public class TileAlpha extends Tile {
    
    private static final String TAG = TileAlpha.class.getSimpleName();
    
    /**
     * Originals built once from the shared model data; create only scales and retextures copies of
     * them.
     */
    private static Mesh mMeshFrontOrg;
    private static Mesh mMeshLOrg;
    private static Mesh mMeshHOrg;
    
    /**
     * Interleaved model vertices of 8 floats each: position, normal, then one u,v pair, matching
     * the attributes given in buildMesh.
     */
    private static float [] vertices;
    private static short [] indicesFront;
    private static short [] indiciesL;
    private static short [] indiciesH;

    private static boolean mInitialized = false;
    private static Vector3 mCenter = new Vector3();
    private static Vector3 mDimensions = new Vector3();
    private static float mScale;
    private static float mSize;
    private static float mDepth;
    private static BoundingBox mBoundingBox;
    
    public Mesh mMeshFront;
    public Mesh mMeshL;
    public Mesh mMeshH;

    /**
     * Tiles are drawn at 1 - 0.08 = 0.92 of the model's size.
     */
    private static final float DELTA_SCALE = 0.08f;
    
    /**
     * Creates a Tile from character on the Tiles Atlas
     * @param c The character the Tile represents
     */
    public TileAlpha(char c, boolean highlight) {
        super(c, true, highlight);
    }
    
    /**
     * Builds a static mesh holding only the vertex range an index array touches. For indices {10,
     * 11, 12, 11}, min is 10 and max 12, so 3 vertices (24 floats) are copied and the indices
     * become {0, 1, 2, 1}; vertices inside the range but not referenced stay zero.
     */
    private Mesh buildMesh(short [] indicies) {
        // Works on a copy so the shared index arrays keep their values for later rebuilds.
        short [] indi = new short [indicies.length];
        System.arraycopy(indicies, 0, indi, 0, indicies.length);
        short min = Shorts.min(indi);
        short max = Shorts.max(indi);
        final int numIndVert = 8;
        float [] vertNew = new float [(max - min + 1) * numIndVert];
        // copy only the vertices referenced by these indices, rebased to the lowest index
        for (int i = 0; i < indi.length; i++) {
            int offSet = indi[i] * numIndVert;
            int offSetNew = (indi[i] - min) * numIndVert;
            System.arraycopy(vertices, offSet, vertNew, offSetNew, numIndVert);
        }
        for (int i = 0; i < indicies.length; i++) {
            indi[i] = (short) (indi[i] - min);
        }
        
        return new Mesh(true, // static vertices
                vertNew.length / 8, // vertices
                indi.length, // indices 
                VertexAttribute.Position(), 
                VertexAttribute.Normal(),
                VertexAttribute.TexCoords(0)).
                    setIndices(indi).setVertices(vertNew);
    }
    
    /**
     * Disposes the previous originals so a reload after reinitialize frees their buffers; the
     * three are always built together, so checking one is enough.
     */
    private void createVerticeArrays() {
        if (mMeshFrontOrg != null) {
            mMeshFrontOrg.dispose();
            mMeshLOrg.dispose();
            mMeshHOrg.dispose();
        }
        mMeshFrontOrg = buildMesh(indicesFront);
        mMeshLOrg = buildMesh(indiciesL);
        mMeshHOrg = buildMesh(indiciesH);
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
        return indicesFront.length + indiciesL.length + indiciesH.length;
    }
    
    public static int getNumVertices() {
        return vertices.length / 8;
    }
    
    public static float getScale() {
        return mScale;
    }
    
    public static float getSize() {
        return mSize;
    }

    public static Integer hash(char c, boolean highlight) {
        return Tile.hash(c, true, highlight, 0);
    }
    
    /**
     * quality 0 picks the low-detail model file, any other value the high-detail one.
     */
    private void load(int quality) {
        G3dModelLoader loader = new G3dModelLoader(new JsonReader());
        String modelFile;
        
        modelFile = quality == 0 ? "tile-q-low.g3dj" : "tile-q-high.g3dj";
        final ModelData modelData = loader.loadModelData(Gdx.files.internal(modelFile));

        vertices = modelData.meshes.get(0).vertices;

        indicesFront = modelData.meshes.get(0).parts[0].indices;

        int loc = 1;
        
        // the second part is split into a low and a high half
        short indices[] = modelData.meshes.get(0).parts[loc].indices;
        final int num = indices.length;
        // With an odd count the high half takes the extra index: 7 indices give 3 low and 4 high.
        final int half = num / 2;
        indiciesL = new short[half];
        indiciesH = new short[num - half];
        
        System.arraycopy(indices, 0, indiciesL, 0, half);
        System.arraycopy(indices, half, indiciesH, 0, num - half);
    }
    
    public static void reinitialize() {
        mInitialized = false;
    }
    
    /**
     * In a libGDX Sprite vertex array, v[3] and v[18] are the left and right u and v[4] and v[9]
     * the bottom and top v, so dividing by uScale multiplies by the region width. A region from u
     * 0.25 to 0.5 maps a model u of 0.5 to 0.5 * 0.25 + 0.25 = 0.375.
     */
    private void scale(Mesh mesh, Sprite sprite) {
        mesh.scale(mScale, mScale, mScale);
        
        float [] v = sprite.getVertices();
        
        float uScale = 1.0f / (v[18] - v[3]);
        float vScale = 1.0f / (v[4] - v[9]);
        
        int nFloats = mesh.getNumVertices() * 8;
        float [] vertices = new float [nFloats];
        mesh.getVertices(vertices);
        final int cSize = 8;
        for (int i = 0; i < nFloats; i+=cSize) {
            vertices[i+6] = (vertices[i+6] / uScale) + sprite.getU();
            vertices[i+7] = (vertices[i+7] / vScale) + sprite.getV();
        }
        
        mesh.setVertices(vertices);
    }
    
    /**
     * quality only matters on the first call after class load or reinitialize; later calls reuse
     * the model already loaded.
     */
    public TileAlpha create(Sprite texture, final int quality) {
        if (!mInitialized) {
            load(quality);
            setVertices(vertices);
            createVerticeArrays();
            mBoundingBox = calculateBoundingBox();
            mBoundingBox.getCenter(mCenter);
            mBoundingBox.getDimensions(mDimensions);
            mDepth = mBoundingBox.getDepth();
            mInitialized = true;
        }

        mSize = 1.0f;
        mScale = 1.0f - DELTA_SCALE;

        mMeshFront = mMeshFrontOrg.copy(true);
        mMeshL = mMeshLOrg.copy(true);
        mMeshH = mMeshHOrg.copy(true);

        // Only the front mesh gets the sprite's region; the two halves keep the model's own
        // texture coordinates.
        scale(mMeshFront, texture);        
        mMeshL.scale(mScale, mScale, mScale);
        mMeshH.scale(mScale, mScale, mScale);
        
        return this;
    }

    /**
     * Calculates a hash code that uniquely identifies
     * a Tile character with a specific hue.  In other words,
     * the same character in two different hues are evaluated
     * as being different.
     * @return integer hash that uniquely identifies the character and hue
     */
    public static Integer hash(char c, boolean highlight, int hue) {
        return Tile.hash(c, true, highlight, hue);
    }
}
