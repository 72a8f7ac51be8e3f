/*
 * Shows a description and two buttons that open the MCM or ICMP settings screens, and drives the
 * bug-report export flow through Otto events. Progress and export events are shown as dialogs
 * while the fragment is resumed. Otherwise they are queued in the background fragment. On each
 * resume, a new BackgroundEventsFacade is built and finished with the dialog holder, and onPause
 * dispatches through that same facade. At activity creation, a message from MessageHandler goes to
 * the hosting activity, and a returned profile name leads to a bug report.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsIcmpActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsMcmActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.helper.BugReportHelper;
import cz.cylelin.aevi.smartpos.ui.helper.BugReportHelper.BugReportExportEvent;
import cz.cylelin.aevi.smartpos.ui.helper.BugReportHelper.BugReportProgressEvent;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;

public class DashboardInactiveFragment extends BaseFragment {
    /**
     * Static so the static MessageHandler can use it when it logs that the fragment was collected.
     */
    static final String logTag = LogUtils.getTag(DashboardInactiveFragment.class);

    @InjectView(R.id.overview_text)
    TextView text;
    @InjectView(R.id.btn_activate_mcm)
    Button activateMcmButton;
    @InjectView(R.id.btn_activate_icmp)
    Button activateIcmpButton;

    private BackgroundEventsFragment backgroundEventsFragment;
    private DialogHolder dialogHolder;
    private BackgroundEventsFacade backgroundEventsFacade;
    /**
     * Created in onCreate, which runs before onActivityCreated obtains a message from it.
     */
    private MessageHandler messageHandler;

    /**
     * Reads the injected fields, so it must run only after Views.inject in onCreateView. It puts
     * the app's long name into the description and then wires the buttons.
     */
    private void updateDescription() {
        text.setText(getString(R.string.dashboard_inactive_description, getString(R.string.app_long_name)));
        setClickListeners();
    }

    private void setClickListeners() {
        activateMcmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsMcmActivity.class);
                startActivity(intent);
            }
        });
        activateIcmpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsIcmpActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_dashboard_inactive, container, false);
        // Fills the @InjectView fields from this view, so text and both buttons are null before
        // this call.
        Views.inject(this, v);
        dialogHolder = getDialogHolder();

        updateDescription();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new MessageHandler(this);
    }

    @Override
    public int getTitleRes() {
        return R.string.app_long_name;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before any event handler or onResume runs, because both use it without a
        // null check.
        backgroundEventsFragment = getBackgroundFragment();
        // The hosting activity must implement DialogButtonRouter, or this cast throws
        // ClassCastException.
        DialogButtonRouter router = (DialogButtonRouter) getActivity();
        router.dispatchMessage(messageHandler.obtainMessage(MessageHandler.WHAT_PROFILE_NAME_READ));
    }

    @Subscribe
    public void onBugReportExportEvent(BugReportExportEvent event) {
        // Events that arrive while the fragment cannot show them are queued in the background fragment
        if (isResumed()) {
            // Clears the stored background state before this event is shown directly.
            backgroundEventsFragment.clearState();
            dialogHolder.dismissDialog();
            if (event.type == BugReportHelper.EventType.SUCCESS) {
                String recipient = BugReportHelper.getRecipientAddress(getActivity());
                // Without a stored recipient, a contacts dialog is shown instead, carrying the
                // report uri.
                if (recipient != null) {
                    BugReportHelper.sendBugReport(getActivity(), recipient, event.detail, event.uri);
                } else {
                    BugReportHelper.newContactsDialog(getActivity(), event.uri, 1).show(getFragmentManager(), "dialog");
                }
            } else {
                // Any type other than SUCCESS is treated as a failure and shown as a message with
                // its error text.
                dialogHolder.showMessage(event.message, event.errorText);
            }
        } else {
            backgroundEventsFragment.addEvent(event);
        }
    }

    @Subscribe
    public void onBugReportProgressEvent(BugReportProgressEvent event) {
        if (isResumed()) {
            // Progress is shown only while resumed, otherwise it waits in the queue like export
            // events.
            dialogHolder.showProgress(event.message);
        } else {
            backgroundEventsFragment.addEvent(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new facade is built on each resume from the background fragment and this fragment, and
        // onPause uses this instance.
        backgroundEventsFacade = new BackgroundEventsFacade(backgroundEventsFragment, this);
        backgroundEventsFacade.finish(dialogHolder);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the facade created in onResume(), so onResume() must run before onPause().
        backgroundEventsFacade.dispatch();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive. If the fragment has been collected, the message is logged and dropped.
     */
    static class MessageHandler extends Handler {
        private final static int WHAT_PROFILE_NAME_READ = 1;

        private final WeakReference<DashboardInactiveFragment> fragmentRef;

        public MessageHandler(DashboardInactiveFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DashboardInactiveFragment fragment = fragmentRef.get();
            if (fragment == null) {
                LogUtils.warn(logTag, "Handler H: DashboardInactiveFragment was garbage collected");
                return;
            }
            switch (msg.what) {
                case WHAT_PROFILE_NAME_READ: {
                    // msg.obj must be an Object[] whose first element is a ProfileName. When that
                    // element is null, nothing is saved or sent.
                    Object resultObj[] = (Object[]) msg.obj;
                    BugReportHelper.ProfileName name = (BugReportHelper.ProfileName) resultObj[0];
                    if (name != null) {
                        // Saves the display name in the settings before the report is sent to the
                        // name's address and uri, with no detail text.
                        SettingsHelper.getInstance().setContactsProfileName(name.displayName.toString());
                        BugReportHelper.sendBugReport(fragment.getActivity(), name.address, null, name.uri);
                    }
                    break;
                }
            }
        }
    }
}
