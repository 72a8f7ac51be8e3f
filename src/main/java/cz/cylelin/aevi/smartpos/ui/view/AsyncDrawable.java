/*
 * Bitmap drawable that starts empty and keeps a weak link to the LoadBitmapTask filling it.
 * Callers can find the task through it, and getTask returns null once the task is collected.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cz.cylelin.aevi.smartpos.task.LoadBitmapTask;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {

    private final WeakReference<LoadBitmapTask> taskReference;

    public AsyncDrawable(Resources res, LoadBitmapTask task) {
        // The cast selects the Bitmap constructor, with no bitmap yet.
        super(res, (Bitmap) null);
        taskReference =
                new WeakReference<>(task);
    }

    public LoadBitmapTask getTask() {
        return taskReference.get();
    }
}
