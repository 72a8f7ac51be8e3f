/*
 * Click handler on an inventory row image. It reads the item's current checked state from the
 * adapter's item checker, passes it to the selection listener, and rebinds the row only if the
 * listener returns a different state.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

class InventoryListAdapter$1 implements View.OnClickListener {

    final InventoryListAdapter adapter;
    final ArticleItem item;
    final InventoryListAdapter$ViewHolder viewHolder;

    InventoryListAdapter$1(InventoryListAdapter adapter, ArticleItem item, InventoryListAdapter$ViewHolder viewHolder) {
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        boolean oldStatus = this.adapter.itemChecker.isChecked(this.item);
        boolean newStatus = this.adapter.itemSelectedListener.onItemChecked(this.item, oldStatus);
        // An unchanged result leaves the row untouched, which is how the listener rejects a
        // toggle.
        if (oldStatus != newStatus) {
            this.viewHolder.bind(this.item, newStatus);
        }
    }
}
