/*
 * Drives deletion of old transactions as a chain of dialogs whose buttons come back as messages to
 * DeleteHandler. onCreate either reports that nothing matches or shows the confirm dialog, whose
 * buttons cancel (100), back up first (104) or go on without backup (105). A backup request is
 * passed to the host activity, which later answers with the continue action carrying a Boolean.
 * askWhatToDelete then deletes at once when one period is offered, or shows a chooser (106).
 * deleteItemsOfType runs ItemsDeleteAsyncTask, whose DeleteTaskResult on the bus closes the flow
 * through onDeletingDone.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.smartpos.util.LogUtils.info;
import static cz.cylelin.smartpos.util.LogUtils.verbose;

import android.os.Bundle;
import android.os.Parcelable;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.bus.DeleteTaskResult;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.task.ItemsDeleteAsyncTask;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * <p/>
 * This task doing next things 1. Ask user to confirm the deletion and whether to do a backup first, or to cancel it. 2. If backup is chosen,
 * the activity is asked to do it and the deletion continues once the backup is reported as done. 3. Ask user what items he want to delete,
 * according to supplied input parameters, unless there is only one option. 4. Deletes the chosen transactions in background.
 */
public class DeleteTransactionsFragment extends BaseControllerFragment {

    private static final String TAG = LogUtils.getTag(DeleteTransactionsFragment.class);

    /**
     * Message code the host sends once a requested backup ends. It is read from the arguments in
     * onCreate and given to the handler.
     */
    private int continueAction;

    /**
     * Created in onCreate; onActivityCreated relies on it to obtain the messages it hands to the
     * router.
     */
    private DeleteHandler handler;

    private TransactionsProvider provider;


    private void startDeletion() {
        verbose(TAG, "Starting delete process");
        showDeleteConfirmDialog();
    }

    private void showDeleteConfirmDialog() {
        verbose(TAG, "Showing delete confirm dialog");
        // Codes 105, 100 and 104 are the ones DeleteHandler maps to deleting without backup,
        // cancelling and backing up first.
        TransactionDeleteHelper.createDeleteConfirmDialog(getActivity(), 105, 100, 104)
                .show(getFragmentManager(), "dialog");
    }

    private TransactionsProvider getTransactionsProvider() {
        // Built on first use from the application context, then reused by every later query and by
        // the delete task.
        if (provider == null) {
            provider = new TransactionsProvider(getActivity().getApplicationContext());
        }
        return provider;
    }

    private void showNothingToDelete() {
        verbose(TAG, "showing NothingToDelete");
        TransactionDeleteHelper.createNoTransactionDialog(getActivity()).show(getFragmentManager(), "dialog");
    }

    /**
     * For a caller that already knows there are no transactions; onCreate then only shows the
     * empty notice and finishes.
     */
    static DeleteTransactionsFragment newEmptyInstance() {
        DeleteTransactionsFragment fragment = new DeleteTransactionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEmpty", true);
        fragment.setArguments(args);
        return fragment;
    }

    static DeleteTransactionsFragment newInstance(TransactionDeleteType[] deleteTypes,
            int backupFirstAction, int continueAction) {
        // For example, types with months [0] are rejected as a single option, while [0, 3] is
        // accepted because the chooser will offer both.
        if (deleteTypes == null || deleteTypes.length == 0) {
            throw new IllegalArgumentException("deleteTypes cannot be null or empty");
        }
        if (deleteTypes.length == 1 && deleteTypes[0].getMonths() == 0) {
            throw new IllegalStateException(
                    "deleteTypes contains only one TransactionDeleteType and it has value of zero. This should not allow deletion at all");
        }
        DeleteTransactionsFragment fragment = new DeleteTransactionsFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("deleteTypes", deleteTypes);
        args.putInt("backupFirstAction", backupFirstAction);
        args.putInt("continueDeletionAfterBackupAction", continueAction);
        args.putBoolean("isEmpty", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Common end of the cancel, empty and finished branches. It clears state, unsubscribes from
     * the bus so later DeleteTaskResult events are not delivered, and hands control back to the
     * activity.
     */
    private void onDeletingDone(BaseActivity activity) {
        verbose(TAG, "onDeletingDone");
        clearState();
        unregisterBus();
        activity.showControllerFragment(this);
    }

    private boolean hasNoTransactionsForSingleType(Parcelable[] parcelables) {
        final TransactionDeleteType deleteType = (TransactionDeleteType) parcelables[0];
        if (deleteType.getMonths() > 0) {
            List<Transaction> transactions =
                    TransactionDeleteHelper.getTransactionsToDelete(deleteType, getTransactionsProvider());
            return transactions.isEmpty();
        }
        // a period of 0 months is not checked for matching transactions
        return false;
    }

    void onDeleteCancelled() {
        verbose(TAG, "user cancelled the deletion");
        onDeletingDone(getBaseActivity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the handler is built, since the handler tests incoming codes against it.
        continueAction = getArguments().getInt("continueDeletionAfterBackupAction");
        handler = new DeleteHandler(this, continueAction);

        // Only a fresh creation starts the flow; a recreated fragment shows no new dialog here.
        if (savedInstanceState == null) {
            if (getArguments().getBoolean("isEmpty")) {
                verbose(TAG, "Transaction list is empty");
                showNothingToDelete();
                onDeletingDone(getBaseActivity());
            } else {
                Parcelable[] items = getArguments().getParcelableArray("deleteTypes");

                // A single period with no matching transactions is reported before any confirm
                // dialog, so the user is not asked to confirm or back up for nothing.
                if ((items.length == 1) && hasNoTransactionsForSingleType(items)) {
                    verbose(TAG, "No transaction to delete exists because only one TransactionDeleteType ('"
                            + items[0] + "') supplied and no transaction matches its period");
                    showNothingToDelete();
                    onDeletingDone(getBaseActivity());
                } else {
                    startDeletion();
                }
            }
        }
    }

    void deleteItemsOfType(TransactionDeleteType deleteType) {
        info(TAG, "Doing delete of items matching type '" + deleteType.getMonths() + "' [months]");
        List<Transaction> list =
                TransactionDeleteHelper.getTransactionsToDelete(deleteType, getTransactionsProvider());
        // ItemsDeleteAsyncTask rejects an empty list with IllegalArgumentException, so the empty
        // case has to be handled here first.
        if (list == null || list.isEmpty()) {
            verbose(TAG, "No items to delete were found. ");
            showNothingToDelete();
            onDeletingDone(getBaseActivity());
        } else {
            info(TAG, "Starting deleting of " + list.size() + " transactions");
            getDialogHolder().showProgress(getString(R.string.deleting));
            ItemsDeleteAsyncTask<Transaction> task = new ItemsDeleteAsyncTask<>(list, getTransactionsProvider(),
                    new TransactionDeleteProcessor(getActivity().getFilesDir()));
            setTaskDefault(task);
            // Subscribing before execute means the fragment is on the bus when the task posts its
            // progress and, from onPostExecute, its DeleteTaskResult.
            registerBus();
            task.execute();
        }
    }

    void onContinueAfterBackup(boolean deletionHasBeenStarted) {
        verbose(TAG, "continueDeletionAfterBackup - " + (deletionHasBeenStarted ? "continue" :
                "cancelled by user or error occurred"));
        // True when the host reports that the backup finished and deletion may go on. False means
        // it was cancelled or failed, which ends the flow.
        if (deletionHasBeenStarted) {
            askWhatToDelete();
        } else {
            onDeletingDone(getBaseActivity());
        }
    }

    /**
     * Hands the backup to the host activity by reporting backupFirstAction; the fragment then
     * waits for the continue action.
     */
    void doBackup() {
        verbose(TAG, "Doing backup before the deletion");
        ((DialogButtonRouter) getBaseActivity()).onDialogResult(
                getArguments().getInt("backupFirstAction"));
    }

    void askWhatToDelete() {
        Parcelable[] items = getArguments().getParcelableArray("deleteTypes");
        if (items.length == 1) {
            // message to chose what to delete is not needed because there only one option available
            final TransactionDeleteType deleteType = (TransactionDeleteType) items[0];
            verbose(TAG, "Skipping asking user what to delete. There is only one option: " + deleteType);
            deleteItemsOfType(deleteType);
        } else {
            // if there is many choices we have to give user options
            verbose(TAG, "Asking user what to delete. Options are " + Arrays.toString(items));
            // this dialog will dispatch message with item chosen
            TransactionDeleteHelper
                    .createTypeChooserDialog(getActivity(), items, 106, 100)
                    .show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DialogButtonRouter router = (DialogButtonRouter) getBaseActivity();
        // Gives the router one message per code this flow uses, including the caller's continue
        // action, each targeting the handler built in onCreate.
        router.dispatchMessage(handler.obtainMessage(100));
        router.dispatchMessage(handler.obtainMessage(104));
        router.dispatchMessage(handler.obtainMessage(105));
        router.dispatchMessage(handler.obtainMessage(106));
        router.dispatchMessage(handler.obtainMessage(continueAction));
    }


    @Subscribe
    public void onDeleteTaskResult(DeleteTaskResult event) {
        verbose(TAG, "onDeleteTaskResult when fragment is" + (isResumed() ? "" : " not") + " resumed with event " + event);
        // When the fragment is not resumed, the event goes to addEvent instead of touching dialogs
        // now.
        if (isResumed()) {
            DialogHolder dialogHolder = getDialogHolder();
            dialogHolder.dismissDialog();
            // success is false when the task deleted fewer rows than items, because
            // ItemsDeleteAsyncTask compares the sum of provider.delete results with the list size.
            if (!event.success) {
                dialogHolder.showMessage(getString(R.string.error_occurred), getString(R.string.error_deleting_items));
            }
            // The host must be a TransactionsListActivity here, or the cast throws
            // ClassCastException.
            TransactionsListActivity activity = (TransactionsListActivity) getBaseActivity();
            // load transactions first and then call invalidate
            activity.refreshAllLists();
            activity.invalidateOptionsMenu();
            onDeletingDone(activity);
        } else {
            addEvent(event);
        }
    }


}
