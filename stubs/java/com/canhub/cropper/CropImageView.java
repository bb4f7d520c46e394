/*
 * Stand-in for CanHub Android-Image-Cropper's CropImageView (library not served here). The
 * stand-in crops without an interactive view (see CropImageActivity), so this class only holds
 * the two nested types the app uses: RequestSizeOptions and CropResult.
 */
package com.canhub.cropper;

import android.net.Uri;

/**
 * Its RequestSizeOptions has only RESIZE_INSIDE, while the library's enum also has NONE, SAMPLING,
 * RESIZE_FIT and RESIZE_EXACT.
 */
public final class CropImageView
{
    private CropImageView()
    {
    }

    /** How the cropped image is fitted to the size given with setRequestedSize. */
    public enum RequestSizeOptions
    {
        /**
         * Scale down, keeping the aspect ratio, until both sides fit inside the requested width
         * and height; an image already inside is left at its size.
         */
        RESIZE_INSIDE
    }

    /** What CropImage.getActivityResult reads back from the crop activity's result. */
    public static class CropResult
    {
        private final Uri mUri;

        CropResult(Uri uri)
        {
            mUri = uri;
        }

        /** The cropped image file (a file:// Uri in the app's cache dir), or null on failure. */
        public Uri getUri()
        {
            return mUri;
        }
    }
}
