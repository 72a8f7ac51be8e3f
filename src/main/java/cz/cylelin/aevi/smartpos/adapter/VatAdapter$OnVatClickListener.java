/*
 * Receives taps on a VAT row's remove button or value text, together with the item and its
 * position.
 */
package cz.cylelin.aevi.smartpos.adapter;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;

public interface VatAdapter$OnVatClickListener {
    void onRemoveClick(VatItem vatItem, int position);
    void onValueClick(VatItem vatItem, int position);
}
