/*
 * Holds one timestamp per model item class, filled either from a cloud sync JSON reply or from a
 * Parcel, and written back only to a Parcel. The JSON path maps each data type name to a class
 * through AeviCloudConfiguration. The Parcel path stores the fully qualified class name and
 * restores the class by reflection, so both paths fill the same map. Writing to JSON is refused
 * with an exception.
 */
package cz.cylelin.aevi.smartpos.model;

import android.os.Parcel;

import cz.cylelin.aevi.smartpos.pos.cloud.AeviCloudConfiguration;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapping between data types and timestamps that delivers additional info from cloud sync process.
 */
public class AllTimestamps implements ModelItem {

    private static final String TAG = LogUtils.getTag(AllTimestamps.class);

    /**
     * Keyed by class, so a data type that appears twice keeps only the last timestamp read.
     */
    private final Map<Class<? extends ModelItem>, Long> timestamps = new HashMap<>();

    public AllTimestamps() {
    }

    public AllTimestamps(Parcel in) {
        this();

        int size = in.readInt();
        // The layout read here must mirror writeToParcel: an int count, then for each entry the
        // class name followed by its timestamp.
        for (int i = 0; i < size; i++) {
            String className = in.readString();
            // The timestamp is read before the class is resolved, so a skipped entry still
            // consumes its long and the entries after it stay aligned.
            long timestamp = in.readLong();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends ModelItem> clazz = (Class<? extends ModelItem>) Class.forName(className);
                timestamps.put(clazz, timestamp);
            } catch (ClassNotFoundException e) {
                // An unknown class name drops only that entry; the rest of the parcel is still
                // read.
                LogUtils.errorMessage(TAG, "Reading from parcel - could not get class '" + className + "'");
            }
        }
    }

    private AllTimestamps(JSONObject json) throws ItemJsonException {
        this();

        try {
            JSONArray timestampsJsonArray = json.getJSONArray("dataTypeTimeStamps");
            for (int i = 0, len = timestampsJsonArray.length(); i < len; i++) {
                JSONObject tsObject = timestampsJsonArray.getJSONObject(i);
                String dataType = tsObject.getString("DataType");
                long timestamp = tsObject.getLong("TimeStamp");
                Class<? extends ModelItem> modelItemClass = AeviCloudConfiguration.getModelItemClass(dataType);
                timestamps.put(modelItemClass, timestamp);
            }
        } catch (JSONException e) {
            // Any missing array or key aborts the whole object, and no partial result is returned.
            throw new ItemJsonException("Could not create AllTimestamps from JSON", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToJson(JSONObject json) {
        throw new UnsupportedOperationException("AllTimestamps object is not designed to be written to JSON");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timestamps.size());
        for (Map.Entry<Class<? extends ModelItem>, Long> timestampEntry : timestamps.entrySet()) {
            dest.writeString(timestampEntry.getKey().getName());
            dest.writeLong(timestampEntry.getValue());
        }
    }

    public static final ModelItem.Creator<AllTimestamps> CREATOR = new ModelItem.Creator<AllTimestamps>() {
        @Override
        public AllTimestamps createFromParcel(Parcel source) {
            return new AllTimestamps(source);
        }

        @Override
        public AllTimestamps createFromJson(JSONObject json) throws ItemJsonException {
            return new AllTimestamps(json);
        }

        @Override
        public AllTimestamps[] newArray(int size) {
            return new AllTimestamps[size];
        }
    };
}
