/*
 * Abstract support fragment that keeps the activity title and action bar title in step with a
 * string resource. A nonzero value passed to setTitleRes wins, and otherwise the subclass's
 * getTitleRes is used. The title is applied in onActivityCreated and again on every back stack
 * change, through a listener that onDestroyView removes. getBackgroundFragment finds or creates
 * the shared BackgroundEventsFragment under a fixed tag.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    protected BackgroundEventsFragment getBackgroundFragment() {
        // The cast assumes any fragment under this tag is a BackgroundEventsFragment.
        BackgroundEventsFragment ret = (BackgroundEventsFragment) getFragmentManager().findFragmentByTag("background_task_fragment_tag");
        if (null == ret) {
            ret = new BackgroundEventsFragment();
            // Added without a container, so it has no view and is found later only by this tag.
            getFragmentManager().beginTransaction().add(ret, "background_task_fragment_tag").commit();
        }
        return ret;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public DialogHolder getDialogHolder() {
        return getBaseActivity().getDialogHolder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private int titleRes;

    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Returns this so calls can be chained.
     */
    public BaseFragment setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public abstract int getTitleRes();

    protected void updateTitle() {
        int titleRes = this.titleRes;
        // Zero means unset; e.g. when setTitleRes was never called, getTitleRes is used, and if
        // that is also 0 the title is left unchanged.
        if (titleRes == 0) {
            titleRes = getTitleRes();
        }
        if (titleRes != 0) {
            final BaseActivity activity = getBaseActivity();
            // getActivity() is null while the fragment is detached, so the title is skipped then.
            if (activity != null) {
                activity.setTitle(titleRes);
                ActionBar bar = activity.getSupportActionBar();
                if (bar != null) {
                    bar.setTitle(titleRes);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backStackListener = new BaseFragment$1(this);
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
        updateTitle();
    }

    @Override
    public void onDestroyView() {
        if (backStackListener != null) {
            // Removing the listener stops callbacks into a fragment whose view is gone; nulling it
            // makes a repeated onDestroyView skip the removal.
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }
}
