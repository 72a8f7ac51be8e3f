/*
 * Parcelable event that ends a delete task. The base writes the source's identity hash first, this
 * class then appends the success flag, and the reading constructor takes both back in that order.
 * The flag is a boxed Boolean written with writeValue, so a null flag comes back from the parcel
 * as null.
 */
package cz.cylelin.aevi.smartpos.bus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * End of a delete task, telling whether every item was deleted.
 */
public class DeleteTaskResult extends TaskFinished {

    public final Boolean success;

    public DeleteTaskResult(Object eventBusSource, Boolean success) {
        super(eventBusSource);
        this.success = success;
    }

    DeleteTaskResult(Parcel src) {
        super(src);
        // Must come after super(src), so the int the base reads is consumed before the flag.
        success = (Boolean) src.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DeleteTaskResult{" +
                "success=" + success +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(success);
    }

    public final static Parcelable.Creator<DeleteTaskResult> CREATOR = new Parcelable.Creator<DeleteTaskResult>() {
        @Override
        public DeleteTaskResult createFromParcel(Parcel source) {
            return new DeleteTaskResult(source);
        }

        @Override
        public DeleteTaskResult[] newArray(int size) {
            return new DeleteTaskResult[size];
        }
    };
}
