/*
 * Picasso transformation that crops a bitmap to its centred square and returns a new bitmap with
 * that square drawn as an anti-aliased circle. Both the source and the cropped intermediate are
 * recycled.
 */
package com.obvivio.mobile.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    @Override // Transformation
    public String key() {
        // Picasso uses this key to tell transformed images apart in its cache.
        return "circle";
    }

    @Override // Transformation
    public Bitmap transform(final Bitmap source) {

        // For example, a 300×200 source gives size 200, x = 50 and y = 0, which crops the middle
        // 200×200.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap bitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers the whole bitmap, so the
        // source is recycled only when a separate copy was made.
        if (bitmap != source) {
            source.recycle();
        }

        Bitmap output = Bitmap.createBitmap(size, size, bitmap.getConfig());

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // With a centre and radius of half the side, the circle touches all four edges of the
        // square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        bitmap.recycle();

        return output;
    }
}
