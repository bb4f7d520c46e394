/*
 * Builds and hands out pooled tile objects for one board style. Board background tiles come from a
 * packed atlas. Letter tiles get textures drawn at runtime on Android Canvas, converted to libGDX
 * Pixmaps and packed into a generated atlas. style builds the master multimap once, keyed by
 * Tile.hash. get and put then move individual tiles between an available map and a used map, and
 * reset makes every master tile available again. destroy disposes the letter meshes and both
 * atlases, after which the pool cannot be used.
 */
package com.obvivio.mobile.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.google.common.collect.ArrayListMultimap;

public class TilePool {
    public static final int BOARD_STYLE_DARK = 0;
    public static final int BOARD_STYLE_CLASSIC = 1;
    public static final int BOARD_STYLE_PINK = 2;
    public static final int BOARD_STYLE_GRASS = 3;

    /**
     * Base passed to Character.forDigit when naming board tiles.
     */
    private static final int RADIX = 10;
    private static final String TAG = "TilePool";
    /**
     * Text layout offsets, each a fraction of the tile's pixel size.
     */
    private static final double RATIO_TEXT_PAD_X = 0.15;
    private static final double RATIO_TEXT_PAD_Y = 0.3;
    private static final double RATIO_SCORE_PAD_X = 0.15;
    private static final double RATIO_SCORE_PAD_Y = 0.14;
    /**
     * Number of '.' tiles created; ALPHA_BLANK_COUNT is the copies made per blank letter, each in
     * plain and highlighted form.
     */
    private static final int BLANK_COUNT = 8;
    private static final int ALPHA_BLANK_COUNT = 3;

    private Resources mResources;
    private TextureAtlas mAlphaFrontTextureAtlas;
    private TextureAtlas mBoardTextureAtlas;
    private TileScore mTileScore;
    private String mBoardTextureAtlasName;
    private final int mPerformance;
    /**
     * Tiles currently available, keyed by hash; one key can hold several identical tiles.
     */
    private ArrayListMultimap<Integer, Tile> mObjectMap;
    /**
     * Master set built by style; reset copies it back into mObjectMap.
     */
    private ArrayListMultimap<Integer, Tile> mOrginalObjectMap;
    /**
     * Tiles handed out by get and not yet returned by put.
     */
    private ArrayListMultimap<Integer, Tile> mUsedObjectMap;

    public TilePool() {
        MyPreferences myPreferences = ((MyApplication) MyApplication.getAppContext()).getMyPreferences();
        mResources = MyApplication.getAppContext().getResources();
        mBoardTextureAtlas = new TextureAtlas("board_tiles.atlas");
        mTileScore = TileScore.getInstance();
        mPerformance = myPreferences.getPerformance();

        style(myPreferences.getBoardType());
    }

    /**
     * Android gives ARGB ints while the Pixmap is RGBA8888, so each pixel moves alpha from the top
     * byte to the bottom. Example: 0x80FF0000 shifted left 8 is 0xFF000000, and or-ing alpha 0x80
     * gives 0xFF000080. Assumes a square bitmap of scale × scale pixels.
     */
    private Pixmap bitmapToPixmap(Bitmap bitmap, int scale) {
        int imgSize = scale * scale;
        int[] intPixels = new int[imgSize];

        // get pixels as a integer array
        bitmap.getPixels(intPixels, 0, scale, 0, 0, scale, scale);

        // change format to rgba
        for (int i = 0; i < imgSize; i++) {
            int value = intPixels[i];
            int alpha = (value >> 24) & 0xff;
            intPixels[i] = (alpha & 0xff) | (value << 8);
        }

        Pixmap pixmap = new Pixmap(scale, scale, Pixmap.Format.RGBA8888);
        pixmap.getPixels().asIntBuffer().put(intPixels);

        return pixmap;
    }

    /**
     * Packs a plain and a highlighted texture for each letter, then for each blank letter (in
     * lower case), then one plain '.'. The sprite name is the tile's hash as a decimal string,
     * which createAlphaTile later looks up.
     */
    private void createAlphaTextureMap() {
        int scale = getBitmapSize();
        String[] letters = mResources.getStringArray(R.array.letters);
        // 1024×1024 pages with 2 pixels of padding and duplicated borders.
        PixmapPacker packer = new PixmapPacker(1024, 1024, Pixmap.Format.RGBA8888, 2, true);

        // The loop stops one short, so the last entry of the letters array gets no texture here.
        for (int i = 0; i < letters.length - 1; i++) {
            char letter = letters[i].charAt(0);
            packAlphaTile(packer, scale, letter, false);
            packAlphaTile(packer, scale, letter, true);
        }

        String blankLetters = mResources.getString(R.string.board_blank_letters);
        for (int i = 0; i < blankLetters.length(); i++) {
            char letter = Character.toLowerCase(blankLetters.charAt(i));
            packAlphaTile(packer, scale, letter, false);
            packAlphaTile(packer, scale, letter, true);
        }

        packAlphaTile(packer, scale, '.', false);

        Texture.TextureFilter textureFilter = Texture.TextureFilter.Linear;
        // Builds the atlas from the packed pages; the packer is no longer needed afterwards.
        mAlphaFrontTextureAtlas = packer.generateTextureAtlas(textureFilter, textureFilter, false);
        packer.dispose();
    }

    /**
     * The sprite lookup needs createAlphaTextureMap to have packed this letter and highlight
     * first.
     */
    private void createAlphaTile(char letter, boolean highlight) {
        Integer hash = TileAlpha.hash(letter, highlight);
        Sprite textureFront = mAlphaFrontTextureAtlas.createSprite(String.valueOf(hash));

        TileAlpha object = new TileAlpha(letter, highlight).create(textureFront, mPerformance);
        mOrginalObjectMap.put(hash, object);
    }

    /**
     * board_alpha_count and letters are paired by index; each copy makes a plain and a highlighted
     * tile.
     */
    private void createAlphaTiles() {
        int[] counts = mResources.getIntArray(R.array.board_alpha_count);
        String[] letters = mResources.getStringArray(R.array.letters);

        for (int i = 0; i < counts.length; i++) {
            int count = counts[i];
            char letter = letters[i].charAt(0);

            for (int j = 0; j < count; j++) {
                createAlphaTile(letter, false);
                createAlphaTile(letter, true);
            }
        }

        String blankLetters = mResources.getString(R.string.board_blank_letters);
        for (int i = 0; i < blankLetters.length(); i++) {
            char letter = Character.toLowerCase(blankLetters.charAt(i));

            for (int j = 0; j < ALPHA_BLANK_COUNT; j++) {
                createAlphaTile(letter, false);
                createAlphaTile(letter, true);
            }
        }

        for (int j = 0; j < TilePool.BLANK_COUNT; j++)
            createAlphaTile('.', false);
    }

    /**
     * Front and back use the same region, index type of the style's atlas. Type 1 becomes the char
     * '1'.
     */
    private void createBoardTile(int type) {
        Sprite textureFront = mBoardTextureAtlas.createSprite(mBoardTextureAtlasName, type);
        Sprite textureBack = mBoardTextureAtlas.createSprite(mBoardTextureAtlasName, type);

        TileBoard object = new TileBoard(Character.forDigit(type, RADIX)).create(textureFront, textureBack);
        mOrginalObjectMap.put(object.hash(), object);
    }

    private void createBoardTiles() {
        int[] counts = mResources.getIntArray(R.array.board_bg_count);

        // Background types start at 1, so counts[0] sets how many type-1 tiles exist.
        for (int i = 0; i < counts.length; i++) {
            int count = counts[i];
            int bgType = i + 1;

            for (int j = 0; j < count; j++)
                createBoardTile(bgType);
        }
    }

    /**
     * Upper-case letters draw in black and lower-case ones in gray. The result is a flipped copy
     * of the drawn bitmap.
     */
    private Bitmap drawAlphaBitmap(char letter, boolean highlight) {
        int resourceId = highlight ? R.drawable.board_tile_highlight_empty :
                R.drawable.board_tile_empty;

        int color;
        if (Character.isUpperCase(letter))
            color = Color.BLACK;
        else
            color = Color.GRAY;

        Bitmap bitmap = getBitmap(resourceId);
        int scale = getBitmapSize();
        drawAlphaText(bitmap, color, scale, letter);

        Matrix matrix = new Matrix();
        // A -1 x scale mirrors the bitmap left to right.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
    }

    /**
     * The size is two thirds of the tile. Both branches of padX equal -rect.left, which cancels
     * the glyph's left bearing. For scale 100: text size about 66.7, x = -left + 15 and baseline y
     * = 70.
     */
    private void drawAlphaLetter(Canvas canvas, TextPaint paint, int scale, String letter) {
        double dscale = scale;

        paint.setTextSize(scale / 1.5f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);

        Rect rect = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), rect);
        int padX = rect.left < 0 ? Math.abs(rect.left) : -rect.left;
        int padY = scale - (int) (dscale * RATIO_TEXT_PAD_Y);
        int padFinalX = padX + (int) (dscale * RATIO_TEXT_PAD_X);
        canvas.drawText(letter, padFinalX, padY, paint);
    }

    /**
     * Right-aligns the score: x = scale - width - 15% of scale. For scale 100 and a score 20 px
     * wide: x = 65, baseline y = 86.
     */
    private void drawAlphaScore(Canvas canvas, TextPaint paint, int scale, String score) {
        double dscale = scale;
        paint.setTextSize(scale / 3.0f);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setAntiAlias(true);

        Rect bounds = new Rect();
        paint.getTextBounds(score, 0, score.length(), bounds);

        int padX = scale - bounds.width();
        int padY = scale - (int) (dscale * RATIO_SCORE_PAD_Y);
        int padFinalX = padX - (int) (dscale * RATIO_SCORE_PAD_X);
        canvas.drawText(score, padFinalX, padY, paint);
    }

    private void drawAlphaText(Bitmap bitmap, int color, int scale, char source) {
        // Anything not upper case, '.' included, is treated as blank.
        boolean blankFlag = Character.isUpperCase(source) && source != '.' ?
                false : true;
        String letter = Character.toString(Character.toUpperCase(source));

        Canvas canvas = new Canvas(bitmap);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        // '.' draws no letter, so its tile keeps only the background.
        if (letter.charAt(0) != '.')
            drawAlphaLetter(canvas, paint, scale, letter);

        // blank and lower-case tiles show no score
        if (blankFlag == false) {
            int score = mTileScore.get(letter);
            drawAlphaScore(canvas, paint, scale, String.valueOf(score));
        }
    }

    /**
     * inMutable lets Canvas draw on the result. With inDensity equal to inTargetDensity, no
     * density scaling is applied and the bitmap keeps its pixel size.
     */
    private Bitmap getBitmap(int resourceId) {
        final int scaleSize = getBitmapSize();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = true;
        options.inSampleSize = 1;
        options.inDensity = scaleSize;
        options.inTargetDensity = scaleSize;

        return BitmapFactory.decodeResource(mResources, resourceId, options);
    }

    /**
     * Decodes only the bounds of the empty tile drawable. Its width is the tile size used for
     * every drawn and packed letter.
     */
    private int getBitmapSize() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(mResources,
                R.drawable.board_tile_empty, options);

        return options.outWidth;
    }

    /**
     * pack copies the pixmap into a packer page, so the source can be disposed right away.
     */
    private void packAlphaTile(PixmapPacker packer, int scale, char letter, boolean highlight) {
        Bitmap bitmap = drawAlphaBitmap(letter, highlight);
        Pixmap pixmap = bitmapToPixmap(bitmap, scale);
        int hash = TileAlpha.hash(letter, highlight);
        packer.pack(String.valueOf(hash), pixmap);
        pixmap.dispose();
    }

    /**
     * The order matters: board tiles first, then the letter atlas, which createAlphaTiles needs
     * for its sprites, then reset, which fills the available map. A board type outside the four
     * constants leaves the atlas name unchanged.
     */
    private void style(int boardType) {
        mOrginalObjectMap = ArrayListMultimap.create();

        switch (boardType) {
            case BOARD_STYLE_DARK:
                mBoardTextureAtlasName = "board_tile_dark";
                break;
            case BOARD_STYLE_CLASSIC:
                mBoardTextureAtlasName = "board_tile_classic";
                break;
            case BOARD_STYLE_PINK:
                mBoardTextureAtlasName = "board_tile_pink";
                break;
            case BOARD_STYLE_GRASS:
                mBoardTextureAtlasName = "board_tile_grass";
                break;
        }

        TileAlpha.reinitialize();
        createBoardTiles();
        createAlphaTextureMap();
        createAlphaTiles();
        reset();
    }

    /**
     * Only TileAlpha tiles hold meshes; board tiles are released with their atlas.
     */
    public void destroy() {
        for (Tile tile : mOrginalObjectMap.values()) {
            if (tile instanceof TileAlpha) {
                TileAlpha alpha = (TileAlpha) tile;
                alpha.mMeshFront.dispose();
                alpha.mMeshL.dispose();
                alpha.mMeshH.dispose();
            }
        }
        mOrginalObjectMap = null;
        mUsedObjectMap = null;
        mObjectMap = null;

        mBoardTextureAtlas.dispose();
        mAlphaFrontTextureAtlas.dispose();

        mBoardTextureAtlas =
                null;
        mAlphaFrontTextureAtlas =
                null;
    }

    /**
     * Takes the first available tile with the key's hash and records it as used. Returns null for
     * a null key or when no tile with that hash is left.
     */
    public Tile get(Tile key) {
        if (key == null)
            return null;

        Tile object = null;
        Integer hash = key.hash();

        if (mObjectMap.containsKey(hash)) {
            // The multimap's get returns a live list, so remove(0) takes the tile out of the pool;
            // the key disappears once its last tile is gone.
            object = mObjectMap.get(hash).remove(0);
            mUsedObjectMap.put(hash, object);
        }

        return object;
    }

    public TextureAtlas getAlphaFrontTextureAtlas() {
        return mAlphaFrontTextureAtlas;
    }

    public TextureAtlas getBoardTextureAtlas() {
        return mBoardTextureAtlas;
    }

    /**
     * Moves the tile from used back to available under its own hash.
     */
    public void put(Tile object) {
        mUsedObjectMap.remove(object.hash(), object);
        mObjectMap.put(object.hash(), object);
    }

    /**
     * The available map becomes a fresh copy of the master map, holding the same tile objects, and
     * the used map starts empty.
     */
    public void reset() {
        mUsedObjectMap = ArrayListMultimap.create();
        mObjectMap = ArrayListMultimap.create(mOrginalObjectMap);
    }
}
