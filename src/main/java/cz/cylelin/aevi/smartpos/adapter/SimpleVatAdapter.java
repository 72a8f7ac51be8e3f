/*
 * Lists VAT rates as plain text rows or dropdown entries, each shown as a percentage label.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.content.Context;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;

import java.util.List;

public class SimpleVatAdapter extends SimpleAdapter<VatItem> {

    public SimpleVatAdapter(Context context, List<VatItem> data) {
        super(context, data, new SimpleVatAdapter$1());
    }
}
