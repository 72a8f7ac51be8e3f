/*
 * Interface for objects that can supply a BaseControllerFragment.
 */
package cz.cylelin.aevi.smartpos.payment;

import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;

public interface PaymentControllerProvider {
    public BaseControllerFragment getControllerFragment();
}
