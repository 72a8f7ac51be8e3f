/*
 * Labels a measurement unit with its own text, ignoring position; a null unit gives null text.
 */
package cz.cylelin.aevi.smartpos.adapter;

import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;

class SimpleMeasurementAdapter$1 implements SimpleAdapter$ToString<MeasurementUnitItem> {

    SimpleMeasurementAdapter$1() {
    }

    @Override
    public String toText(MeasurementUnitItem object, int position) {
        return object == null ? null : object.getText();
    }
}
