/*
 * Cloud response whose item class is VatItem; the caller's code goes unchanged to the
 * AeviCloudResponse constructor, and no items are added here.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

public class GetVatItemsResponse extends AeviCloudResponse {

    public GetVatItemsResponse(int code) {
        super(code);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return VatItem.class;
    }
}
