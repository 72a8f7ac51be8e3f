/*
 * Shows the point-of-sale home screen: a two-by-two grid of icons whose taps go to the dashboard
 * controller, and a warning strip whose content DashboardWarningHelper builds. The warning is
 * rebuilt from several sources: Bluetooth state broadcasts, changes to two preference keys,
 * external-device events on the bus, snooze timers and messages routed through the handler. Call
 * order matters. onCreate takes the controller and registers the Bluetooth receiver, onCreateView
 * builds the icons and injects the views, and onActivityCreated fetches the data fragment. onStart
 * then uses that data fragment to replay background events, subscribe to the bus and start the
 * device API check. onStop undoes most of onStart, but keeps the bus subscription while the data
 * fragment's task is still running.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.dashboard.DashboardController;
import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.helpers.DeviceApiHelper;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.DashboardWarning;
import cz.cylelin.aevi.smartpos.payment.card.TerminalUpdateFragment;
import cz.cylelin.aevi.smartpos.task.DeviceApiAsyncTask;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DataFragmentActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsActivity;
import cz.cylelin.aevi.smartpos.ui.activity.TestCloudActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.helper.DashboardFactory;
import cz.cylelin.aevi.smartpos.ui.helper.DashboardWarningHelper;
import cz.cylelin.aevi.smartpos.util.IntentUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.listener.BlockCheckListener;
import cz.cylelin.smartpos.model.DeviceApiResponseCode;
import cz.cylelin.smartpos.model.DeviceApiResponseStatus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Locale;

public class DashboardFragment extends BaseFragment implements Handler.Callback {

    static final String TAG = LogUtils.getTag(DashboardFragment.class);

    private DashboardFactory dashboardFactory;

    TableRow row1;

    TableRow row2;

    /**
     * Built in onCreateView; rebuildGrid reads adapter positions 0 to 3, so the adapter must hold
     * at least four items.
     */
    DashboardFactory.DashboardIcons icons;

    TextView warningText;

    private DashboardController dashboardController;

    /**
     * Set in onCreate and nulled in onDestroyView; the Bluetooth warning click does nothing while
     * it is null.
     */
    BtBroadcastReceiver bluetoothReceiver;

    /**
     * Shared state from the host activity, assigned in onActivityCreated; it holds the device API
     * task and receives this fragment as a result in onStop while a task runs.
     */
    DashboardActivity.DataFragment dataFragment;

    TextView poweredLabel;

    private BackgroundEventsFacade eventsFacade;

    private long startTime;

    private DialogHolder dialogHolder;

    /**
     * Locale the grid was last built for; it is saved under lastLocale across recreation so
     * onResume can tell whether the language changed.
     */
    private Locale currentLocale;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Delivers messages to handleMessage on the creating thread: 5 opens settings, 6 rebuilds the
     * warning, and 16 also marks the terminal transaction inactive.
     */
    final Handler handler = new Handler(this);

    /**
     * Clears both rows, then puts adapter items 0 and 1 in row1 and items 2 and 3 in row2. Each
     * cell gets a listener carrying its own index, so a tap on cell 2 calls
     * onDashboardItemClicked(2). Passing null as convertView asks the adapter for new views
     * instead of reusing removed ones.
     */
    private void rebuildGrid() {
        row1.removeAllViews();
        row2.removeAllViews();
        View aview = icons.adapter.getView(0, null, row1);
        aview.setOnClickListener(new DashboardItemClickListener1(this));
        row1.addView(aview, createCellParams());
        View aview1 = icons.adapter.getView(1, null, row1);
        aview1.setOnClickListener(new DashboardItemClickListener2(this));
        row1.addView(aview1, createCellParams());
        View aview2 = icons.adapter.getView(2, null, row2);
        aview2.setOnClickListener(new DashboardItemClickListener3(this));
        row2.addView(aview2, createCellParams());
        View aview3 = icons.adapter.getView(3, null, row2);
        aview3.setOnClickListener(new DashboardItemClickListener4(this));
        row2.addView(aview3, createCellParams());
    }

    /**
     * A width of 0 with weight 1 makes the cells in a row share its width evenly, so each of two
     * cells takes half. All four margins use dim_5 on tablets and dim_2 elsewhere. A new object is
     * returned per call because each child needs its own LayoutParams.
     */
    private TableRow.LayoutParams createCellParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        int dim = getResources().getBoolean(R.bool.isTablet) ? getResources().getDimensionPixelSize(R.dimen.dim_5)
                : getResources().getDimensionPixelSize(R.dimen.dim_2);
        params.rightMargin = dim;
        params.leftMargin = dim;
        params.topMargin = dim;
        params.bottomMargin = dim;
        return params;
    }

    /**
     * Reached through handler message 5; opens settings with the boolean extra
     * START_ACCOUNT_BLOCK_TASK set to true.
     */
    private void startSettingsWithBlockTask() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("START_ACCOUNT_BLOCK_TASK", true);
        startActivity(intent);
    }

    /**
     * True only when no stored task is running, the device API is enabled and it was not checked
     * recently. This keeps onStart from sending a second request while the stored one runs.
     */
    private boolean needsDeviceApiCheck() {
        DeviceApiAsyncTask task = dataFragment.task;
        return !(task != null && task.isRunning()) && DeviceApiHelper.isEnabled() && !DeviceApiHelper.isRecentlyChecked();
    }

    /**
     * A suppress time of -1 starts a snooze through the helper, whose onSnooze callback, when
     * called, posts message 6 after the interval. Otherwise the warning is rebuilt once the
     * current time has reached the stored time. For example, with suppressUntil 1000 and now 1500
     * the difference is 500, so the warning shows; with now 900 it is -100 and the current strip
     * is left as is.
     */
    private void refreshWarning() {
        long suppressUntil = DashboardWarningHelper.getSuppressUntilMillis();
        if (suppressUntil == -1) {
            DashboardWarningHelper.snoozeWarnings(new WarningCallbacks(this));
        }
        else if ((System.currentTimeMillis() - suppressUntil) >= 0) {
            Activity activity = getActivity();
            DashboardWarning warning = DashboardWarningHelper.buildWarning(activity, new WarningCallbacks(this));
            showWarning(warning);
        }
    }

    /**
     * The host must be a DataFragmentActivity; since the generic argument is erased, the cast
     * checks only that raw type. A wrong host is reported as IllegalStateException naming the
     * activity.
     */
    private DashboardActivity.DataFragment getDataFragment() {
        try {
            @SuppressWarnings("unchecked")
            DataFragmentActivity<DashboardActivity.DataFragment> df = (DataFragmentActivity<DashboardActivity.DataFragment>) getActivity();
            return df.getData();
        } catch (ClassCastException cce) {
            throw new IllegalStateException("Activity " + getActivity() + " is not instance of 'DataFragmentActivity<DashboardActivity.DataFragment>'!");
        }
    }

    /**
     * Null hides the strip. Spannable text is set as SPANNABLE so its link spans stay, and
     * LinkMovementMethod makes those links respond to taps.
     */
    private void showWarning(DashboardWarning warning) {
        if (warning == null) {
            warningText.setVisibility(View.GONE);
        }
        else {
            warningText.setBackgroundColor(warning.backgroundColor);
            warningText.setText(warning.text, warning.text instanceof Spannable
                    ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL);
            warningText.setLinkTextColor(warning.linkColor);
            warningText.setMovementMethod(LinkMovementMethod.getInstance());
            warningText.setVisibility(View.VISIBLE);
        }
    }

    /*
     * INNER CLASSES =====================================================
     */

    static class WarningCallbacks implements DashboardWarningHelper.Callbacks {
        /**
         * Maps warning-strip actions to the fragment; every click action except onBlockedAppClick
         * first checks that the fragment is still attached.
         */
        final DashboardFragment fragment;

        WarningCallbacks(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onBluetoothWarningClick() {
            // enable() only reports whether the request started, so the strip shows a starting
            // message and BtBroadcastReceiver later builds the real warning once the state turns
            // on.
            if (fragment.getActivity() != null && fragment.bluetoothReceiver != null) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.enable()) {
                    fragment.warningText.setText(fragment.getString(R.string.starting_bt));
                }
                else {
                    LogUtils.warn(TAG, "Cannot turn on bluetooth. BluetoothAdapter#enable() returned false");
                    Toast.makeText(fragment.getActivity(), "Cannot turn on BT", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSnooze(long snoozeInterval) {
            // Posts message 6 after snoozeInterval milliseconds; handleMessage then rebuilds the
            // warning if the fragment is still attached.
            fragment.handler.sendEmptyMessageDelayed(6, snoozeInterval);
        }

        @Override
        public void onCloseBatchClick() {
            if (fragment.getActivity() != null) {
                DashboardController.Provider provider = (DashboardController.Provider) fragment.getActivity();
                DashboardController controller = provider.getController();
                controller.startCloseBatch();
            }
        }

        @Override
        public void onUpdateClick() {
            if (fragment.getActivity() != null) {
                // Adds the update fragment without a container under the tag
                // terminalUpdateFragment, then hides the warning strip.
                TerminalUpdateFragment tuf = TerminalUpdateFragment.newInstance(16);
                fragment.getFragmentManager().beginTransaction()
                        .add(tuf, "terminalUpdateFragment")
                        .commit();
                fragment.showWarning(null);
            }
        }

        @Override
        public void onOutOfDateClick() {
            if (fragment.getActivity() != null) {
                try {
                    // An IllegalStateException from building or starting the market intent is
                    // logged and shown as a short toast instead of being thrown.
                    Intent intent = IntentUtils.createMarketIntent(fragment.getActivity());
                    fragment.getActivity().startActivity(intent);
                }
                catch (IllegalStateException e) {
                    LogUtils.warning(TAG, "No google play installed on the device", e);
                    Toast.makeText(fragment.getActivity(), "No Google Play found", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Forwards dialog result 5 with no arguments to the host activity, which must implement
         * DialogButtonRouter.
         */
        @Override
        public void onBlockedAppClick() {
            ((DialogButtonRouter) fragment.getActivity()).onDialogResult(5, new Object[0]);
        }
    }

    static class BtBroadcastReceiver extends BroadcastReceiver {

        final DashboardFragment fragment;

        BtBroadcastReceiver(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment.getActivity() != null) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                // Only the final ON and OFF states rebuild the warning; transitional states and a
                // missing extra, which is read as Integer.MIN_VALUE, are ignored.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    Activity activity = fragment.getActivity();
                    DashboardWarning warning = DashboardWarningHelper.buildWarning(activity, new WarningCallbacks(fragment));
                    fragment.showWarning(warning);
                }
            }
        }
    }

    /**
     * Clears the stored device API task after either a result or the end of the check, so
     * needsDeviceApiCheck allows a new request on a later start.
     */
    static class BlockCheckCallback implements BlockCheckListener {

        final DashboardFragment fragment;

        BlockCheckCallback(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        public void clearDeviceApiTask() {
            fragment.dataFragment.task = null;
        }

        @Override
        public void onResult(DeviceApiResponseStatus status, DeviceApiResponseCode code) {
            clearDeviceApiTask();
        }

        @Override
        public void onCheckFinished() {
            clearDeviceApiTask();
        }
    }

    static class AccountBlockedStateChangedListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        final DashboardFragment fragment;

        AccountBlockedStateChangedListener(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the blocked and out-of-date flags affect the warning; changes to any other key
            // are ignored.
            if ("prefSmartPosIsBlocked".equals(key) ||
                    "prefSmartPosOutOfDate".equals(key)) {
                DashboardWarning warning = DashboardWarningHelper.buildWarning(
                        fragment.getActivity(), new WarningCallbacks(fragment));
                fragment.showWarning(warning);
            }
        }
    }

    /**
     * Each of the four listeners forwards a fixed index that matches the adapter position its cell
     * was built from in rebuildGrid.
     */
    static class DashboardItemClickListener1 implements View.OnClickListener {
        final DashboardFragment fragment;

        DashboardItemClickListener1(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onDashboardItemClicked(0);
        }
    }

    static class DashboardItemClickListener2 implements View.OnClickListener {
        final DashboardFragment fragment;

        DashboardItemClickListener2(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onDashboardItemClicked(1);
        }
    }

    static class DashboardItemClickListener3 implements View.OnClickListener {
        final DashboardFragment fragment;

        DashboardItemClickListener3(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onDashboardItemClicked(2);
        }
    }

    static class DashboardItemClickListener4 implements View.OnClickListener {
        final DashboardFragment fragment;

        DashboardItemClickListener4(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onDashboardItemClicked(3);
        }
    }


    /*
     * LIFECYCLE METHODS =================================================
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The icons must exist before rebuildGrid reads their adapter. Injection sets row1, row2,
        // warningText and poweredLabel, so it must come before any of them is used.
        icons = dashboardFactory.createIcons(getActivity());
        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        Views.inject(this, view);

        // The powered-by label shows only where the show_powered_by_WN flag is true.
        poweredLabel.setVisibility(getResources().getBoolean(R.bool.show_powered_by_WN) ? View.VISIBLE : View.GONE);

        rebuildGrid();

        return view;
    }

    void checkDeviceApi() {
        if (needsDeviceApiCheck()) {
            // Storing the request in the data fragment lets needsDeviceApiCheck see it until
            // BlockCheckCallback clears it.
            dataFragment.task = DeviceApiHelper.sendRequest(getActivity(), new BlockCheckCallback(this));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement DashboardController.Provider, or this cast throws
        // ClassCastException.
        dashboardController = ((DashboardController.Provider) getActivity()).getController();
        dashboardFactory = new DashboardFactory();
        preferenceListener = new AccountBlockedStateChangedListener(this);
        bluetoothReceiver = new BtBroadcastReceiver(this);
        // Registered once per fragment creation and unregistered in onDestroyView.
        getActivity().registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        dialogHolder = getDialogHolder();

        // A fresh start records the current locale. A recreation restores the locale the grid was
        // last built for, so onResume can detect a change made while the fragment was away.
        if (savedInstanceState == null) {
            currentLocale = getResources().getConfiguration().locale;
        }
        else {
            currentLocale = (Locale) savedInstanceState.getSerializable("lastLocale");
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.app_long_name;
    }

    /**
     * Indexes 0 to 3 match the grid cells. Index 4 opens the test cloud screen, though rebuildGrid
     * builds no cell for it. Any other index does nothing.
     */
    public void onDashboardItemClicked(int index) {
        switch (index) {
            case 0:
                dashboardController.startSale();
                break;
            case 1:
                dashboardController.openCalculator();
                break;
            case 2:
                dashboardController.openTransactionsList();
                break;
            case 3:
                dashboardController.openInventory();
                break;
            case 4:
                startActivity(new Intent(getActivity(), TestCloudActivity.class));
                break;
            default:
                // NOOP
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires a DialogButtonRouter host. When delivered, message 5 opens settings,
        // and message 16 clears the active transaction and rebuilds the warning.
        DialogButtonRouter router = (DialogButtonRouter) getActivity();
        router.dispatchMessage(handler.obtainMessage(5));
        router.dispatchMessage(handler.obtainMessage(16));
        // dataFragment first becomes available here, so onStart and onStop can rely on it but
        // onCreate and onCreateView cannot.
        dataFragment = getDataFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        Locale loc = getResources().getConfiguration().locale;
        // The grid is rebuilt only when the locale differs from the one it was last built for, for
        // example after a switch from en to de while stopped.
        if (!currentLocale.equals(loc)) {
            rebuildGrid();
            currentLocale = loc;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("lastLocale", currentLocale);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // Marks the terminal transaction inactive, then falls through to rebuild the warning
            // the same way as message 6.
            case 16:
                TerminalServiceManager.getInstance().setTransactionActive(false);
                //no break

            // Bluetooth/Device API warnings snoozed, show them again
            case 6:
                // A delayed message can arrive after detach, so the rebuild needs an attached
                // activity.
                if (getActivity() != null) {
                    showWarning(DashboardWarningHelper.buildWarning(getActivity(), new WarningCallbacks(this)));
                }
                break;

            case 5:
                startSettingsWithBlockTask();
                break;

            default: // NOOP
                break;
        }
        // Returning true marks every message as handled, including unknown ones.
        return true;
    }

    @Subscribe
    public void onExternalDeviceState(ExternalDeviceState state) {

        // Only events for the device type activated in settings refresh the warning.
        if (state.device == SettingsHelper.getInstance().getActivatedDeviceType()) {
            refreshWarning();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        startTime = System.currentTimeMillis();

        // A new facade is built on each start from the data fragment and this fragment. finish
        // runs here with the dialog holder, and dispatch runs on the same instance in onStop.
        eventsFacade = new BackgroundEventsFacade(dataFragment, this);
        eventsFacade.finish(dialogHolder, new Object[0]);

        // Subscribes onExternalDeviceState to the bus; onStop unsubscribes only when the data
        // fragment's task is not running.
        SmartPosBus.getBus().register(this);

        refreshWarning();
        checkDeviceApi();

        SmartPosApp smartPosApp = SmartPosApp.getInstance();
        // The preference listener stays registered from onStart until onStop.
        smartPosApp.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        eventsFacade.dispatch();

        // While a task runs, the fragment stays on the bus and is handed to the data fragment as
        // its result. Otherwise it leaves the bus and the data fragment's state is cleared.
        if (!dataFragment.isTaskRunning()) {
            try {
                // Unregistering a fragment that is not registered throws IllegalArgumentException,
                // which is ignored here.
                SmartPosBus.getBus().unregister(this);
            }
            catch (IllegalArgumentException e) {
                // NOOP
            }

            dataFragment.clearState();
        }
        else {
            dataFragment.setResults(new Object[]{this});
        }

        SmartPosApp smartPosApp = SmartPosApp.getInstance();
        smartPosApp.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registerReceiver call in onCreate; nulling the field makes
        // onBluetoothWarningClick do nothing from now on.
        getActivity().unregisterReceiver(bluetoothReceiver);
        bluetoothReceiver = null;
    }

}
