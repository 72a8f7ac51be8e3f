/*
 * Abstract framework preference fragment that sets the activity and action bar titles from a
 * string resource. This happens when the activity is created and again on every back stack change.
 * The field value is used unless it is 0, in which case getTitleRes supplies the resource.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

public abstract class BasePreferenceFragment extends PreferenceFragment {

    public abstract int getTitleRes();

    private int titleRes;

    protected void updateTitle() {
        int titleRes = this.titleRes;
        if (titleRes == 0) {
            titleRes = getTitleRes();
        }
        if (getActivity() != null) {
            getActivity().setTitle(titleRes);
            if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().setTitle(titleRes);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener keeps the title in step with back navigation between fragments.
        getFragmentManager().addOnBackStackChangedListener(new BasePreferenceFragment$1(this));
        updateTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
