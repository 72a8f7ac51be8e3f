/*
 * Shows SettingsMcmFragment and reuses a restored fragment only when it has that exact type.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import cz.cylelin.aevi.smartpos.ui.fragment.SettingsMcmFragment;

/**
 * Settings screen for MCM mobile payments.
 */
public class SettingsMcmActivity extends BaseActivity {

    @Override
    protected Object resolveFragment(Object currentFragment) {
        // A settings fragment kept across recreation stays.
        if (currentFragment instanceof SettingsMcmFragment) {
            return currentFragment;
        }
        // Any other restored fragment, or none, yields a fresh settings fragment.
        return new SettingsMcmFragment();
    }
}
