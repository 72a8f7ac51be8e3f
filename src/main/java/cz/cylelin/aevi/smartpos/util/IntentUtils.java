/*
 * Builds Intents to open the app's store page and to pick a file, and checks with PackageManager
 * that some activity can handle each one. The store link tries the market scheme first, then the
 * web URL, and throws IllegalStateException if neither resolves. File picking uses
 * ACTION_GET_CONTENT with an optional MIME type, wrapped in a chooser. When fallback is requested,
 * the in-app FileExplorer activity is either offered inside that chooser or returned alone when
 * nothing handles GET_CONTENT.
 */
package cz.cylelin.aevi.smartpos.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cz.cylelin.aevi.smartpos.ui.activity.FileExplorer;

import java.util.List;

public class IntentUtils {

    public static Intent createMarketIntent(Context context) {

        String appPackage = context.getPackageName();
        // The market scheme resolves only when a store app is installed; otherwise the web URL
        // below is tried, which a browser can open.
        Intent mpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));

        if (!isIntentResolvable(context, mpIntent)) {
            mpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage));
            if (!isIntentResolvable(context, mpIntent)) {
                throw new IllegalStateException(
                        "Intent for Google Play cannot be created because no activity that can handle GPlay intent or url to GPlay is available");
            }
        }
        return mpIntent;
    }

    /**
     * When GET_CONTENT cannot be resolved, fallback true returns the bare FileExplorer intent
     * without a chooser, and fallback false rethrows. When it can be resolved, fallback true also
     * adds FileExplorer to the chooser as an extra initial intent.
     */
    public static Intent createFileChooserIntent(final Context context, final CharSequence chooserTitle, final Boolean isImport,
                                                 final String extension, final String initialDir, boolean fallback) {

        Intent getContentIntent;
        try {
            // Passing false makes an unresolvable intent throw, so the choice of what to do next
            // is made here.
            getContentIntent = createGetContentIntent(context, extension, isImport, initialDir, false);
        } catch (IllegalStateException e) {
            if (fallback) {
                return createGetContentIntent(context, extension, isImport, initialDir, true);
            } else {
                throw e;
            }
        }

        Intent chooserIntent = Intent.createChooser(getContentIntent, chooserTitle);
        if (fallback) {
            Intent explorerIntent = createFileExplorerIntent(context, extension, isImport, initialDir);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{explorerIntent});
        }
        return chooserIntent;
    }

    public static Intent createFileExplorerIntent(Context context, String extension, final Boolean isImport, final String initialDir) {

        Intent explorerIntent = new Intent(context, FileExplorer.class);
        if (extension != null) {
            // The value is used as the intent's MIME type after lowercasing, so "Text/CSV" becomes
            // "text/csv"; null leaves the type unset.
            explorerIntent.setType(extension.toLowerCase());
        }
        // isImport and initialDir may be null and are stored as given under these two keys.
        explorerIntent.putExtra("is_import", isImport);
        explorerIntent.putExtra("start_dir", initialDir);
        return explorerIntent;
    }

    public static Intent createGetContentIntent(Context context, String extension, final Boolean isImport, final String initialDir,
                                                boolean fallback) {

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        if (extension != null) {
            getContentIntent.setType(extension.toLowerCase());
        }
        // CATEGORY_OPENABLE limits the match to providers whose content can be opened as a stream.
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

        if (isIntentResolvable(context, getContentIntent)) {
            return getContentIntent;
        } else if (fallback) {
            return createFileExplorerIntent(context, extension, isImport, initialDir);
        } else {
            throw new IllegalStateException("No activity to handle " + getContentIntent);
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager pkgManager = context.getPackageManager();
        // With flags 0, any matching activity counts, not only those in the default category. An
        // empty result means the intent cannot be started.
        List<ResolveInfo> availableActivities = pkgManager.queryIntentActivities(intent, 0);
        return availableActivities.size() > 0;
    }

}
