/*
 * Cloud response whose item class is ArticleItem; the caller's code goes unchanged to the
 * AeviCloudResponse constructor, and no items are added here.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

public class GetArticlesResponse extends AeviCloudResponse {

    public GetArticlesResponse(int code) {
        super(code);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return ArticleItem.class;
    }
}
