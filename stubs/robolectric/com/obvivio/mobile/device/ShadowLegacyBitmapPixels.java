package com.obvivio.mobile.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Stand-in for one operation of the device's 2D graphics (Skia) that Robolectric's LEGACY
 * graphics mode leaves without pixels: Bitmap.createBitmap(source, x, y, width, height, matrix,
 * filter) with a matrix. Robolectric's own LEGACY shadow makes a bitmap of the right size whose
 * pixels cannot be read (getPixels throws NullPointerException); here it gets the source's pixels
 * drawn through the matrix, as Skia does. The NATIVE graphics mode, which does all of this for
 * real, has no native library for Linux on Arm (nativeruntime-dist-compat 1.0.19 ships Linux
 * x86_64 only), so the tests use LEGACY, Robolectric's default, on every machine.
 * <p>
 * LEGACY canvases still draw no text: TilePool's letter tiles read back as the empty tile images.
 * In the NATIVE mode Robolectric's own ShadowNativeBitmap is used. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(value = Bitmap.class, shadowPicker = ShadowLegacyBitmapPixels.Picker.class)
public class ShadowLegacyBitmapPixels extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix,
            boolean filter) {
        Bitmap bitmap = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
        BufferedImage pixels = ReflectionHelpers.getField(Shadow.extract(source), "bufferedImage");
        if (bitmap == source || pixels == null) {
            return bitmap;
        }
        // As Skia: the source rectangle goes through the matrix, shifted so its mapped bounds start at 0, 0.
        float[] m = new float[9];
        (matrix == null ? new Matrix() : matrix).getValues(m);
        RectF bounds = new RectF(0, 0, width, height);
        if (matrix != null) {
            matrix.mapRect(bounds);
        }
        AffineTransform transform = AffineTransform.getTranslateInstance(-bounds.left, -bounds.top);
        // Only the six affine entries of the matrix are used, so its perspective entries are
        // dropped, while Android's own createBitmap draws through the full matrix.
        transform.concatenate(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
        BufferedImage drawn = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = drawn.createGraphics();
        // The filter flag plays no part in this drawing, which uses Graphics2D's default rendering
        // hints; Android smooths the scaled pixels when filter is true and anti-aliases when the
        // matrix does not keep rectangles.
        graphics.drawImage(pixels.getSubimage(x, y, width, height), transform, null);
        graphics.dispose();
        ReflectionHelpers.setField(Shadow.extract(bitmap), "bufferedImage", drawn);
        return bitmap;
    }

    /** LEGACY graphics: this shadow; NATIVE: Robolectric's own. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowLegacyBitmapPixels.class, ShadowNativeBitmap.class);
        }
    }
}
