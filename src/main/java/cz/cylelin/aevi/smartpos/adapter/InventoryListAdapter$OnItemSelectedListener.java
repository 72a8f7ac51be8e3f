package cz.cylelin.aevi.smartpos.adapter;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

/**
 * Callback that may accept or veto a check toggle.
 */
public interface InventoryListAdapter$OnItemSelectedListener {

    /**
     * Handle toggle of 'selected' flag for an item.
     *
     * @param item Item being toggled.
     * @param checked Current value of the 'checked' flag.
     * @return The new value of the flag. The change of flag value is accepted only if it is different then the original 'checked' flag value.
     */
    boolean onItemChecked(ArticleItem item, boolean checked);
}
