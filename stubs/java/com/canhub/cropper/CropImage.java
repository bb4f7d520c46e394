/*
 * Stand-in for CanHub Android-Image-Cropper's CropImage (library not served here): picks an
 * image with the system chooser (ACTION_GET_CONTENT, image/*) and crops it with the stand-in's
 * CropImageActivity, which centre-crops to the aspect ratio asked, scales it to fit inside the
 * requested size and writes it, compressed as asked, to a file in the app's cache dir.
 * Needs in the app manifest:
 *   <activity android:name="com.canhub.cropper.CropImageActivity" android:exported="false"
 *       android:theme="@android:style/Theme.Translucent.NoTitleBar" />
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage
{
    /** Request code of startPickImageActivity's chooser. */
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    /** Request code of ActivityBuilder.start's crop activity. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** Result code of the crop activity when cropping failed. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    // Intent extras between ActivityBuilder, CropImageActivity and getActivityResult.
    static final String EXTRA_SOURCE_URI = "com.canhub.cropper.SOURCE_URI";
    static final String EXTRA_COMPRESS_FORMAT = "com.canhub.cropper.COMPRESS_FORMAT";
    static final String EXTRA_COMPRESS_QUALITY = "com.canhub.cropper.COMPRESS_QUALITY";
    static final String EXTRA_ASPECT_X = "com.canhub.cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.canhub.cropper.ASPECT_Y";
    static final String EXTRA_REQUESTED_WIDTH = "com.canhub.cropper.REQUESTED_WIDTH";
    static final String EXTRA_REQUESTED_HEIGHT = "com.canhub.cropper.REQUESTED_HEIGHT";
    static final String EXTRA_REQUESTED_SIZE_OPTIONS = "com.canhub.cropper.REQUESTED_SIZE_OPTIONS";
    static final String EXTRA_RESULT_URI = "com.canhub.cropper.RESULT_URI";

    private CropImage()
    {
    }

    /** Starts the system chooser for an image; the answer comes with PICK_IMAGE_CHOOSER_REQUEST_CODE. */
    public static void startPickImageActivity(Activity activity)
    {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);

        // This stub offers only the system chooser for existing content, while the library's
        // chooser also lists camera apps so that a new photo can be taken.
        activity.startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /** The Uri of the image picked, from the chooser's result data; null if there is none. */
    public static Uri getPickImageResultUri(Context context, Intent data)
    {
        // Null data gives null here, while the library treats null data, or a camera result, as a
        // camera capture and returns its capture output Uri.
        return (data != null) ? data.getData() : null;
    }

    /** Starts building a crop request for the image at source. */
    public static ActivityBuilder activity(Uri source)
    {
        return new ActivityBuilder(source);
    }

    /** The result of the crop activity, from its result data; null if there is none. */
    public static CropImageView.CropResult getActivityResult(Intent data)
    {
        if (data == null)
            return null;

        String uri = data.getStringExtra(EXTRA_RESULT_URI);
        return new CropImageView.CropResult((uri != null) ? Uri.parse(uri) : null);
    }

    /** A crop request; start() runs it in CropImageActivity. */
    public static final class ActivityBuilder
    {
        private final Uri mSource;
        private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
        private int mCompressQuality = 90;
        private int mAspectX;
        private int mAspectY;
        private int mRequestedWidth;
        private int mRequestedHeight;
        private CropImageView.RequestSizeOptions mRequestedSizeOptions;

        ActivityBuilder(Uri source)
        {
            mSource = source;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format)
        {
            if (format == null)
                throw new IllegalArgumentException("format must not be null");
            mCompressFormat = format;
            return this;
        }

        /** @param quality 0..100, as Bitmap.compress takes it */
        public ActivityBuilder setOutputCompressQuality(int quality)
        {
            if (quality < 0 || quality > 100)
                throw new IllegalArgumentException("quality must be 0..100: " + quality);
            mCompressQuality = quality;
            return this;
        }

        /** The crop keeps width:height = aspectX:aspectY. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY)
        {
            if (aspectX <= 0 || aspectY <= 0)
                throw new IllegalArgumentException("aspect ratio must be positive: " + aspectX + ":" + aspectY);
            mAspectX = aspectX;
            mAspectY = aspectY;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options)
        {
            if (width <= 0 || height <= 0)
                throw new IllegalArgumentException("requested size must be positive: " + width + "x" + height);
            if (options == null)
                throw new IllegalArgumentException("options must not be null");
            mRequestedWidth = width;
            mRequestedHeight = height;
            mRequestedSizeOptions = options;
            return this;
        }

        /** Starts CropImageActivity; the answer comes with CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity)
        {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, (mSource != null) ? mSource.toString() : null);
            intent.putExtra(EXTRA_COMPRESS_FORMAT, mCompressFormat.name());
            intent.putExtra(EXTRA_COMPRESS_QUALITY, mCompressQuality);
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            intent.putExtra(EXTRA_REQUESTED_WIDTH, mRequestedWidth);
            intent.putExtra(EXTRA_REQUESTED_HEIGHT, mRequestedHeight);
            if (mRequestedSizeOptions != null)
                intent.putExtra(EXTRA_REQUESTED_SIZE_OPTIONS, mRequestedSizeOptions.name());

            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
