/*
 * Wraps one JSON object as a cloud response whose item class is AllTimestamps: the constructor
 * passes 1 to the AeviCloudResponse constructor, then hands the object to addItem.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.model.AllTimestamps;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

import org.json.JSONObject;

public class AllTimestampsResponse extends AeviCloudResponse {

    public AllTimestampsResponse(JSONObject json) {
        super(1);
        addItem(json);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return AllTimestamps.class;
    }
}
