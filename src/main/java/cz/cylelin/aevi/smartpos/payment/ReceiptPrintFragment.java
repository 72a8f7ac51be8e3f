/*
 * Prints a transaction receipt through the shared ReceiptPrintService singleton and reports
 * progress to the user. On first creation the fragment registers itself as a status callback;
 * onActivityCreated either aborts with a warning when no printer is configured, or registers the
 * bus, reports IN_PROGRESS and starts printing. Service updates, and PrinterNotConnected bus
 * events mapped to DISCONNECTED, all go through onPrintStatus, which shows a toast or dialog. Any
 * state other than IN_PROGRESS ends the job: callback and bus are removed and the activity returns
 * to the controller fragment. The printed flag, saved in instance state, keeps a recreated
 * fragment from printing again.
 */
package cz.cylelin.aevi.smartpos.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.printing.PrintReceipt;
import cz.cylelin.aevi.smartpos.printing.PrintStatusCallback;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintService;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNotConnected;
import cz.cylelin.aevi.smartpos.printing.model.PrintJobState;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogStdFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Fragment responsible for ticket printing
 */
public class ReceiptPrintFragment extends BaseControllerFragment implements PrintStatusCallback {

    /**
     * Set to true as soon as IN_PROGRESS or PRINTED is shown, and saved in onSaveInstanceState, so
     * onActivityCreated never starts a second print after recreation.
     */
    private boolean printed = false;
    /**
     * The toast currently on screen, or null; kept so it can be cancelled and so a repeat of the
     * same message can be skipped.
     */
    private PrintingToast toast;
    /**
     * Application context and print service are assigned in onCreate only when there is no saved
     * state.
     */
    private Context context;
    private ReceiptPrintService printService;
    /**
     * Parent view group for the toast layout, looked up in onActivityCreated.
     */
    private ViewGroup toastRoot;

    public static ReceiptPrintFragment newInstance(TransactionReceipt transactionReceipt) {
        ReceiptPrintFragment fragment = new ReceiptPrintFragment();
        Bundle args = new Bundle();
        args.putParcelable("receipt", transactionReceipt);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * FAILED shares the not-connected text with DISCONNECTED; any other state returns null, which
     * onPrintStatus logs and skips.
     */
    private String getStateMessage(PrintJobState state) {
        switch (state) {
            case IN_PROGRESS:
                return context.getString(R.string.printing_in_progress);
            case DISCONNECTED:
                return context.getString(R.string.printer_not_connected);
            case FAILED:
                return context.getString(R.string.printer_not_connected);
            case PRINTED:
                return context.getString(R.string.successfuly_printed);
            default:
                return null;
        }
    }

    private void dismissToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private void showStateInfo(PrintJobState state, String message) {
        LogUtils.verbose(logTag, "Showing info for state " + state);

        // Repeated events with the same text are ignored: a second IN_PROGRESS finds the toast
        // already showing the in-progress text and does nothing.
        if (toast != null && TextUtils.equals(toast.getText(), message)) {
            LogUtils.verbose(logTag, "Toast already displayed → skipping this event");
        } else {
            switch (state) {
                case DISCONNECTED:
                case FAILED:
                    /*
                    Dismiss toast first
                     */
                    dismissToast();
                    // While resumed the error is shown as a dialog; otherwise it falls back to a
                    // long toast.
                    if (isResumed()) {
                        int icon = R.drawable.ic_printer;
                        MessageDialogStdFragment.create(getString(R.string.warning), message, icon)
                                .show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        toast = new PrintingToast(context, message, toastRoot);
                        toast.showWithGravity(false, Toast.LENGTH_LONG);
                    }
                    break;
                case IN_PROGRESS:
                case PRINTED:
                    dismissToast();
                    // Setting printed on IN_PROGRESS too means a job that has started counts as
                    // printed for recreation.
                    printed = true;
                    toast = new PrintingToast(context, message, toastRoot);
                    // Status toasts are centred vertically; IN_PROGRESS stays long, PRINTED short.
                    toast.showWithGravity(true, state == PrintJobState.IN_PROGRESS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

                    break;
            }
        }
    }


    /**
     * Called by the service and internally. It captures the activity first, shows the message for
     * known states, and treats every state except IN_PROGRESS as final.
     */
    @Override
    public void onPrintStatus(int id, PrintJobState state) {
        //store Activity reference
        final BaseActivity activity = getBaseActivity();

        LogUtils.verbose(logTag, "onUpdate with PrintJobState='" + state + "' when activity " + (activity == null ? "is null" : "is not null") + " and fragment " + (isResumed() ? "is resumed" : "is not resumed"));

        String message = getStateMessage(state);
        if (message == null) {
            LogUtils.warn(logTag, "Unknown state '" + state + "'. No message will be displayed");
        } else {
            //display information about printer state
            showStateInfo(state, message);
        }

        // DISCONNECTED, FAILED and PRINTED end the job here, so later service updates no longer
        // reach this fragment.
        if (state != PrintJobState.IN_PROGRESS) {
             /*
            unregister callback and bus
             */
            printService.removeStatusCallback(this);
            unregisterBus();
             /*
            move back to previous controller as printing is finished.
             */
            if (activity != null) {
                // Navigation is skipped when the fragment is detached, because there is no
                // activity to switch controllers.
                activity.showControllerFragment(ReceiptPrintFragment.this);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only printed is restored; context and printService are set, and the callback registered,
        // only on first creation.
        if (savedInstanceState != null) {
            printed = savedInstanceState.getBoolean("printed");
        } else {
            context = getActivity().getApplicationContext();
            printService = ReceiptPrintService.getInstance();
            // The callback is registered before onActivityCreated starts printing, so no status
            // update is missed.
            printService.addStatusCallback(this);
        }
    }


    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        /*
        retrieve the layout which will hold Toasts
         */
        toastRoot = (ViewGroup) getActivity().findViewById(R.id.toast_layout_root);

        // A fragment restored with printed set does nothing more here.
        if (!printed) {
            // Without a configured printer the job is abandoned at once: warning dialog, callback
            // and bus removed, and back to the controller fragment.
            if (!SettingsHelper.getInstance().isPrinterConfigured()) {
                String message = getString(R.string.printer_not_connected);
                MessageDialogStdFragment.createWithPositive(getString(R.string.warning), message, 0, 0)
                        .show(getActivity().getFragmentManager(), "dialog");
                /*
                As callback is no longer needed, removed it along with bus and return back to Controller Fragment
                 */
                printService.removeStatusCallback(this);
                unregisterBus();
                getBaseActivity().showControllerFragment(this);
            } else {
                //register bus for receiving PrinterNotConnected
                registerBus();

                TransactionReceipt receipt = getArguments().getParcelable("receipt");

                PrintReceipt printReceipt = new PrintReceipt(receipt.getText(), receipt.getLogo());

                // IN_PROGRESS is reported locally before printing starts, so the progress toast
                // appears at once and printed becomes true before printReceipt runs.
                onPrintStatus(0, PrintJobState.IN_PROGRESS);

                printService.printReceipt(printReceipt);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps printed across recreation; onCreate reads it back.
        outState.putBoolean("printed", printed);
    }

    @Subscribe
    public void onPrinterNotConnected(PrinterNotConnected event) {
        LogUtils.verbose(logTag, "Got PrinterNotConnected event");
        // Not connected is handled as a DISCONNECTED status, so it takes the same final path:
        // message, unregistering and navigation.
        onPrintStatus(0, PrintJobState.DISCONNECTED);
    }

}
