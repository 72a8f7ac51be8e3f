/*
 * Receives the result of a background bitmap load and puts it into an image view only if that view
 * still shows the placeholder of the same task. The view and the task are both held weakly, so a
 * pending load keeps neither alive.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cz.cylelin.aevi.smartpos.task.LoadBitmapTask;

import java.lang.ref.WeakReference;

class InventoryListAdapter$ViewHolder$BitmapLoadedCallback implements LoadBitmapTask.Callback {

    private final WeakReference<ImageView> mImageViewReference;

    private WeakReference<LoadBitmapTask> task;

    public InventoryListAdapter$ViewHolder$BitmapLoadedCallback(ImageView imageView) {
        mImageViewReference = new WeakReference<ImageView>(imageView);
        task = new WeakReference<LoadBitmapTask>(null);
    }

    @Override
    public void onBitmapLoaded(Bitmap value) {
        if (value != null) {
            final ImageView imageView = mImageViewReference.get();
            final LoadBitmapTask currentTask =
                InventoryListAdapter$ViewHolder$ImageFactory.taskOf(imageView);
            // A recycled row may have started a newer load since. Comparing with the task found on
            // the view drops stale results, and a view that has been collected is skipped.
            if (task.get() == currentTask && imageView != null) {
                imageView.setImageBitmap(value);
            }
        }
    }

    @Override
    public void onTaskStarted(LoadBitmapTask task) {
        this.task = new WeakReference<LoadBitmapTask>(task);
    }

}
