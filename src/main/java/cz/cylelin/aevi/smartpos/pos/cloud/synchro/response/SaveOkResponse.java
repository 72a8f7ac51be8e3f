/*
 * Cloud response whose item class is RequestOkResult; unlike the other responses here, its
 * argument-free constructor passes 0 to the AeviCloudResponse constructor.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.model.RequestOkResult;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

public class SaveOkResponse extends AeviCloudResponse {

    public SaveOkResponse() {
        super(0);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return RequestOkResult.class;
    }
}
