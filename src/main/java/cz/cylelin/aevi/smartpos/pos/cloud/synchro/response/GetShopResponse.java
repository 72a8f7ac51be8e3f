/*
 * Cloud response whose item class is ShopItem; its constructor takes no argument and passes 1 to
 * the AeviCloudResponse constructor, adding no items.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

public class GetShopResponse extends AeviCloudResponse {

    public GetShopResponse() {
        super(1);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return ShopItem.class;
    }
}
