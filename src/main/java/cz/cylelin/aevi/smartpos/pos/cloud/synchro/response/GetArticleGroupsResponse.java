/*
 * Cloud response whose item class is ArticleGroupItem; the caller's code goes straight to the
 * AeviCloudResponse constructor, and nothing here adds items.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleGroupItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

public class GetArticleGroupsResponse extends AeviCloudResponse {

    public GetArticleGroupsResponse(int code) {
        super(code);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return ArticleGroupItem.class;
    }
}
