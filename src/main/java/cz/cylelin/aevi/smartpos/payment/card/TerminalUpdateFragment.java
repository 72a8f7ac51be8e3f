/*
 * Runs a terminal update as a controller fragment. On first creation it marks the terminal
 * transaction active, stores a new update Transaction, and posts a progress dialog and a
 * TransactionUpdateRequest on the Otto bus. Bus handlers write receipts and the terminal's
 * response into that one Transaction. When communication ends, a success or warning dialog is
 * built and UpdateRequestTaskFinished is posted, whose handler replaces the progress dialog and
 * unregisters. Events that arrive while the fragment is not resumed are stored with addEvent
 * instead of handled.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.ShowMessageDialog;
import cz.cylelin.aevi.smartpos.bus.ShowProgressDialog;
import cz.cylelin.aevi.smartpos.bus.UpdateRequestTaskFinished;
import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.util.EFTUpdateUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.Receipt;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.bus.event.device.TransactionUpdateRequest;
import cz.cylelin.smartpos.util.LogUtils;

public class TerminalUpdateFragment extends BaseControllerFragment {
  /**
   * This is the dialog shown under the tag "dialog". It is recovered from the FragmentManager
   * after recreation so onTaskFinished can remove it.
   */
  private DialogFragment dialog;

  private TransactionsProvider transactionsProvider;

  private Transaction transaction;

  private void startUpdate() {
    // Registration happens before the two posts below, so this fragment receives its own
    // ShowProgressDialog event and the device replies that follow.
    setTaskDefault(this);
    registerBus();

    transaction = TransactionHelper.getInstance().createUpdateTransaction();
    // The transaction is persisted before the request goes out, so saveReceipt and
    // onIcmpTransactionResponse update an existing record.
    transactionsProvider.create(transaction);

    String title = SmartPosApp.getAppContext().getString(R.string.settings_terminal_update);
    String message =
        SmartPosApp.getAppContext().getString(R.string.processing) + "\n" + SmartPosApp.getAppContext().getString(R.string.please_wait);
    SmartPosBus.getBus().post(new ShowProgressDialog(title, message));
    SmartPosBus.getBus().post(new TransactionUpdateRequest());
  }

  private void saveReceipt(Receipt receipt) {
    TransactionReceipt transactionReceipt = new TransactionReceipt();
    transactionReceipt.setText(receipt.text);
    transactionReceipt.setType(receipt.type);
    transaction.getTransactionReceipts().add(transactionReceipt);
    transactionsProvider.update(transaction);
  }

  /**
   * doneAction is kept in the arguments so it survives recreation, and it becomes the button
   * action of the final message dialog. TerminalUpdateProcessor passes 200.
   */
  public static TerminalUpdateFragment newInstance(int doneAction){
    TerminalUpdateFragment fragment = new TerminalUpdateFragment();
    Bundle args = new Bundle();
    args.putInt("doneAction",doneAction);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    transactionsProvider = new TransactionsProvider(getActivity().getApplicationContext());

    // Only a fresh creation starts the update, so a fragment restored from saved state does not
    // send a second request.
    if (savedInstanceState == null) {
      LogUtils.verbose(logTag, "onCreate->Starting update of terminal");
      TerminalServiceManager.getInstance().setTransactionActive(true);
      startUpdate();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    dialog = (DialogFragment) getFragmentManager().findFragmentByTag("dialog");
  }

  /**************************************************************************************************************************************************
   * Otto events subscription
   *************************************************************************************************************************************************/

  @Subscribe
  public void onIcmpCommunicationFinished(CommunicationFinished message) {
    LogUtils.verbose(logTag, "onIcmpCommunicationFinished with message " + message + ". Fragment " + (isResumed() ? "is resumed"
        : "is not resumed"));

    // The active flag is cleared whether or not the fragment is resumed.
    TerminalServiceManager.getInstance().setTransactionActive(false);
    if (isResumed()) {

      // The outcome depends only on the state that onIcmpTransactionResponse copied onto the
      // transaction.
      boolean approved = transaction.getState() == TransactionStatesEnum.APPROVED;
      String title;
      String mess;
      int image;
      if (approved) {
        EFTUpdateUtils.getInstance().setLastUpdate(SettingsHelper.getInstance().getIcmpActivatedDeviceAddress());
        title = getString(R.string.settings_terminal_update);
        mess = getString(R.string.icmp_update_sent) + "\n\n" + getString(R.string.icmp_update_sent_approvement);
        image = R.drawable.ic_status_ok_48_black;
      } else {
        title = getString(R.string.warning);
        mess = getString(R.string.icmp_update_failed);
        image = R.drawable.ic_action_warning;
      }
      int doneAction = getArguments().getInt("doneAction");
      ShowMessageDialog showMessageDialog = new ShowMessageDialog(title, mess, image, doneAction, true);
      // The result goes through the bus rather than being shown here, so onTaskFinished handles
      // it.
      UpdateRequestTaskFinished event = new UpdateRequestTaskFinished(this, approved, showMessageDialog);
      SmartPosBus.getBus().post(event);
    } else {
      addEvent(message);
    }
  }

  @Subscribe
  public void onIcmpReceiptEventRequest(Receipt receipt) {
    LogUtils.verbose(logTag, "onIcmpReceiptEventRequest with message " + receipt);
    saveReceipt(receipt);
  }

  @Subscribe
  public void onIcmpTransactionResponse(TransactionResponse transactionResponse) {
    LogUtils.verbose(logTag, "onIcmpTransactionResponse with message " + transactionResponse + ". Fragment " + (isResumed() ? "is resumed"
        : "is not resumed"));
    if (isResumed()) {
      // The state, terminal id and transaction id from the response are persisted.
      // onIcmpCommunicationFinished later reads the state to choose success or warning.
      transaction.setState(transactionResponse.state);
      transaction.setDeviceId(transactionResponse.terminalId);
      transaction.setPaymentIdCard(transactionResponse.transactionId);
      transactionsProvider.update(transaction);
    } else {
      addEvent(transactionResponse);
    }
  }

  @Subscribe
  public void onShowProgressDialog(ShowProgressDialog payload) {
    LogUtils.verbose(logTag, "onShowProgressDialog, event=" + payload + ". Fragment " + (isResumed() ? "is resumed" : "is not resumed"));
    if (isResumed()) {
      dialog = ProgressDialogFragment.create(payload.title, payload.message);
      dialog.show(getFragmentManager(), "dialog");
    } else {
      addEvent(payload);
    }
  }

  @Subscribe
  public void onTaskFinished(UpdateRequestTaskFinished message) {
    LogUtils.verbose(logTag, "onTaskFinished, event=" + message + ". Fragment " + (isResumed() ? "is resumed" : "is not resumed"));
    if (isResumed()) {
      // dialog is null when no progress dialog was shown or found after recreation, so the removal
      // is skipped.
      if (dialog != null) {
        getFragmentManager().beginTransaction().remove(dialog).commit();
      }
      dialog = null;

      // This payload is the ShowMessageDialog built in onIcmpCommunicationFinished, and the local
      // name hides the field cleared just above.
      ShowMessageDialog dialog = (ShowMessageDialog) message.payload;
      MessageDialogFragment.newInstanceWithActionCancelable(dialog.title, dialog.message, dialog.iconResId, dialog.buttonResId,
          dialog.dismissible).show(getFragmentManager(), "dialog");

      // If restartRequired is set, the active flag cleared in onIcmpCommunicationFinished is
      // raised again.
      if (message.restartRequired) {
        TerminalServiceManager.getInstance().setTransactionActive(true);
      }

      clearState();
      getBaseActivity().showControllerFragment(this);
    } else {
      addEvent(message);
    }
    // Runs in both branches, so no further bus events reach this fragment once the finish event
    // arrives.
    unregisterBus();
  }

}
