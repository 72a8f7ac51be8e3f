/*
 * Decodes the image file at the constructor's path into a Bitmap on a background thread and passes
 * it to the Callback, unless the task was cancelled. The constructor calls onTaskStarted, so the
 * callback learns of the task before execute is called.
 */
package cz.cylelin.aevi.smartpos.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {

    private final Callback callback;
    private final String path;

    public LoadBitmapTask(Callback callback, String path) {
        this.callback = callback;
        this.path = path;
        callback.onTaskStarted(this);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return decodeBitmap(params);
    }

    protected Bitmap decodeBitmap(String... params) {
        // The execute arguments are ignored. decodeFile gives null for a file it cannot decode,
        // and that null reaches onBitmapLoaded.
        return BitmapFactory.decodeFile(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }

    protected void deliverResult(Bitmap result) {
        if (!isCancelled()) {
            callback.onBitmapLoaded(result);
        }
    }

    public interface Callback {

        void onTaskStarted(LoadBitmapTask loadBitmapTask);

        void onBitmapLoaded(Bitmap result);
    }
}
