package cz.cylelin.aevi.smartpos.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers to process images.
 */
public final class MediaStoreUtils {

    /**
     * Display size detected when the class is loaded.
     */
    public final static Point displaySize = getDisplaySize(SmartPosApp.getAppContext());
    public final static String logTag = LogUtils.getTag(MediaStoreUtils.class);

    private MediaStoreUtils() {
    }

    public static Intent createImageChooserIntent(Context context) {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(getIntent, context.getString(R.string.choose_logo));
    }

    public static Intent createImageChooserIntentWithCapture(Context mContext, Uri cameraFileUri) {
        final String dialogTitle = mContext.getString(R.string.title_choose_image);
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // Take photo using a camera.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);

        //Prepare intents chooser
        Intent chooser = Intent.createChooser(galleryIntent, dialogTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        return chooser;
    }

    public static Uri scaleAndSaveImageUri(Context context, Uri srcUri, Bitmap.CompressFormat format, int quality) throws IOException {
        // 1. Resolve file path
        String srcFilePath = StorageUtils.resolveFilePath(context, srcUri);

        // When no file path can be resolved, the content is copied to a temp file in Pictures so
        // the decoder has a path. That temp file is not deleted here.
        if (StringUtils.isEmpty(srcFilePath)) {
            LogUtils.verbose(logTag, "Real path from uri '" + srcUri + "' is '" + srcFilePath + "'. We are going to try use ContentResolver to "
                             + "obtain InputStream and copy the file.");
            try {
                InputStream stream = StorageUtils.openInputStream(context, srcUri);
                File tempFile = createTempImageFile();
                StorageUtils.copyStreamToFile(stream, tempFile);
                srcFilePath = tempFile.getAbsolutePath();
            } catch (IOException ex2) {
                throw new IOException("Path was null and we could not obtain file from content resolver", ex2);
            }
        }

        LogUtils.verbose(logTag, "File '" + srcFilePath + "' will be decoded as bitmap. The bitmap will be also scaled to '" + displaySize);
        // 2. Create scaled bitmap
        Bitmap scaledBitmap = MediaUtils.decodeScaledBitmap(srcFilePath, displaySize.x, displaySize.y);
        if (scaledBitmap != null) {

            // 3. Create target stream and scale bitmap into it
            ByteArrayOutputStream targetOuputStream = new ByteArrayOutputStream();
            if (scaledBitmap.compress(format, quality, targetOuputStream)) {
                // 4. Write stream into path
                InputStream inputStream = new ByteArrayInputStream(targetOuputStream.toByteArray());
                // The saved entry is keyed by the source path, which may be the temp copy.
                return StorageUtils.saveStreamToMediaStore(srcFilePath, inputStream);
            } else {
                throw new BitmapCompressException("Cannot create bitmap. Cannot save scaled bitmap into stream");
            }
        } else {
            throw new BitmapCompressException("Cannot create bitmap from path '" + srcFilePath + "'. Scaled bitmap is NULL");
        }
    }

    /**
     * Look for image which could be the result of capturing using a camera.
     * Try to retrieve Uri from data, if null, try to use uri from camera capture
     */
    public static Uri getPickedImageUri(Intent data, File cameraPhotoFile) {

        Uri targetUri = null;
        if ((data != null) && (data.getData() != null)) {
            targetUri = data.getData();
        } else if (cameraPhotoFile != null && cameraPhotoFile.length() > 0) {
            targetUri = Uri.fromFile(cameraPhotoFile);
        }
        return targetUri;
    }

    public static File getPicturesDirectory() {
        // Created on demand; the result of mkdirs is ignored, so the directory may still be
        // missing.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SmartySeller");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static boolean isImageFile(File imageFile) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
        // With bounds-only decoding, a file that cannot be decoded reports -1 sizes. Here 0 still
        // counts as an image.
        return (bounds.outHeight >= 0) && (bounds.outWidth >= 0);
    }

    /**
     * Tries to resolve display size using context. Used internally by contant {@link #displaySize}.
     *
     * @param context application context
     * @return size for width and height restrictions from resource or current display width.
     */
    private static Point getDisplaySize(Context context) {
        int displayWidth = getDisplayWidth(context);
        int displayHeightSetting = getInventoryImageHeight(context);

        // The width comes from the current display; the height comes from a dimension resource,
        // not the screen.
        return new Point(displayWidth, displayHeightSetting);
    }

    /**
     * Create a temporary image file in location Pictures.
     *
     * @return A file in directory Pictures with prefix "tempPhoto"
     */
    public static File createTempImageFile() throws IOException {
        File pictures = getPicturesDirectory();
        // The "tempPhoto" prefix is what deleteTempPhotos matches on, so the two must stay in
        // sync.
        return File.createTempFile("tempPhoto", ".jpg", pictures);
    }

    /**
     * Try to delete the image file on the given uri.
     *
     * @param context The context
     * @param imageUri The uri to delete
     */
    public static void deleteImageUri(Context context, Uri imageUri) {
        if (imageUri != null) {
            StorageUtils.deleteFile(context, imageUri);
        }
    }

    /**
     * Scale an existing image to suit the app's display size parameters.
     *
     * @param imageFile The image file which should be scaled.
     * @throws IOException Thrown when there is an issue with reading or writing to the file.
     */
    public static void scaleImageFile(File imageFile) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Only oversized images are rewritten; smaller ones are left byte-for-byte unchanged.
        // Rewrites always use JPEG at quality 75, even for other source formats.
        if ((options.outWidth > displaySize.x) || (options.outHeight > displaySize.y)) {
            Bitmap scaledBitmap = MediaUtils.decodeScaledBitmap(imageFile.getAbsolutePath(), displaySize.x, displaySize.y);
            if (scaledBitmap != null) {
                ByteArrayOutputStream targetOutputStream = new ByteArrayOutputStream();
                if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, targetOutputStream)) {
                    // write scaled bitmap back to the file
                    InputStream inputStream = new ByteArrayInputStream(targetOutputStream.toByteArray());
                    StorageUtils.writeStreamToPath(inputStream, imageFile.getAbsolutePath());
                } else {
                    throw new BitmapCompressException("Cannot create bitmap. Cannot save scaled bitmap into stream");
                }
            } else {
                throw new BitmapCompressException("Cannot create bitmap. Scaled bitmap is NULL");
            }
        }
    }

    private static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int currentDisplayWidth;
        // Display.getSize exists only from API 13; older devices use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point dispSize = new Point();
            wm.getDefaultDisplay().getSize(dispSize);
            currentDisplayWidth = dispSize.x;
        } else {
            currentDisplayWidth = wm.getDefaultDisplay().getWidth();
        }
        return currentDisplayWidth;
    }

    /**
     * Delete any temporary photos that might exist in the Pictures directory.
     */
    public static void deleteTempPhotos() {
        File[] tempFiles = getPicturesDirectory().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("tempPhoto");
            }
        });
        // listFiles returns null if the directory is missing or unreadable; then nothing is
        // deleted. Delete results are ignored.
        if (tempFiles == null) {
            return;
        }
        for (File f : tempFiles) {
            f.delete();
        }
    }

    private static int getInventoryImageHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.inventory_item_image_height);
    }

    /**
     * Creates a .nomedia file in the pictures directory to ensure any pictures from the product inventory will not be listed when using the stock gallery
     * application.
     *
     * @return True if the file already exists or was created successfully, false otherwise
     */
    public static boolean createNoMediaFile() {
        File nomedia = new File(getPicturesDirectory(), ".nomedia");
        // An existing file counts as success. A false from createNewFile is returned without a log
        // entry.
        if (!nomedia.exists()) {
            try {
                return nomedia.createNewFile();
            } catch (IOException e) {
                LogUtils.errorMessage(logTag, ".nomedia was not created! Pictures from inventory will be listed in Gallery.");
                return false;
            }
        }
        return true;
    }

}
