/*
 * Shows one transaction receipt, either as receipt text or as a signature image, and lets the user
 * print it or e-mail it. onCreate restores the receipt, the transaction, the pending export type
 * and the print-listener flag from saved state, and falls back to the fragment arguments for
 * anything missing. onCreateView binds the views, picks the display from the receipt type and
 * builds the exporter. Menu actions start a print fragment or an asynchronous export. Export
 * progress and results arrive as bus events; while the fragment is not resumed they are handed to
 * a background events fragment, which a BackgroundEventsFacade built in onResume works with.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess;
import cz.cylelin.aevi.smartpos.bus.ShowProgressDialog;
import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.payment.ReceiptPrintFragment;
import cz.cylelin.aevi.smartpos.printing.PrintStatusCallback;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintService;
import cz.cylelin.aevi.smartpos.printing.model.PrintJobState;
import cz.cylelin.aevi.smartpos.task.ExportReceiptTask;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogStdFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BackgroundEventsFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.ui.view.ReceiptView;
import cz.cylelin.aevi.smartpos.util.PdfExporter;
import cz.cylelin.aevi.smartpos.util.ReceiptExporter;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;

public class TransactionReceiptDetailFragment extends BaseFragment implements PrintStatusCallback, ReceiptExporter.ExportListener {

    private static final String LOG_TAG = LogUtils.getTag(TransactionReceiptDetailFragment.class);

    /**
     * Set by Views.inject in onCreateView and nulled by the injector's reset; used for every
     * receipt type except SIGNATURE.
     */
    ReceiptView receiptView;

    /**
     * Set by Views.inject; only filled when the receipt type is SIGNATURE.
     */
    ImageView signatureImage;

    /**
     * Taken from saved state first, otherwise from the "receipt" argument; onCreateView, the menu
     * and the export path all dereference it, so it must be set before onCreateView.
     */
    TransactionReceipt receipt;

    Transaction transaction;

    /**
     * Built in onCreateView from the receipt text and logo, with this fragment as its listener, so
     * exports come back through onExportReady.
     */
    private ReceiptExporter receiptExporter;

    /**
     * Fetched in onActivityCreated; it holds the running export task and queues bus events that
     * arrive while the fragment is not resumed.
     */
    private BackgroundEventsFragment backgroundEventsFragment;

    /**
     * Recreated in every onResume and dispatched in onPause, so onPause relies on a preceding
     * onResume.
     */
    BackgroundEventsFacade backgroundEventsFacade;

    /**
     * Shared by the export handlers for progress, error and dismiss; it is set in onCreateView, so
     * those handlers assume views exist.
     */
    private DialogHolder dialogHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_receipt_detail, container, false);
        // Must run before the receipt-type switch below, because that switch touches receiptView
        // and signatureImage.
        Views.inject(this, view);

        setHasOptionsMenu(true);

        // Clears any tabs and switches to standard navigation for this screen; the null check
        // covers activities that have no action bar.
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        final ReceiptTypeEnum receiptType = ReceiptTypeEnum.fromCode(receipt.getType());

        LogUtils.verbose(LOG_TAG, "Displaying receipt of type " + receiptType);

        // Text receipt types are rendered by ReceiptView. SIGNATURE hides ReceiptView and shows
        // the image instead. Any other type leaves the inflated layout as it is.
        switch (receiptType) {
            case MERCHANT:
            case MERCHANT_2:
            case CUSTOMER_1:
            case CUSTOMER_5:
            case CASH_RECEIPT:
                this.receiptView.setReceipt(receipt);
                break;
            case SIGNATURE:
                this.receiptView.setVisibility(View.GONE);
                this.signatureImage.setVisibility(View.VISIBLE);
                // Null when the transaction has no signature, when the file is missing or the
                // lookup failed, or when BitmapFactory cannot decode the file; in that case the
                // image view stays empty.
                final Bitmap bitmap = getSignatureBitmap();
                if (bitmap != null) {
                    LogUtils.verbose(LOG_TAG, "Loaded signature bitmap of size [" + bitmap.getWidth() + ";" + bitmap.getHeight() + "]");
                    this.signatureImage.setImageBitmap(bitmap);
                }
                break;
            default:
                // no-op
        }
        this.receiptExporter = new ReceiptExporter(new PdfExporter.ExportReceipt(receipt.getText(), receipt.getLogo()), getActivity(), this);

        this.dialogHolder = getDialogHolder();
        return view;
    }

    /**
     * Printing is delegated to a ReceiptPrintFragment added under the tag "printFragment" without
     * a container; this fragment only receives the resulting print states.
     */
    private void printReceipt() {
        final ReceiptPrintFragment printFragment = ReceiptPrintFragment.newInstance(this.receipt);

        getActivity().getSupportFragmentManager().beginTransaction().add(printFragment, "printFragment").commit();
    }

    @Override
    public void onPrintStatus(int printJobId, PrintJobState printJobState) {
        final ReceiptPrintService receiptPrintService = ReceiptPrintService.getInstance();
        if (printJobState != PrintJobState.IN_PROGRESS) {
            receiptPrintService.removeStatusCallback(this);
            printerListenerRegistered = false;
        }
        final Activity activity = getActivity();
        if (activity != null && isResumed()) {  //jestliže je fragment přilinkován k aktivitě
            final String message = getPrintStateMessage(printJobState);
            if (message != null) {
                switch (printJobState) {
                    case DISCONNECTED:
                    case FAILED:
                        MessageDialogStdFragment f = MessageDialogStdFragment.createWithPositive(getString(R.string.warning), message, 0, 0);
                        f.show(activity.getFragmentManager(), "dialog");
                        receiptPrintService.removeStatusCallback(this);
                        printerListenerRegistered = false;
                        break;
                    case IN_PROGRESS:
                    case PRINTED:
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Maps each state to its user text. FAILED and DISCONNECTED share one string, and any unlisted
     * state yields null, which makes onPrintStatus show nothing.
     */
    private String getPrintStateMessage(PrintJobState printJobState) {
        String message = null;
        switch (printJobState) {
            case PRINTED:
                message = getActivity().getString(R.string.successfuly_printed);
                break;
            case FAILED:
                message = getActivity().getString(R.string.printer_not_connected);
                break;
            case DISCONNECTED:
                message = getActivity().getString(R.string.printer_not_connected);
                break;
            case IN_PROGRESS:
                message = getActivity().getString(R.string.printing_in_progress);
                break;
        }
        return message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is read first and the arguments only fill what is still null. The exporting
        // type is stored as an enum name, or as an empty string when there is none; the empty case
        // leaves exportingType null. A saved true flag re-adds this fragment to the
        // ReceiptPrintService singleton, so a print started before recreation still reports here.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.receipt = savedInstanceState.getParcelable("receipt");
            this.transaction = savedInstanceState.getParcelable("transaction");
            String typeStr = savedInstanceState.getString(EXPORTING_TYPE_KEY);
            if (!StringUtils.isEmpty(typeStr)) {
                exportingType = ReceiptTypeEnum.valueOf(typeStr);
            }
            printerListenerRegistered = savedInstanceState.getBoolean(STATE_PRINTER_LISTENER_REGISTERED);
            if (printerListenerRegistered) {
                final ReceiptPrintService receiptPrintService = ReceiptPrintService.getInstance();
                receiptPrintService.addStatusCallback(this);
            }
        }
        if (this.receipt == null) {
            this.receipt = getArguments().getParcelable("receipt");
        }
        if (this.transaction == null) {
            this.transaction = getArguments().getParcelable("transaction");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (this.receipt.getType() != 999) {
            // no print or e-mail options for receipts of type 999
            inflater.inflate(R.menu.transaction_receipt_detail, menu);
            MenuItem item = menu.findItem(R.id.action_print);
            // The e-mail item stays visible; the print item appears only when SettingsHelper
            // reports a configured printer.
            item.setVisible(SettingsHelper.getInstance().isPrinterConfigured());
        }
    }

    /**
     * Set in onExportReady, cleared after export success or error, and kept across recreation; the
     * error handler uses it to choose which receipt kind to name.
     */
    private ReceiptTypeEnum exportingType;

    /**
     * Resolves the signature file in the app's internal files directory from the transaction's
     * signature file name. Returns null when the transaction has no signature, when the file does
     * not exist, or when building the path throws IllegalStateException; in that last case f was
     * never assigned.
     */
    private File getSignatureFile() {
        final Transaction t = this.receipt.getTransaction();
        File f = null;
        if (!t.isHasSignature()) {
            LogUtils.verbose(LOG_TAG, "Transaction has no signature. " + t);
        } else {
            try {
                f = new File(getActivity().getFilesDir(), t.getSignatureFileName());
                if (!f.exists()) {
                    LogUtils.verbose(LOG_TAG, "Transaction file does not exist. File=" + f + "'; Transaction=" + t);
                    f = null;
                }
            } catch (IllegalStateException ioe) {
                LogUtils.errorMessage(LOG_TAG, "Could not get signature bitmap for transaction [ID=" + t.getId() + "]");
            }
        }
        return f;
    }

    private Bitmap getSignatureBitmap() {
        final File f = getSignatureFile();
        return f == null ? null : BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    @Override
    public void onExportReady(ExportReceiptTask task, ReceiptTypeEnum type) {
        exportingType = type;
        SmartPosBus.getBus().post(new ShowProgressDialog(null, getString(R.string.progress_exporting)));
        backgroundEventsFragment.setTaskDefault(task);
        task.execute();
    }

    private static final String EXPORTING_TYPE_KEY = "exporting_type_key";
    private static final String STATE_PRINTER_LISTENER_REGISTERED = "printerListenerRegistered";

    /**
     * Cleared when a print job ends; saved and restored so that a true value re-registers the
     * print callback in onCreate.
     */
    private boolean printerListenerRegistered;

    /**
     * Groups receipt types by the title and message resources used when exporting them.
     */
    private static enum ReceiptType {
        /**
         * Customer and cash receipts share one group; its flag, computed in onExportTaskSuccess,
         * is passed as the second sendEmail argument.
         */
        RECEIPT_CUSTOMER(R.string.send_receipt, R.string.send_receipt_dialog,
                ReceiptTypeEnum.CUSTOMER_1, ReceiptTypeEnum.CUSTOMER_5, ReceiptTypeEnum.CASH_RECEIPT),
        RECEIPT_MERCHANT(R.string.send_receipt, R.string.send_receipt,
                ReceiptTypeEnum.MERCHANT, ReceiptTypeEnum.MERCHANT_2),
        SIGNATURE(R.string.send_signature, R.string.send_signature_dialog,
                ReceiptTypeEnum.SIGNATURE);

        final ReceiptTypeEnum[] receiptTypes;
        final int titleResId;
        final int messageResId;

        ReceiptType(int titleResId, int messageResId, ReceiptTypeEnum... receiptTypes) {
            this.receiptTypes = receiptTypes;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }

        /**
         * Linear search over the groups that compares codes and returns the first match. For
         * example, CASH_RECEIPT gives RECEIPT_CUSTOMER. A type that belongs to no group throws
         * IllegalArgumentException.
         */
        static ReceiptType fromReceiptTypeEnum(ReceiptTypeEnum type) {
            for (ReceiptType rt : values()) {
                for (ReceiptTypeEnum receiptType : rt.receiptTypes) {
                    if (receiptType.getCode() == type.getCode()) {
                        return rt;
                    }
                }
            }
            throw new IllegalArgumentException("Cannot determine ReceiptType from ReceiptTypeEnum " + type);
        }
    }


    @SuppressWarnings("incomplete-switch")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled item ids return false, so the activity or other fragments can still handle
        // them.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_print:
                printReceipt();
                break;
            case R.id.action_mail:
                sendReceiptByEmail();
                break;
            default:
                result = false;
        }
        return result;
    }

    private void sendReceiptByEmail() {
        // REVERSE transactions are exported without a signature. Other transactions attach the
        // signature bitmap, which may be null. The export itself continues asynchronously through
        // onExportReady.
        final ReceiptTypeEnum receiptType = ReceiptTypeEnum.fromCode(this.receipt.getType());
        if (this.receipt.getTransaction().getTransactionType() == TransactionTypeEnum.REVERSE) {
            this.receiptExporter.export(null, receiptType);
        } else {
            this.receiptExporter.export(getSignatureBitmap(), receiptType);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_receipt;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before onResume and before the bus handlers, all of which use
        // backgroundEventsFragment.
        this.backgroundEventsFragment = getBackgroundFragment();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys and the empty-string convention match what onCreate reads back.
        outState.putParcelable("receipt", this.receipt);
        outState.putParcelable("transaction", this.transaction);
        outState.putString(EXPORTING_TYPE_KEY, exportingType == null ? "" : exportingType.name());
        outState.putBoolean(STATE_PRINTER_LISTENER_REGISTERED, printerListenerRegistered);

    }


    @Subscribe
    public void onExportTaskError(ExportTaskError message) {
        // When resumed, it builds the error text by inserting the message string of the exporting
        // type's group into error_exporting. For SIGNATURE that is send_signature_dialog. It then
        // clears the pending type and the background state. When not resumed, the event is queued
        // instead.
        if (isResumed()) {
            final String errorMessage = getString(R.string.error_exporting, getString(ReceiptType.fromReceiptTypeEnum(exportingType).messageResId));
            dialogHolder.showMessage(getString(R.string.error_occurred), errorMessage);
            exportingType = null;
            backgroundEventsFragment.clearState();
        } else {
            backgroundEventsFragment.addEvent(message);
        }
    }

    @Subscribe
    public void onExportTaskSuccess(ExportTaskSuccess message) {
        // The customer flag comes from the displayed receipt's own type, not from exportingType.
        // sendEmail receives the exported uri and returns false when no e-mail client was found,
        // which produces a short toast.
        if (isResumed()) {
            dialogHolder.dismissDialog();
            ReceiptTypeEnum type = ReceiptTypeEnum.fromCode(this.receipt.getType());
            boolean success = receiptExporter.sendEmail(message.uri, ReceiptType.fromReceiptTypeEnum(type) == ReceiptType.RECEIPT_CUSTOMER);
            if (!success) {
                Toast.makeText(getActivity(), getString(R.string.error_no_email_client_found), Toast.LENGTH_SHORT).show();
            }
            exportingType = null;
            backgroundEventsFragment.clearState();
        } else {
            backgroundEventsFragment.addEvent(message);
        }
    }

    @Subscribe
    public void onShowProgressDialog(ShowProgressDialog message) {
        if (isResumed()) {
            // Shows the posted message as progress text through StringUtils.toStringSafe; when not
            // resumed, the event is queued in the background fragment.
            dialogHolder.showProgress(StringUtils.toStringSafe(message.message, false));
        } else {
            backgroundEventsFragment.addEvent(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh facade is built on every resume, pairing the background fragment from
        // onActivityCreated with this fragment; finish gets the dialog holder stored in
        // onCreateView.
        backgroundEventsFacade = new BackgroundEventsFacade(backgroundEventsFragment, this);
        backgroundEventsFacade.finish(dialogHolder);
    }

    @Override
    public void onPause() {
        super.onPause();
        backgroundEventsFacade.dispatch();
    }

    /**
     * Stores both values under the "receipt" and "transaction" keys that onCreate falls back to.
     */
    public static TransactionReceiptDetailFragment newInstance(Transaction transaction, TransactionReceipt receipt) {
        final TransactionReceiptDetailFragment fragment = new TransactionReceiptDetailFragment();
        final Bundle args = new Bundle(1);
        args.putParcelable("receipt", receipt);
        args.putParcelable("transaction", transaction);
        fragment.setArguments(args);
        return fragment;
    }

}
