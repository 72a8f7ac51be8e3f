package cz.cylelin.aevi.smartpos.ui.dialog;

import android.support.v4.app.FragmentManager;

import java.math.BigDecimal;

/**
 * Dialog pro zadani cisla.
 */
public interface INumberPickerDialog {

    /**
     * Prida a zobrazi fragment ve zvolenem manageru.
     *
     * @param fragmentManager fragment manager
     * @param TAG tag
     */
    void show(FragmentManager fragmentManager, String TAG);

    /**
     * zjisti hodnotu,ktera byla do dialogu zadana.
     *
     * @return hodnota!
     */
    BigDecimal getValue();

}
