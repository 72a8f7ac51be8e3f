/*
 * Abstract BackgroundEventsFragment that ties background event handling and message bus
 * subscription to its lifecycle. Each onResume builds a new BackgroundEventsFacade over this
 * fragment, then calls finish with the activity's dialog holder and getTaskArgs. onPause hands the
 * same arguments to the facade's dispatch. registerBus and unregisterBus subscribe this object on
 * SmartPosBus, and unregistering tolerates a fragment that was never registered.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Bundle;

import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

public abstract class BaseControllerFragment extends BackgroundEventsFragment {

    /**
     * Built from getClass(), so each subclass logs under its own tag.
     */
    protected String logTag = LogUtils.getTag(getClass());

    private BackgroundEventsFacade facade;

    protected BaseActivity getBaseActivity() {
        // The cast assumes the host activity is a BaseActivity and throws ClassCastException
        // otherwise.
        return (BaseActivity) getActivity();
    }

    public DialogHolder getDialogHolder() {
        return getBaseActivity().getDialogHolder();
    }

    /**
     * The default is no arguments; subclasses override this to pass values to both finish and
     * dispatch.
     */
    protected Object[] getTaskArgs() {
        return new Object[0];
    }

    public void registerBus() {
        SmartPosBus.getBus().register(this);
        LogUtils.verbose(logTag, "Registering " + logTag + " to message bus");
    }

    public void unregisterBus() {
        try {
            SmartPosBus.getBus().unregister(this);
            LogUtils.verbose(logTag, logTag + " was unregistered from message bus");
        } catch (IllegalArgumentException e) {
            //if not present on bus then need to catch exception
            LogUtils.warn(logTag, logTag + " was not registered in SmartPosBus when unregister");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh facade is created on every onResume(), and onPause() uses it, so onResume() must
        // run before onPause().
        facade = new BackgroundEventsFacade(this, this);
        facade.finish(getBaseActivity().getDialogHolder(), getTaskArgs());
    }

    @Override
    public void onPause() {
        super.onPause();
        facade.dispatch(getTaskArgs());
    }
}
