/*
 * Deletes the entries directly inside one directory, as a Runnable run inline or on a thread. An
 * entry that cannot be deleted, such as a non-empty subdirectory, is only logged.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.smartpos.util.LogUtils.warn;

import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;

class CleanExportDirJob implements Runnable {

    private static final String TAG = LogUtils.getTag(CleanExportDirJob.class);

    private final File dir;

    public CleanExportDirJob(File dir) {
        this.dir = dir;
    }

    @Override
    public void run() {
        try {
            File[] files = dir.listFiles();
            // listFiles gives null when the path is not a readable directory, so there is nothing
            // to clean.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (!file.delete()) {
                    warn(TAG, "Unable to delete file '" + file + "'");
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }
}
