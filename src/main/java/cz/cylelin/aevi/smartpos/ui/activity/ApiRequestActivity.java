/*
 * Runs one payment request sent in by a calling app and returns the outcome to that app, either as
 * an activity result or by starting an intent built for a return address. onCreate builds the
 * ApiRequestController before the base class creates the content. onContentReady then validates
 * the request, registers on the event bus, and either shows an overview fragment or creates the
 * transaction at once. When the overview finishes, the stored transaction is looked up and the
 * payment fragment and its controller are added. Cancelling, closing a receipt, finishing the
 * payment and the TransactionDone event end in finishWithTransaction or finishWithError, which
 * unregister from the bus before the activity finishes.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.MenuItem;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.FinancialRequest;
import com.telbelia.payment.TransactionErrorCode;
import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.api.url.ApiException;
import cz.cylelin.aevi.smartpos.bus.OverviewFragmentFinished;
import cz.cylelin.aevi.smartpos.bus.TransactionDone;
import cz.cylelin.aevi.smartpos.controller.ApiRequestController;
import cz.cylelin.aevi.smartpos.controller.ApiRequestController.FinishMethod;
import cz.cylelin.aevi.smartpos.controller.PaymentActivityController;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.payment.PaymentControllerProvider;
import cz.cylelin.aevi.smartpos.payment.ReceiptExportFragment;
import cz.cylelin.aevi.smartpos.payment.ReceiptPrintFragment;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

public class ApiRequestActivity extends BaseActivity implements PaymentControllerProvider, PaymentReceiptActivity
{

	/**
	 * Separate from the inherited logTag; it is also the tag of the fragment placed in the
	 * container.
	 */
	private static final String logTag2 = LogUtils.getTag(ApiRequestActivity.class);

	private FinancialRequest financialRequest;

	private Transaction transaction;

	private BaseControllerFragment controllerFragment;

	private AeviRequest aeviRequest;

	private TransactionReceipt transactionReceipt;

	private PaymentActivityController paymentActivityController;

	private ApiRequestController controller;

	/**
	 * Holds the last message handed in for each message code, keyed by Message.what;
	 * onDialogResult looks the dialog's result code up here. The code here only stores
	 * FinishHandler.FINISH_MESSAGE.
	 */
	private final SparseArray<Message> pendingMessages = new SparseArray<Message>(3);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LogUtils.info(logTag2, System.identityHashCode(this) + " in onCreate: got " + getIntent());
		// The controller must exist before super.onCreate, because the base onCreate calls
		// onContentReady, which reads the request through it.
		controller = new ApiRequestController(this);
		super.onCreate(savedInstanceState);
		// Stores a finish message so that the back-URL error dialog, whose action code is
		// FINISH_MESSAGE, can close the activity through FinishHandler.
		dispatchMessage(new FinishHandler(this).obtainMessage(FinishHandler.FINISH_MESSAGE));
		if (savedInstanceState != null) {
			// After recreation, the headless payment controller fragment is found again by the tag
			// it was added under in onOverviewFragmentFinished.
			controllerFragment = (BaseControllerFragment) getSupportFragmentManager().findFragmentByTag("paymentController");
		}
	}

	@Override
	protected Object resolveFragment(Object currentFragment)
	{
		// Returning null means BaseActivity.showFragment never shows a main fragment here. On
		// first start null equals the null current fragment, and on recreation null is neither
		// fragment type, so this activity adds its own fragments in onContentReady.
		return null;
	}

	@Override
	public void onDialogResult(int messageHandlerResult, Object... messageHandlerArguments)
	{
		// Message codes with nothing stored are ignored. For a stored one, a fresh message with
		// the same code and target is stored first, so a later dialog result still finds an entry
		// after this message has been sent.
		Message message = pendingMessages.get(messageHandlerResult);
		if (message != null) {
			dispatchMessage(message.getTarget().obtainMessage(message.what));
			// the dialog's result values reach the handler as msg.obj, as in the other hosts
			message.obj = messageHandlerArguments;
			// For FINISH_MESSAGE this reaches FinishHandler, which finishes the activity.
			message.sendToTarget();
		}
	}

	@Override
	public void dispatchMessage(Message message)
	{
		// A later message with the same code replaces the earlier one.
		pendingMessages.put(message.what, message);
	}

	@Override
	protected void onContentReady(Bundle savedInstanceState)
	{
		try {
			// The checks run in this order, and the first failing one throws ApiException, which
			// skips the rest and ends in finishWithError.
			aeviRequest = controller.getCurrentRequest();
			controller.checkConfigured();
			controller.validateRequest(aeviRequest);
			controller.checkTransactionTypeSupported(aeviRequest);

			financialRequest = controller.asFinancialRequest(aeviRequest);

			// Registration comes after the checks, so a rejected request is never registered;
			// unregisterFromBus tolerates that.
			SmartPosBus.getBus().register(this);

			if (savedInstanceState != null) {
				// After recreation the fragments added before are restored by the fragment manager.
			} else if (controller.isPaymentType(financialRequest)) {
				// Payment types go through an overview fragment, and its end arrives later as an
				// OverviewFragmentFinished event on the bus.
				TransactionRequest transactionRequest = controller.buildTransactionRequest(financialRequest);
				Fragment overviewFragment = controller.createOverviewFragment(financialRequest, transactionRequest);
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, overviewFragment, logTag2).commit();
			} else {
				TransactionRequest transactionRequest = controller.buildTransactionRequest(financialRequest);
				// Other types get their transaction stored right away and call the handler
				// directly, so the payment fragment is set up within this same call.
				Transaction transaction = controller.createAndSaveTransaction(financialRequest, transactionRequest);
				// simulate finish of overview fragment
				onOverviewFragmentFinished(new OverviewFragmentFinished(transaction.getId(), transaction.getPaymentMethod(), transactionRequest,
						controller.getTitleResId(transactionRequest)));
			}
		}
		catch (ApiException e1) {
			finishWithError(e1);
		}

	}

	@Override
	public boolean isCancellable()
	{
		return true;
	}

	@Override
	public BaseControllerFragment getControllerFragment()
	{
		return this.controllerFragment;
	}

	@Override
	public void finish()
	{
		// Unregistering first keeps bus events from reaching an activity that is going away;
		// finishAeviSdk and finishUrlSdk both end here.
		unregisterFromBus();
		super.finish();
	}

	@Override
	public Context getActivityContext()
	{
		return this;
	}

	@Override
	public void onUserCancel()
	{
		completeTransaction();
	}

	@Override
	public void onPaymentCancel()
	{
		completeTransaction();
	}

	@Override
	public void printReceipt()
	{
		// Printing needs a receipt given earlier through setReceipt or showReceipt; calling it
		// before that throws.
		if (this.transactionReceipt == null) {
			throw new IllegalStateException("printReceipt called when cashReceipt is null");
		}

		ReceiptPrintFragment pf = ReceiptPrintFragment.newInstance(transactionReceipt);
		// Added by tag only, outside the fragment container, so the fragment currently shown stays
		// in place.
		getSupportFragmentManager().beginTransaction().add(pf, "printFragment").commit();
	}

	@Override
	public void exportReceipt()
	{
		if (this.transactionReceipt == null) {
			throw new IllegalStateException("printReceipt called when cashReceipt is null");
		}

		ReceiptExportFragment pf = ReceiptExportFragment.newInstance(transactionReceipt);
		getSupportFragmentManager().beginTransaction().add(pf, "receiptExportFragment").commit();

	}

	@Override
	public void setTransaction(Transaction transaction)
	{
		this.transaction = transaction;
	}

	@Override
	public void showReceipt(TransactionReceipt transactionReceipt)
	{
		// Only the first receipt is kept: a second call with another receipt still shows the first
		// one, and the transaction field is taken from that first receipt.
		if (this.transactionReceipt == null) {
			this.transactionReceipt = transactionReceipt;
			this.transaction = this.transactionReceipt.getTransaction();
		}

		try {
			// An IllegalArgumentException from the controller leaves the current fragment in place
			// and is only logged.
			Fragment fragment = controller.createReceiptFragment(transaction, this.transactionReceipt);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, logTag2).commit();
		}
		catch (IllegalArgumentException e) {
			LogUtils.errorMessage(logTag2, "Switching to receipt not supported. " + e.getMessage());
		}

	}

	@Override
	public void setReceipt(TransactionReceipt transactionReceipt)
	{
		// Kept for printing and export; the payment fragment shows it itself.
		this.transactionReceipt = transactionReceipt;
	}

	@Override
	public void closeReceipt()
	{
		completeTransaction();
	}

	@Override
	public void showNextReceipt()
	{
		// The caller gets the result once the payment's receipt has been seen.
		completeTransaction();
	}

	@Override
	public boolean isCalledByApi()
	{
		return true;
	}

	@Override
	public void finishPayment()
	{
		completeTransaction();
	}

	@Override
	public void onBackPressed()
	{
		if (this.paymentActivityController != null) {
			// Once a payment controller exists, back cancels through it for the current
			// transaction; before that, back sends the result straight away.
			paymentActivityController.onPaymentCancel(transaction);
		} else {
			completeTransaction();
		}
	}

	private void finishWithError(ApiException apiEx)
	{
		LogUtils.debug(logTag2, "Bailing out because: " + (apiEx == null ? "UNKNOWN REASON, e==null" : apiEx.getMessage()));

		unregisterFromBus();

		// A missing return URL only blocks the CALL_URL finish method; with FINISH the failure
		// still goes back as an activity result. The transaction may still be null here.
		Uri returnUrl = controller.getReturnUrl(aeviRequest);
		if (returnUrl == null && controller.getFinishMethod() == FinishMethod.CALL_URL) {
			LogUtils.errorMessage(logTag2, "Cannot return to calling app, backUrl==null");
			// The activity stays open here; the dialog's action finishes it through FinishHandler.
			showBackUrlError();
		} else {

			Intent aeviResponse = controller.buildFailureIntent(returnUrl, apiEx, transaction);

			if (controller.getFinishMethod() == FinishMethod.FINISH) {
				finishAeviSdk(aeviResponse);
			} else {
				finishUrlSdk(aeviResponse);
			}
		}

	}

	private void finishWithTransaction(Transaction transaction)
	{
		LogUtils.debug(logTag2, "Sending result of transaction: " + transaction);

		unregisterFromBus();

		Intent aeviResponse = controller.buildResponseIntent(aeviRequest, transaction);

		if (controller.getFinishMethod() == FinishMethod.FINISH) {
			finishAeviSdk(aeviResponse);
		} else {
			finishUrlSdk(aeviResponse);
		}
	}

	private void finishAeviSdk(Intent aeviResponse)
	{
		LogUtils.debug(logTag2, "Finishing Aevi SDK with intent " + aeviResponse);
		// The result code is RESULT_OK for failures too; the outcome travels in the intent.
		setResult(RESULT_OK, aeviResponse);
		finish();
	}

	private void finishUrlSdk(Intent aeviResponse)
	{
		try {
			LogUtils.debug(logTag2, "Finishing Url SDK with intent " + aeviResponse);
			// The response is started as a new activity. If nothing can handle it, the error
			// dialog is shown and this activity is not finished.
			startActivity(aeviResponse);
			finish();
		}
		catch (ActivityNotFoundException anfe) {
			LogUtils.error(logTag2, "Cannot return to calling app", anfe);
			showBackUrlError();
		}
	}

	private void completeTransaction()
	{
		// The transaction comes from setTransaction or showReceipt; without one, the caller gets a
		// cancelled-by-user error with error code NONE.
		if (this.transaction != null) {
			finishWithTransaction(this.transaction);
		} else {
			finishWithError(new ApiException("Transaction cancelled by user", this.financialRequest,
					com.telbelia.payment.TransactionErrorCode.NONE));
		}
	}

	private void showBackUrlError()
	{
		// FINISH_MESSAGE is the action code that onDialogResult looks up to send the stored finish
		// message.
		MessageDialogFragment dialogFragment = MessageDialogFragment.newInstanceWithAction(
				getString(R.string.error_occurred),
				getString(R.string.transaction_api_back_url_not_valid),
				0,
				FinishHandler.FINISH_MESSAGE);
		dialogFragment.show(
				getSupportFragmentManager(),
				"dialog");
	}

	private void unregisterFromBus()
	{
		try {
			// Otto throws IllegalArgumentException when the object is not registered. It is
			// swallowed because finish, onDestroy and both finishWith methods may each call this.
			SmartPosBus.getBus().unregister(this);
		}
		catch (IllegalArgumentException x) {
			// not registered any more
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Consumes every menu item, the home button included, so the up navigation in BaseActivity
		// never runs here.
		return true;
	}

	@Override
	public void onDestroy()
	{
		unregisterFromBus();
		super.onDestroy();
	}

	@Subscribe
	public void onTransactionDone(TransactionDone transactionDone)
	{
		// A null transaction in the event is reported to the caller as an error rather than as a
		// result.
		if (transactionDone.transaction != null) {
			finishWithTransaction(transactionDone.transaction);
		} else {
			finishWithError(new ApiException("No transaction has been done", this.financialRequest,
					com.telbelia.payment.TransactionErrorCode.NONE));
		}
	}

	@Subscribe
	public void onOverviewFragmentFinished(OverviewFragmentFinished overviewDone)
	{
		// An id of 0 means the overview stored no transaction.
		if (overviewDone.transactionId == 0) {
			// no transaction
			finishWithError(new ApiException("Transaction could not be created", financialRequest, TransactionErrorCode.NONE));
		} else {
			// create and show the payment fragment for the stored transaction
			Fragment paymentFragment = null;
			try {
				InventoryProvider inventoryProvider = new InventoryProvider(this);
				TransactionsProvider transactionsProvider = new TransactionsProvider(getApplicationContext());
				Transaction theCurrentTransaction = transactionsProvider.getById(overviewDone.transactionId);
				paymentFragment = controller.createPaymentFragment(overviewDone, inventoryProvider, theCurrentTransaction);
				// Once this is set, onBackPressed cancels through the payment controller instead
				// of finishing directly.
				this.paymentActivityController = controller.createPaymentController(this, overviewDone.paymentMethod);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// A BaseControllerFragment is added headless, under the tag that onCreate looks up
				// after recreation, and kept as the controller fragment. Any other fragment
				// replaces the container's content.
				if (paymentFragment instanceof BaseControllerFragment) {
					controllerFragment = (BaseControllerFragment) paymentFragment;
					ft.add(paymentFragment, "paymentController");
				} else {
					ft.replace(R.id.fragment_container, paymentFragment, logTag2);
				}
				// Committing can throw IllegalStateException, for example once the activity's
				// state has been saved; the handler below catches it.
				ft.commit();
			}
			catch (ApiException e) {
				// Each failure is wrapped with the request and error code NONE, keeping the
				// original as the cause, and reaches the caller through finishWithError.
				finishWithError(new ApiException(e.getMessage(), financialRequest, TransactionErrorCode.NONE, e));
			}
			catch (IllegalArgumentException e) {
				finishWithError(new ApiException(e.getMessage(), financialRequest, TransactionErrorCode.NONE, e));
			}
			catch (IllegalStateException e) {
				String paymentFragmentName = paymentFragment == null ? "null" : paymentFragment.getClass().getSimpleName();
				String msg = String.format(
						"This instance's hashCode=%d. An error occurred on commit fragment [%s]. The activity was registered to MessageBus when the error occurred.",
						System.identityHashCode(this), paymentFragmentName);

				unregisterFromBus();

				LogUtils.warning(logTag2, msg, e);
				finishWithError(new ApiException(msg + " " + e.getMessage(), financialRequest, TransactionErrorCode.NONE, e));
			}
		}
	}
}
