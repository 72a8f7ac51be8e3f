package cz.cylelin.aevi.smartpos.task;

import android.os.AsyncTask;

import cz.cylelin.aevi.smartpos.bus.DeleteTaskProgress;
import cz.cylelin.aevi.smartpos.bus.DeleteTaskResult;
import cz.cylelin.aevi.smartpos.provider.Provider;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.List;

/**
 * @param <T> Type of items to be deleted and which is supported by underlying {@link Provider implementation.}
 */
public class ItemsDeleteAsyncTask<T> extends AsyncTask<Void, Double, Boolean> {

    private static final String TAG = LogUtils.getTag(ItemsDeleteAsyncTask.class);
    private final ItemDeleteProcessor<T> processor;
    private List<T> items;
    private Provider<T,?> provider;
    private final DeleteTaskProgress progress;

    /**
     * All three arguments are required. An empty list is rejected, which also keeps the per-item
     * progress share below finite.
     */
    public ItemsDeleteAsyncTask(final List<T> items, final Provider<T,?> provide, final ItemDeleteProcessor<T> callback) {
        if (provide == null) {
            throw new IllegalArgumentException("InventoryProvider (param provide) cannot be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("ItemDeleteCallback (param callback) cannot be null");
        }
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("List of items to delete cannot be null or empty");
        }
        this.items = items;
        this.provider = provide;
        this.processor = callback;
        progress = new DeleteTaskProgress(0);
    }

    protected Boolean deleteItems(Void... params) {
        // Each item adds an equal share of 100 percent. For example, 4 items add 25.0 each, so the
        // last one brings the total to about 100.
        final double increment = 100.0 / items.size();
        double percentDone = 0;
        int columnsUpdated = 0;
        for (T ki : items) {
            // The processor runs before the provider delete, so related data is handled while the
            // item still exists.
            processor.process(ki);
            columnsUpdated += provider.delete(ki);
            percentDone += increment;
            publishProgress(percentDone);
        }
        // Success means the counts returned by provider.delete add up exactly to the number of
        // items. For example, 3 items need a total of 3.
        return items.size() == columnsUpdated;
    }

    protected void publishResult(Boolean result) {
        SmartPosBus.getBus().post(new DeleteTaskResult(this, result));
    }

    protected void updateProgress(Double... values) {
        // The same progress event object is reused, and only the whole percent is kept, so 33.3 is
        // posted as 33.
        progress.percents = values[0].intValue();
        SmartPosBus.getBus().post(progress);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return deleteItems(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        publishResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Posts the initial 0 percent before any background work starts.
        SmartPosBus.getBus().post(progress);
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        updateProgress(values);
    }

    /**
     * @param <T> Type of items to be deleted and which is supported by underlying {@link Provider implementation.}
     * This callback can be used to process originally deleted items before the deletion itself. It can for instance delete some files in the filesystem or
     * delete other objects in DB related to the objects marked to deletion.
     */
    public interface ItemDeleteProcessor<T> {

        void process(T item);
    }
}
