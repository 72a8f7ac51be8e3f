/*
 * Back-stack listener that refreshes the fragment's title through updateTitle whenever the
 * manager's back stack changes.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.support.v4.app.FragmentManager;

class BaseFragment$1 implements FragmentManager.OnBackStackChangedListener {
    final BaseFragment fragment;

    BaseFragment$1(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBackStackChanged() {
        fragment.updateTitle();
    }
}
