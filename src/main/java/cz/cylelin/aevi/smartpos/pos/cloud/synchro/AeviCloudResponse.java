/*
 * Collects raw JSON items in the order they are added; parsers add them one at a time. The
 * capacity only presizes the list and does not limit how many items it can hold.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Parsed answer of the cloud: the JSON objects of the items it delivered, in the order given,
 * each to be read as getItemClass() (see AeviCloudResponseProcessor).
 */
public abstract class AeviCloudResponse {

    private final List<JSONObject> items;

    public AeviCloudResponse(int capacity) {
        items = new ArrayList<>(capacity);
    }

    public void addItem(JSONObject item) {
        items.add(item);
    }

    public Collection<JSONObject> getItems() {
        // Returns the live list, not a copy, so items added later are also visible through an
        // earlier returned collection.
        return items;
    }

    public abstract Class<? extends ModelItem> getItemClass();
}
