/*
 * Deletes the image file that an article item points to when its image path is non-empty, ignoring
 * whether the deletion succeeded.
 */
package cz.cylelin.aevi.smartpos.task;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.io.File;

public class InventoryItemDeleteProcessor implements ItemsDeleteAsyncTask.ItemDeleteProcessor<ArticleItem> {

    @Override
    public void process(ArticleItem item) {
        if (!StringUtils.isEmpty(item.getImagePath())) {
            new File(item.getImagePath()).delete();
        }
    }
}
