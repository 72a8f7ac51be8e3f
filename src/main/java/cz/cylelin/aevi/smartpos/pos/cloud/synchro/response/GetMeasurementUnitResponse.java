/*
 * Cloud response whose item class is MeasurementUnitItem; the caller's code goes unchanged to the
 * AeviCloudResponse constructor, and no items are added here.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

public class GetMeasurementUnitResponse extends AeviCloudResponse {

    public GetMeasurementUnitResponse(int code) {
        super(code);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return MeasurementUnitItem.class;
    }
}
