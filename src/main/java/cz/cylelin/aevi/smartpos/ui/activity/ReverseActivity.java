/*
 * Shows the ReverseFragment and reuses a fragment restored after recreation instead of creating a
 * new one.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import cz.cylelin.aevi.smartpos.ui.fragment.ReverseFragment;

/**
 * Shows the last card payment and starts its reversal on confirmation.
 */
public class ReverseActivity extends BaseActivity {

    @Override
    protected Object resolveFragment(Object currentFragment) {
        return currentFragment == null ? new ReverseFragment() : currentFragment;
    }
}
