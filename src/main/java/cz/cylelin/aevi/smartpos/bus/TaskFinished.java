package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the events that end a background task. The source is kept only as its identity hash, so
 * the event can be parceled while the task it came from cannot.
 */
public abstract class TaskFinished implements Parcelable {

    /**
     * Identity hash of the object that posted the event, 0 for none.
     */
    protected final int sourceId;

    public TaskFinished(Object eventBusSource) {
        sourceId = eventBusSource == null ? 0 : System.identityHashCode(eventBusSource);
    }

    protected TaskFinished(Parcel src) {
        sourceId = src.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceId);
    }
}
