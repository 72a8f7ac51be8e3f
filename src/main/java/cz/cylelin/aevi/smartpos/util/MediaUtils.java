package cz.cylelin.aevi.smartpos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

import cz.cylelin.smartpos.util.LogUtils;

/**
 * Helpers to process images.
 */
public class MediaUtils {

    private static final String logTag = LogUtils.getTag(MediaUtils.class);

    /**
     * Returns a power of two, halving while both halves remain above the target. For example,
     * 4000x3000 with a target of 800x600 gives 4, which yields 1000x750, still at least the target
     * size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // Copied so the bitmap outlives the drawing cache, which is released when the cache is
        // disabled. A null cache would throw here.
        Bitmap returnedBitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        // Disable view drawing cache again
        view.setDrawingCacheEnabled(false);
        return returnedBitmap;
    }

    /**
     * Decodes a bitmap from a file using {@link BitmapFactory}.
     * The bitmap is sampled to desired width and height. This will produce smaller bitmap but with size ~ the desired one.
     * If the bitmap has been sampled this method will try to scale the bitmap to desired wxh.
     *
     * @return resized/scaled bitmap bounded by reqWidth and reqHeight.
     */
    public static Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        Bitmap sampledBitmap = decodeSampledBitmap(path, reqWidth, reqHeight);

        if (sampledBitmap != null) {
            Point scaledPoint = calculateScaledSize(reqWidth, reqHeight, sampledBitmap.getWidth(), sampledBitmap.getHeight());
            // Rescaled only when sampling left the bitmap over the bounds; otherwise the sampled
            // bitmap is returned as is.
            if ((scaledPoint.x != sampledBitmap.getWidth()) || (scaledPoint.y != sampledBitmap.getHeight())) {
                return Bitmap.createScaledBitmap(sampledBitmap, scaledPoint.x, scaledPoint.y, true);
            } else {
                return sampledBitmap;
            }

        } else {
            LogUtils.verbose(logTag, "Bitmap sampled to size " + reqWidth + "×" + reqHeight + "from file '" + path + "' is null");
            return null;
        }
    }

    /**
     * @param w application max for width
     * @param h application max for height
     * @param width original image width
     * @param height original image height
     * @return new size bounded by given application width and height
     */
    private static Point calculateScaledSize(int w, int h, int width, int height) {
        boolean ratioLower = width <= w && height <= h;
        if (ratioLower) {
            // both widths are lower, do not upscale - return original values
            return new Point(width, height);
        }
        // The smaller ratio keeps the aspect ratio and fits both bounds. For example, a 1000x750
        // image into 720x400 gives ratio min(0.72, 0.533), about 0.533, so 533x400. Values are
        // floored so they never exceed the bounds.
        double ratio = Math.min((double) w / width, (double) h / height);
        double widthRatio = Math.floor(width * ratio);
        double heightRatio = Math.floor(height * ratio);
        return new Point((int) widthRatio, (int) heightRatio);
    }

    /**
     * Decodes a bitmap from a file using {@link BitmapFactory}.
     * The bitmap is sampled to desired width and height. This will produce smaller bitmap but with size ~ the desired one.
     *
     * @return resized/scaled to some fraction of given reqWidth and reqHeight.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

}
