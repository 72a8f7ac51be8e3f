package cz.cylelin.aevi.smartpos.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cz.cylelin.smartpos.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream helpers for the external storage and content URIs.
 */
public class StorageUtils {

    private static final String logTag = LogUtils.getTag(StorageUtils.class);

    private static final int BUFFER_SIZE = 8192;

    /**
     * File path behind a file URI, or the data column of a content URI; null when there is none.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return index < 0 ? null : cursor.getString(index);
                }
            } catch (RuntimeException e) {
                LogUtils.warning(logTag, "Cannot resolve file path of '" + uri + "'", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static InputStream openInputStream(Context context, Uri uri) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("No content for '" + uri + "'");
        }
        return stream;
    }

    /**
     * Copies the whole stream into the file and closes the stream.
     */
    public static void copyStreamToFile(InputStream stream, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copy(stream, out);
        } finally {
            out.close();
            stream.close();
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        copyStreamToFile(new FileInputStream(source), destination);
    }

    public static void writeStreamToPath(InputStream stream, String path) throws IOException {
        copyStreamToFile(stream, new File(path));
    }

    /**
     * Writes the stream into a new file of the pictures directory, named after the source file, and
     * returns the URI of the written file. (A camera photo is itself a temp file there, which is
     * deleted once the image is taken.)
     */
    public static Uri saveStreamToMediaStore(String sourcePath, InputStream stream) throws IOException {
        File destination = File.createTempFile("image", "_" + new File(sourcePath).getName(), MediaStoreUtils.getPicturesDirectory());
        copyStreamToFile(stream, destination);
        return Uri.fromFile(destination);
    }

    /**
     * The public downloads directory, created when asked for and missing.
     */
    public static File getExternalStorageDir(boolean create) {
        File dir = new File(ExportImportFiles.downloadsPath);
        if (create && !dir.exists() && !dir.mkdirs()) {
            LogUtils.warn(logTag, "Cannot create directory " + dir);
        }
        return dir;
    }

    /**
     * Working directory for export files, in the app's cache.
     */
    public static File getExportDir(Context context) {
        File cache = context.getExternalCacheDir();
        File dir = new File(cache != null ? cache : context.getCacheDir(), "export");
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.warn(logTag, "Cannot create directory " + dir);
        }
        return dir;
    }

    public static byte[] readFileBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the file of a file URI, or the content behind a content URI.
     */
    public static boolean deleteFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().delete(uri, null, null) > 0;
        }
        return new File(uri.getPath()).delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
