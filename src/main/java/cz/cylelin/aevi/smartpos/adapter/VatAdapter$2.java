/*
 * Click handler for a VAT row's value text. It passes the item and position captured when the row
 * was bound to the adapter listener's onValueClick.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;

class VatAdapter$2 implements View.OnClickListener {
    final VatAdapter adapter;
    final VatItem vatItem;
    final int position;

    VatAdapter$2(VatAdapter adapter, VatItem vatItem, int i) {
        this.adapter = adapter;
        this.vatItem = vatItem;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        this.adapter.listener.onValueClick(this.vatItem, this.position);
    }
}
