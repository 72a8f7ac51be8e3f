/*
 * Decides what an inventory row's image shows: a tick bitmap when the item is selected, a
 * placeholder when the file is missing, and otherwise the file loaded in the background. A loading
 * view holds an AsyncDrawable carrying its task, which taskOf reads back. shouldReload uses that
 * task to skip or cancel loads, and the bitmap callback uses it to drop stale results.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cz.cylelin.aevi.smartpos.task.LoadBitmapTask;
import cz.cylelin.aevi.smartpos.ui.view.AsyncDrawable;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;

class InventoryListAdapter$ViewHolder$ImageFactory {

    public static int backgroundColor(Context context, boolean selected) {
        int bgRes = selected ? R.color.goods_item_no_image_bgr : android.R.color.transparent;
        int color = context.getResources().getColor(bgRes);
        return color;
    }

    public static ImageView.ScaleType scaleTypeFor(String imagePath, boolean selected) {
        // Example: an existing file that is not selected gets FIT_CENTER for the photo. A selected
        // item or a missing file gets CENTER for the fixed bitmaps.
        return (fileExists(imagePath) && !selected) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER;
    }

    public static void loadImage(String imagePath, ImageView imageView) {
        if (shouldReload(imagePath, imageView)) {
            Context context = imageView.getContext();
            LoadBitmapTask task = new LoadBitmapTask(new InventoryListAdapter$ViewHolder$BitmapLoadedCallback(imageView), imagePath);
            // The placeholder is set before execute so that taskOf on this view already returns
            // the new task when the result arrives.
            imageView.setImageDrawable(new AsyncDrawable(context.getResources(), task));
            task.execute();
        }
    }

    private static boolean fileExists(String imagePath) {
        return imagePath != null && new File(imagePath).exists();
    }

    public static Bitmap bitmapFor(String imagePath, boolean selected) {
        // A null result tells the caller to load the file from disk.
        return selected ? InventoryListAdapter$ViewHolder.acceptBitmap
                : (!fileExists(imagePath) ? InventoryListAdapter$ViewHolder.noImageBitmap : null);
    }

    static LoadBitmapTask taskOf(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    public static boolean shouldReload(String imagePath, ImageView imageView) {
        final LoadBitmapTask task = taskOf(imageView);
        boolean shouldReload;
        if (task != null) {
            final String taskPah = task.getPath();
            // Example: a view loading /a.png and asked for /b.png cancels that task and reloads.
            // Asked for /a.png again, it keeps the running task.
            if (taskPah == null || !taskPah.equals(imagePath)) {
                task.cancel(true);
                shouldReload = true;
            } else {
                shouldReload = false;
            }
        } else {
            shouldReload = true;
        }
        return shouldReload;
    }

}
