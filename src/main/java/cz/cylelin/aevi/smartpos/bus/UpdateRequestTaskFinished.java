/*
 * Event reporting that an update request task finished, whether a restart is required, and an
 * optional Parcelable payload.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.smartpos.util.LogUtils;

public class UpdateRequestTaskFinished extends TaskFinished {

    private static final String logTag = LogUtils.getTag(UpdateRequestTaskFinished.class);

    public final boolean restartRequired;

    public final Parcelable payload;

    public UpdateRequestTaskFinished(Object eventBusSource, boolean restartRequired, Parcelable payload) {
        super(eventBusSource);
        this.restartRequired = restartRequired;
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // After the parent's fields, this writes sourceId and the restart flag as one byte (1 or
        // 0).
        dest.writeInt(sourceId);
        dest.writeByte((byte)(restartRequired ? 1 : 0));
        // A presence byte comes before the payload. When it is 1, the payload's class name and
        // then the payload itself follow; when it is 0, nothing more is written.
        dest.writeByte((byte)(payload != null ? 1 : 0));
        if (payload != null) {
            dest.writeString(payload.getClass().getName());
            dest.writeParcelable(payload, flags);
        }
    }

}
