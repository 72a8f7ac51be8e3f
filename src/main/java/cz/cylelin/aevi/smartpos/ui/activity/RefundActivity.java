/*
 * Shows the RefundFragment and creates one only when the base class has no fragment left from
 * recreation.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import cz.cylelin.aevi.smartpos.ui.fragment.RefundFragment;

/**
 * Entry of a refund: the amount is typed on the calculator, then the overview takes it on.
 */
public class RefundActivity extends BaseActivity {

    @Override
    protected Object resolveFragment(Object currentFragment) {
        return currentFragment == null ? new RefundFragment() : currentFragment;
    }
}
