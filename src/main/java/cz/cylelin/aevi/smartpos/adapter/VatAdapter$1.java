/*
 * Click handler for a VAT row's remove button. It passes the item and position captured when the
 * row was bound to the adapter listener's onRemoveClick.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;

class VatAdapter$1 implements View.OnClickListener {
    final VatAdapter adapter;
    final VatItem vatItem;
    final int position;

    VatAdapter$1(VatAdapter adapter, VatItem vatItem, int i) {
        this.adapter = adapter;
        this.vatItem = vatItem;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        this.adapter.listener.onRemoveClick(this.vatItem, this.position);
    }
}
