/*
 * A board tile holding its character, an alpha flag and a highlight flag, plus the 3D data used to
 * draw and pick it. Character codes '1' to '7' mark square types and '.' marks an empty spot. The
 * int hash packs character, flags and an index into one key. setVertices must run before
 * calculateBoundingBox; update rebuilds transform from position and mAngle.
 */
package com.obvivio.mobile.lib;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

public class Tile {

	/* Tile identifiers */
    public final static char WORD_2X    = '1';
    public final static char WORD_3X    = '2';
    public final static char CHAR_2X    = '3';
    public final static char CHAR_3X    = '4';
    public final static char NORMAL     = '5';
    public final static char START      = '6';
    public final static char BG         = '7';
    public final static char BLANK      = '.';

	/**
	 * Flags sit just above the low 8 bits, so hash keys stay distinct only for character codes
	 * below 256.
	 */
	private static final int HASH_BIT_ALPHA = 1 << 8;
	private static final int HASH_BIT_HIGHLIGHT = 1 << 9;

    public final Matrix4 transform = new Matrix4();
    public final Vector3 position = new Vector3();
    protected float     vertices[];

    private boolean     mAlpha;
    private float 		mAngle;
    private boolean     mHighlight;

	public Tile(char character) {
		// Digits '1' to '7' get alpha false; letters and '.' get alpha true.
		this(character, !Character.isDigit(character), false);
	}

    public Tile(char character, boolean alpha, boolean highlight) {
        mChar = character;
        mAlpha = alpha;
        mHighlight = highlight;
		mAngle = 0.f;
    }

    public char mChar;

	public BoundingBox calculateBoundingBox() {

		// Both corners start at the origin, so the box always contains (0,0,0); vertices all at x
		// 2 to 3 still give min.x 0.
		Vector3 minv = new Vector3(), maxv = new Vector3();

		// Vertex stride is 8 floats; the first three are x, y, z
		for(int i=0; i<vertices.length; i+=8) {
			if(vertices[i + 0] > maxv.x) {
				maxv.x = vertices[i + 0];
			}
			if(vertices[i + 1] > maxv.y) {
				maxv.y = vertices[i + 1];
			}
			if(vertices[i + 2] > maxv.z) {
				maxv.z = vertices[i + 2];
			}

			if(vertices[i + 0] < minv.x) {
				minv.x = vertices[i + 0];
			}
			if(vertices[i + 1] < minv.y) {
				minv.y = vertices[i + 1];
			}
			if(vertices[i + 2] < minv.z) {
				minv.z = vertices[i + 2];
			}
		}

		return new BoundingBox().set(minv, maxv);
	}

    public int compareTo(Tile t) {
        // Gives -1 when alpha, blankness, or a non-blank character differ, otherwise 0; it never
        // returns 1, so it works only as an equality test, and two blanks compare 0 whatever their
        // characters.
        return (t.isAlpha() != isAlpha() || t.isBlank() != isBlank() || (!t.isBlank() && (t.get() != get()))) ? -1 : 0;
    }

	public boolean contains(BoundingBox box, float x, float y, float z) {
		return box.contains(new Vector3(x, y, z));
	}

    public char get() {
        return mChar;
    }

	public BoundingBox getBoundingBoxPosition(final BoundingBox box) {
		BoundingBox result = new BoundingBox(box);
		// Shifts both corners by position, e.g. min (0,0,0) with position (2,1,0) becomes (2,1,0).
		return result.set(result.min.add(position), result.max.add(position));
	}

	public boolean hasBlankSelected() {
		// Lowercase letters return true and '.' returns false; isBlank returns true for both, and
		// uppercase returns false in both.
		return !Character.isUpperCase(mChar) && (mChar != '.');
	}

	public Integer hash() {
		return hash(mChar, mAlpha, mHighlight);
	}

	public static Integer hash(char character, boolean alpha, boolean highlight) {
		return hash(character, alpha, highlight, 0);
	}

	public static Integer hash(char character, boolean alpha, boolean highlight, int index) {
		// Example: 'A' (65), alpha, highlighted, index 2 gives 65 | 256 | 512 | 131072 = 131905.
		return character
				| (alpha ? HASH_BIT_ALPHA : 0)
				| (highlight ? HASH_BIT_HIGHLIGHT : 0)
				| (index << 16);
	}

	public void highlight() {
        mHighlight = true;
    }

    public boolean isAlpha() {
        return mAlpha;
    }

    public boolean isBlank() {
        return !Character.isUpperCase(mChar) || (mChar == '.');
    }

    public boolean isHighlighted() {
        return mHighlight;
    }

    public void set(char character) {
        mChar = character;
    }

	public void setAngle(final float angle) {
		mAngle = angle;
	}

	public void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	@Override
	public String toString() {
		return Character.toString(mChar);
	}

	public void update() {
		// mAngle is in degrees; the tile rises in z by up to 0.5, e.g. 90 degrees adds 0.5 and 0
		// or 180 add nothing.
		final float tz = position.z + Math.abs(MathUtils.sinDeg(mAngle)) * (5.f / 10.f);
		transform.setToRotation(Vector3.Y, mAngle).trn(position.x, position.y, tz);
	}
}
