/*
 * Exports a transaction receipt as a cash receipt and offers the result for sending by email. The
 * receipt arrives in the argument bundle, and onCreate builds a ReceiptExporter that calls back
 * onExportReady with a task. onExportReady registers the fragment on the bus, shows a progress
 * dialog and runs the task. Outcome events arrive through bus subscriptions and are handled at
 * once only while the fragment is resumed; otherwise they are queued with addEvent. Both outcomes
 * end by clearing state and asking the activity to show the controller fragment again.
 */
package cz.cylelin.aevi.smartpos.payment;

import android.os.Bundle;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess;
import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.task.ExportReceiptTask;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.util.PdfExporter.ExportReceipt;
import cz.cylelin.aevi.smartpos.util.ReceiptExporter;
import cz.cylelin.aevi.smartpos.util.ReceiptExporter.ExportListener;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;

/**
 * Fragment exporting a cash receipt.
 */
public class ReceiptExportFragment extends BaseControllerFragment implements ExportListener {

    private BackgroundEventsFacade eventsFacade;
    private ReceiptExporter exporter;

    public static ReceiptExportFragment newInstance(TransactionReceipt receipt) {
        ReceiptExportFragment f = new ReceiptExportFragment();
        Bundle args = new Bundle();
        args.putParcelable("receipt", receipt);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its instance across configuration changes, so onCreate, and
        // with it the export, is not run again after a rotation.
        setRetainInstance(true);
        Bundle args = getArguments();
        TransactionReceipt receipt = args.getParcelable("receipt");
        exporter = new ReceiptExporter(new ExportReceipt(receipt.getText(), receipt.getLogo()), getActivity(), this);
        exporter.export(null, ReceiptTypeEnum.CASH_RECEIPT);
    }

    @Override
    public void onExportReady(ExportReceiptTask task, ReceiptTypeEnum type) {
        // The bus is registered only once a task exists, so export events can only arrive after an
        // export has really started.
        SmartPosBus.getBus().register(this);
        getDialogHolder().showProgress(getString(R.string.progress_exporting));
        setTaskDefault(task);
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        eventsFacade = new BackgroundEventsFacade(this, this);
        eventsFacade.finish(getDialogHolder());
    }

    @Override
    public void onPause() {
        super.onPause();
        eventsFacade.dispatch();
    }

    @Subscribe
    public void onExportTaskError(ExportTaskError e) {
        // Dialogs and navigation need a resumed fragment; when it is not resumed the event is
        // stored with addEvent instead of being dropped.
        if (isResumed()) {
            String msg = getString(R.string.error_exporting, getString(R.string.cash_receipt));
            getDialogHolder().showMessage(getString(R.string.error_occurred), msg);
            clearState();
            getBaseActivity().showControllerFragment(this);
        } else {
            addEvent(e);
        }
    }

    @Subscribe
    public void onExportTaskSuccess(ExportTaskSuccess e) {
        if (isResumed()) {
            getDialogHolder().dismissDialog();
            // sendEmail returning false means no email client could take the exported file, so the
            // user gets a short toast instead of an error dialog.
            boolean sent = exporter.sendEmail(e.uri, true);
            if (!sent) {
                Toast.makeText(getActivity(), getString(R.string.error_no_email_client_found), Toast.LENGTH_SHORT).show();
            }
            clearState();
            getBaseActivity().showControllerFragment(this);
        } else {
            addEvent(e);
        }
    }

}
