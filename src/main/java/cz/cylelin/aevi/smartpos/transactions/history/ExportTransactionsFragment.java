/*
 * Exports a list of transactions to a file through ExportTask, either as a plain export or as the
 * backup step before deletion. Dialog buttons arrive as ExportHandler messages: 1001 runs
 * performExport, 1002 cancels or closes, and 1003 sends the file by e-mail. Task progress, success
 * and error arrive as bus events. On success, a backup reports true to the host and finishes,
 * while a plain export keeps the uri and offers to send it. onExportFinished is the exit and
 * empties the export directory on a new thread.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.smartpos.util.LogUtils.debug;
import static cz.cylelin.smartpos.util.LogUtils.verbose;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ExportTaskProgress;
import cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.task.ExportTask;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.util.StorageUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportTransactionsFragment extends BaseControllerFragment {

    /**
     * Also the file name prefix: the app name with spaces turned into underscores, then
     * _Transactions_, so a two-word name becomes First_Second_Transactions_.
     */
    private static final String TAG =
            SmartPosApp.getAppContext().getString(R.string.app_name).replace(' ', '_') + "_Transactions_";
    /**
     * Appended to the prefix in performExport, giving names of the form prefix plus
     * yyyy-MM-dd_HH-mm-ss for the current time.
     */
    private static final SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
    private ExportHandler handler;
    // this fragment can be opened either to 1) do real export or 2) do backup of transactions before their deletion
    private boolean doingBackupBeforeDelete;
    /**
     * Location of a finished plain export. It is set on success, kept across recreation through
     * onSaveInstanceState, and required by onSendEmailAction.
     */
    private Uri uri;
    // list of transactions to export. It can be null or empty and one has to check it
    private
    List<Transaction> transactions;


    private void showExportWarning() {
        verbose(logTag, "showExportWarning");
        MessageDialogFragment dialog =
                TransactionExportHelper.createExportConfirmDialog(getActivity(), 1001, 1002);
        getDialogHolder().showDialog(dialog);
    }

    private void showNothingToExport() {
        verbose(logTag, "showNothingToExport");
        MessageDialogFragment dialog = TransactionExportHelper.createNoTransactionsDialog(getActivity());
        getDialogHolder().showDialog(dialog);
    }

    private void onExportFinished() {
        verbose(logTag, "onExportFinished");
        // With true, the directory is emptied on a new thread, so this call does not wait for the
        // deletes.
        cleanExportDir(true);
        unregisterBus();
        getBaseActivity().showControllerFragment(this);
    }

    public static ExportTransactionsFragment newInstance(List<Transaction> transactions, int emailSendAction) {
        ExportTransactionsFragment fragment = new ExportTransactionsFragment();
        Bundle args = new Bundle();
        putTransactions(args, transactions);
        args.putInt("sendEmailAction", emailSendAction);
        args.putBoolean("doingBackupBeforeDelete", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An exact ArrayList is stored as is, and any other list, including an ArrayList subclass, is
     * copied into a new ArrayList. null is stored as null, which onCreate then treats as nothing
     * to export.
     */
    private static void putTransactions(Bundle bundle, List<Transaction> transactions) {
        if (transactions == null) {
            bundle.putParcelableArrayList("transactions", null);
        } else if (transactions.getClass() == ArrayList.class) {
            bundle.putParcelableArrayList("transactions", (ArrayList<? extends Parcelable>) transactions);
        } else {
            bundle.putParcelableArrayList("transactions", new ArrayList<>(transactions));
        }
    }

    private void showExportDone(String exportPath) {
        verbose(logTag, "showExportDone, path='" + exportPath + "'");
        MessageDialogFragment exportSuccess =
                TransactionExportHelper.createExportSuccessDialog(getActivity(), exportPath, 1003, 1002);
        getDialogHolder().showDialog(exportSuccess);
    }

    /**
     * Called only when doingBackupBeforeDelete is true, since only newBackupInstance stores
     * onExportDone. The flag is wrapped as the first element of an Object[], the shape
     * DeleteHandler reads for its continue action.
     */
    private void notifyBackupDone(boolean finishedSuccessfully) {
        verbose(logTag, "notifyBackupDone. Backup finished " + (finishedSuccessfully ? "successfully" :
                "with error or was canceled"));
        Object[] params = new Object[]{finishedSuccessfully};
        ((DialogButtonRouter) getBaseActivity()).onDialogResult(getArguments().getInt("onExportDone"), params);
    }

    public static ExportTransactionsFragment newBackupInstance(List<Transaction> transactions, int onDoneAction) {
        ExportTransactionsFragment fragment = new ExportTransactionsFragment();
        Bundle args = new Bundle();
        putTransactions(args, transactions);
        args.putInt("onExportDone", onDoneAction);
        args.putBoolean("doingBackupBeforeDelete", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With false, the deletion runs on the calling thread and returns only when done; with true,
     * it starts a new thread that nobody waits for.
     */
    private void cleanExportDir(boolean async) {
        File dir = StorageUtils.getExportDir(getActivity());
        Runnable runnable = new CleanExportDirJob(dir);
        if (async) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    void performExport() {
        verbose(logTag, "performExport  - " +
                (doingBackupBeforeDelete ? "doing backup before deletion" :
                        "exporting transactions to file (do deletion will follow)"));
        // Emptied synchronously before the new export starts, so files from earlier runs are gone
        // before the task writes.
        cleanExportDir(false);
        try {
            ExportImportFiles files =
                    new ExportImportFiles("transactionList", TAG + fileNameDateFormat.format(new Date()),
                            "");
            TransactionExportProcessor exportTask = new TransactionExportProcessor(getActivity().getApplicationContext());
            ExportTask<Transaction> task = new ExportTask<>(getActivity(), exportTask, files, transactions,
                    Transaction.getCSVTitleString());
            setTaskDefault(task);
            task.execute();
        } catch (IllegalStateException e) {
            onExportTaskError(new ExportTaskError(this, e.getMessage()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new ExportHandler(this);
        // Read on every creation, since the flag is not kept in the saved state.
        doingBackupBeforeDelete = getArguments().getBoolean("doingBackupBeforeDelete");
        if (savedInstanceState == null) {
            // Without the fragment's class loader, the Transaction parcelables in the arguments
            // could not be rebuilt.
            getArguments().setClassLoader(getClass().getClassLoader());
            //noinspection unchecked
            transactions =
                    getArguments().getParcelableArrayList("transactions");
            if (transactions == null || transactions.isEmpty()) {
                verbose(logTag, "Nothing to export. Transactions are null or empty");
                showNothingToExport();
                onExportFinished();
            } else {
                verbose(logTag, "Starting export of " + transactions.size() + " transactions");
                showExportWarning();
            }
        } else {
            // After recreation uri is restored and transactions are read from the arguments again.
            getArguments().setClassLoader(getClass().getClassLoader());
            //noinspection unchecked
            transactions =
                    getArguments().getParcelableArrayList("transactions");
            // Null unless a plain export had succeeded before the state was saved.
            uri = savedInstanceState.getParcelable("uri");
        }

    }

    void onExportCanceled() {
        verbose(logTag, "onExportCanceled");
        onExportFinished();
        // Finish first, then tell the host the backup did not complete, so its deletion flow can
        // end.
        if (doingBackupBeforeDelete) {
            // notifyBackupDone will be called with flag set to not successful
            notifyBackupDone(false);
        }
    }

    void onSendEmailAction() {
        // this is called only when doing normal export
        verbose(logTag, "onSendEmailAction, uri='" + uri + "'");
        // Finishes before throwing, so the export directory is still cleaned and the bus
        // unregistered.
        if (uri == null) {
            onExportFinished();
            throw new IllegalStateException("Uri is null when trying to send it by e-mail");
        }
        ((DialogButtonRouter) getBaseActivity()).onDialogResult(
                getArguments().getInt("sendEmailAction"), uri);
        onExportFinished();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DialogButtonRouter router = (DialogButtonRouter) getBaseActivity();
        // One message per export button code, each targeting the handler built in onCreate.
        router.dispatchMessage(handler.obtainMessage(1001));
        router.dispatchMessage(handler.obtainMessage(1002));
        router.dispatchMessage(handler.obtainMessage(1003));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the exported uri so the e-mail button still works after recreation.
        outState.putParcelable("uri", uri);
    }

    @Subscribe
    public void onExportTaskError(final ExportTaskError event) {
        debug(logTag, "Got ExportTaskError event when fragment is" + (isResumed() ? ' ' : " not ")
                + "resumed. Event=" + event);
        if (isResumed()) {
            clearState();
            onExportFinished();
            // runOnUiThread makes the dialog call happen on the UI thread even if the event was
            // posted from another thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDialogHolder().showMessage(getString(R.string.error_occurred), event.message);
                }
            });
            // In backup mode the failure is also reported to the host, so it can end the deletion
            // flow.
            if (doingBackupBeforeDelete) {
                notifyBackupDone(false);
            }
        } else {
            // Not resumed: the event is kept through addEvent instead of changing dialogs now.
            addEvent(event);
        }
    }

    @Subscribe
    public void onExportTaskProgress(ExportTaskProgress event) {
        debug(logTag, "Got ExportTaskProgress event when fragment is" + (isResumed() ? ' ' : " not ")
                + "resumed. Event=" + event);
        if (isResumed()) {
            // Each progress event redraws the progress dialog with the percentage in the
            // export_done text.
            getDialogHolder().showProgress(getString(R.string.export_done, event.percents));
        } else {
            addEvent(event);
        }
    }

    @Subscribe
    public void onExportTaskSuccess(ExportTaskSuccess event) {
        debug(logTag, "Got ExportTaskSuccess event when fragment is" + (isResumed() ? ' ' : " not ")
                + "resumed. Event=" + event);
        if (isResumed()) {
            final Uri exportResultUri = event.uri;
            clearState();
            // dismiss current dialog
            getDialogHolder().dismissDialog();
            // Backup mode finishes and reports success, so the host continues the deletion. A
            // plain export instead keeps the uri for the e-mail button and shows its path,
            // finishing later on 1002 or 1003.
            if (doingBackupBeforeDelete) {
                onExportFinished();
                notifyBackupDone(true);
            } else {
                uri = event.uri;
                showExportDone(exportResultUri.getPath());
            }
        } else {
            addEvent(event);
        }
    }
}
