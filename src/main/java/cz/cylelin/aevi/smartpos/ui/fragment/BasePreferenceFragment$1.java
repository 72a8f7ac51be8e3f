/*
 * Framework back-stack listener that calls updateTitle on its preference fragment whenever the
 * back stack changes.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.FragmentManager;

class BasePreferenceFragment$1 implements FragmentManager.OnBackStackChangedListener {
    final BasePreferenceFragment fragment;
    
    BasePreferenceFragment$1(BasePreferenceFragment basepreferencefragment) {
        fragment = basepreferencefragment;
    }

    @Override
    public void onBackStackChanged() {
        fragment.updateTitle();
    }
}
