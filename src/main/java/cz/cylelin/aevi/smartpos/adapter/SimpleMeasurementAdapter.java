/*
 * Lists measurement units as plain text rows or dropdown entries, each labelled by its unit text.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.content.Context;

import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;

import java.util.List;

public class SimpleMeasurementAdapter extends SimpleAdapter<MeasurementUnitItem> {

    public SimpleMeasurementAdapter(Context context, List<MeasurementUnitItem> data) {
        super(context, data, new SimpleMeasurementAdapter$1());
    }
}
