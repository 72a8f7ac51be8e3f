/*
 * Write-only model item sent to the cloud to cancel a document. It holds only the header uid,
 * writes it under the JSON key UID and parcels it as a single string. Its creator rebuilds it from
 * a parcel but throws on JSON input, so the item can only go out.
 */
package cz.cylelin.aevi.smartpos.model.receipt;

import android.os.Parcel;

import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the cloud to cancel the document with the given header uid. It is not stored.
 */
public class CancelDocument implements ModelItem {

    public final static Creator<CancelDocument> CREATOR = new Creator<CancelDocument>() {
        @Override
        public CancelDocument createFromParcel(final Parcel source) {
            // The parcel holds only the uid string that writeToParcel wrote.
            return new CancelDocument(source.readString());
        }

        @Override
        public CancelDocument[] newArray(final int size) {
            return new CancelDocument[size];
        }

        @Override
        public CancelDocument createFromJson(final JSONObject json) {
            throw new UnsupportedOperationException("CancelDocument object is not designed to be created from JSON source");
        }
    };

    private final String documentHeaderUid;

    public CancelDocument(String documentHeaderUid) {
        this.documentHeaderUid = documentHeaderUid;
    }

    @Override
    public void writeToJson(final JSONObject json) throws ItemJsonException {
        try {
            json.put("UID", documentHeaderUid);
        } catch (JSONException e) {
            // Wrapped in ItemJsonException, the checked exception writeToJson declares.
            throw new ItemJsonException("Could not write CancelDocument object to JSON", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(documentHeaderUid);
    }
}
