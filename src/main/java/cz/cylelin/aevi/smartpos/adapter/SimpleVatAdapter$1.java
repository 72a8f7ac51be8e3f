/*
 * Labels a VAT rate as its value plus a percent sign, so a value of 21 becomes "21%"; null gives
 * null.
 */
package cz.cylelin.aevi.smartpos.adapter;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;

class SimpleVatAdapter$1 implements SimpleAdapter$ToString<VatItem> {

    SimpleVatAdapter$1() {
    }

    @Override
    public String toText(VatItem object, int position) {
        return object == null ? null : object.getValue() + "%";
    }
}
