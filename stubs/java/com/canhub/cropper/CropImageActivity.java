/*
 * Stand-in for CanHub Android-Image-Cropper's CropImageActivity (library not served here): a
 * small Activity with no UI that does the crop CropImage.activity(...).start(...) asked for, in
 * onCreate, then finishes:
 *   1. decodes the source Uri (subsampled when the output is much smaller than the source) and
 *      turns it upright by its EXIF orientation (API 24+),
 *   2. centre-crops it to the aspect ratio asked (the whole image if none was asked),
 *   3. with RESIZE_INSIDE scales it down to fit inside the requested width x height (never up),
 *   4. writes it with the format and quality asked to a new file in the app's cache dir,
 * and returns RESULT_OK with that file's Uri (read with CropImage.getActivityResult), or
 * CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when any step fails.
 * Needs in the app manifest:
 *   <activity android:name="com.canhub.cropper.CropImageActivity" android:exported="false"
 *       android:theme="@android:style/Theme.Translucent.NoTitleBar" />
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity
{
    private static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent result = new Intent();
        try
        {
            // The crop is done at once and shows no screen, and it is always the centred crop; the
            // library's CropImageActivity shows the image with a movable crop window, returns only
            // after the user confirms, and gives RESULT_CANCELED when they back out.
            Uri output = crop(getIntent());
            result.putExtra(CropImage.EXTRA_RESULT_URI, output.toString());
            setResult(RESULT_OK, result);
        }
        catch (Exception | OutOfMemoryError e)
        {
            Log.e(TAG, "Could not crop image", e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Intent request) throws IOException
    {
        String sourceString = request.getStringExtra(CropImage.EXTRA_SOURCE_URI);
        if (sourceString == null)
            throw new IOException("No source image");
        Uri source = Uri.parse(sourceString);

        String formatName = request.getStringExtra(CropImage.EXTRA_COMPRESS_FORMAT);
        Bitmap.CompressFormat format = (formatName != null)
                ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        int quality = request.getIntExtra(CropImage.EXTRA_COMPRESS_QUALITY, 90);
        int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int requestedWidth = request.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
        int requestedHeight = request.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
        boolean resizeInside = CropImageView.RequestSizeOptions.RESIZE_INSIDE.name()
                .equals(request.getStringExtra(CropImage.EXTRA_REQUESTED_SIZE_OPTIONS));

        // Size of the source as stored, and how far it must be turned to stand upright.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source))
        {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            throw new IOException("Not a decodable image: " + source);

        int rotation = readRotation(source);
        boolean sideways = (rotation == 90 || rotation == 270);
        int uprightWidth = sideways ? bounds.outHeight : bounds.outWidth;
        int uprightHeight = sideways ? bounds.outWidth : bounds.outHeight;

        // The crop, in upright source pixels, and the size it is written at.
        int[] crop = centreCrop(uprightWidth, uprightHeight, aspectX, aspectY);
        int outWidth = crop[2];
        int outHeight = crop[3];
        if (resizeInside && requestedWidth > 0 && requestedHeight > 0)
        {
            double scale = Math.min(1.0, Math.min((double) requestedWidth / outWidth,
                    (double) requestedHeight / outHeight));
            outWidth = Math.max(1, (int) Math.round(outWidth * scale));
            outHeight = Math.max(1, (int) Math.round(outHeight * scale));
        }

        // Decode only as many pixels as the output needs: halve while the crop stays large enough.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (crop[2] / (options.inSampleSize * 2) >= outWidth
                && crop[3] / (options.inSampleSize * 2) >= outHeight)
            options.inSampleSize *= 2;

        Bitmap decoded;
        try (InputStream in = open(source))
        {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null)
            throw new IOException("Could not decode image: " + source);

        Bitmap upright = decoded;
        if (rotation != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }

        // Same centre crop on the decoded (possibly subsampled) pixels, then scale to the output.
        int[] sampledCrop = centreCrop(upright.getWidth(), upright.getHeight(), aspectX, aspectY);
        Bitmap cropped = Bitmap.createBitmap(upright, sampledCrop[0], sampledCrop[1], sampledCrop[2], sampledCrop[3]);
        Bitmap scaled = (cropped.getWidth() == outWidth && cropped.getHeight() == outHeight)
                ? cropped : Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);

        File file = File.createTempFile("cropped", extension(format), getCacheDir());
        boolean written;
        try (OutputStream out = new FileOutputStream(file))
        {
            written = scaled.compress(format, quality, out);
        }
        if (!written)
        {
            file.delete();
            throw new IOException("Could not write " + file);
        }

        return Uri.fromFile(file);
    }

    private InputStream open(Uri source) throws IOException
    {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null)
            throw new IOException("Cannot open " + source);
        return in;
    }

    /** Degrees clockwise the stored image must be turned, from its EXIF data (0 if unknown). */
    private int readRotation(Uri source)
    {
        // Below API 24 this stub ignores the EXIF orientation and leaves the image as stored,
        // while the library reads the orientation on older versions too.
        if (Build.VERSION.SDK_INT < 24)
            return 0;

        try (InputStream in = open(source))
        {
            int orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        catch (IOException | RuntimeException e)
        {
            return 0;
        }
    }

    /**
     * The largest rectangle of ratio aspectX:aspectY centred in width x height, as
     * {x, y, w, h}; the whole image when no ratio is given.
     */
    static int[] centreCrop(int width, int height, int aspectX, int aspectY)
    {
        int cropWidth = width;
        int cropHeight = height;

        if (aspectX > 0 && aspectY > 0)
        {
            if ((long) width * aspectY > (long) height * aspectX)
                cropWidth = (int) Math.max(1, Math.round((double) height * aspectX / aspectY));
            else
                cropHeight = (int) Math.max(1, Math.round((double) width * aspectY / aspectX));
        }

        cropWidth = Math.min(cropWidth, width);
        cropHeight = Math.min(cropHeight, height);

        return new int[]{(width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight};
    }

    private static String extension(Bitmap.CompressFormat format)
    {
        switch (format.name())
        {
            case "JPEG":
                return ".jpg";
            case "PNG":
                return ".png";
            default:
                return ".webp";
        }
    }
}
