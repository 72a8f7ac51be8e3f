/*
 * Drives the dashboard: it builds the menu list and starts the screens its entries open. Card
 * operations such as close batch, subtotal, receipt duplicate and connection test first save a new
 * Transaction through TransactionsProvider, then start PaymentIcmpActivity with that record's id.
 * Confirmation dialogs carry integer action codes for their buttons. A DashboardHandler created
 * with the controller maps the close-batch and test-link codes back to startCloseBatch and
 * startConnectionTest. A blocked-device setting silently suppresses refund and reverse.
 */
package cz.cylelin.aevi.smartpos.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.model.menu.DashboardMenuHeader;
import cz.cylelin.aevi.smartpos.model.menu.DashboardMenuItem;
import cz.cylelin.aevi.smartpos.model.menu.DashboardMenuOption;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.payment.card.PaymentIcmpActivity;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.transactions.history.TransactionsListActivity;
import cz.cylelin.aevi.smartpos.transactions.sales.SalesActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CalculatorActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.ui.activity.RefundActivity;
import cz.cylelin.aevi.smartpos.ui.activity.ReverseActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.helper.CloseBathUpdateHelper;
import cz.cylelin.aevi.smartpos.ui.helper.CloseBathUpdateHelper.UpdateAction;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class DashboardController {

    /**
     * Used as the source of every Intent, string and provider in this class.
     */
    private final Context context;
    private final Handler handler;

    /**
     * Each message comes from the handler's obtainMessage, so its target is the DashboardHandler;
     * the router gets one per action code the dialogs below can send.
     */
    public DashboardController(Context context, DialogButtonRouter router) {
        this.context = context;
        this.handler = new DashboardHandler(this);
        // DashboardHandler has no case for NEGATIVE_ACTION, so a "no" answer ends there with no
        // further action.
        router.dispatchMessage(handler.obtainMessage(NEGATIVE_ACTION));
        router.dispatchMessage(handler.obtainMessage(CLOSE_BATCH_START_ACTION));
        router.dispatchMessage(handler.obtainMessage(TEST_LINK_START_ACTION));
    }

    public void startSale() {
        startCheckout();
    }

    public void openCalculator() {
        startCalculatorActivity();
    }

    public void openInventory() {
        context.startActivity(new Intent(context, InventoryActivity.class));
    }

    public void openTransactionsList() {
        context.startActivity(new Intent(context, TransactionsListActivity.class));
    }

    /**
     * Builds a card CLOSE_BATCH request and persists a close-batch transaction before the intent,
     * so the activity receives both the request and the stored record's id; reached from
     * DashboardHandler once the close-batch dialog is confirmed.
     */
    public void startCloseBatch() {
        TransactionRequest request = new TransactionRequest();
        request.paymentMethod = PaymentMethodEnum.CARD;
        request.transactionType = TransactionTypeEnum.CLOSE_BATCH;
        Transaction transaction = saveCloseBatchTransaction();
        Intent intent = new Intent (context, PaymentIcmpActivity.class);
        intent.putExtra("transactionIdDb", transaction.getId());
        intent.putExtra("transaction_request", request);
        // The title goes in as a string resource id (an int), not as text.
        intent.putExtra("title", R.string.close_batch);
        context.startActivity(intent);
    }

    /**
     * Uses the same check that adds the card section in buildMenuItems, so 16 goes with the fuller
     * menu and 10 with the shorter one.
     */
    public int getColumnCount() {
        return ConstantsEFT.isConnectionConfigured() ? 16 : 10;
    }

    /**
     * Adds the terminal-update hint only when CloseBathUpdateHelper reports UPDATE for the
     * activated device address; "yes" sends CLOSE_BATCH_START_ACTION, which DashboardHandler turns
     * into startCloseBatch, and "no" sends NEGATIVE_ACTION.
     */
    final void showCloseBatchDialog(final FragmentManager fragmentManager) {
        String message = context.getString(R.string.warning_close_batch_to_start);
        if (CloseBathUpdateHelper.getUpdateAction(
                SettingsHelper.getInstance().getIcmpActivatedDeviceAddress()) == UpdateAction.UPDATE) {
            message += "\n\n" + context.getString(R.string.terminal_update_close_batch_hint);
        }
        MessageDialogFragment.newInstanceWithTexts(
                context.getString(R.string.warning),
                message,
                R.drawable.ic_question_mark_48_black,
                CLOSE_BATCH_START_ACTION,
                NEGATIVE_ACTION,
                android.R.string.yes, android.R.string.no
        ).show(fragmentManager, "dialog");
    }


    /**
     * The last payment id only decides which branch runs and is not passed on; ReverseActivity
     * gets an empty request.
     */
    final void reverseLastTransaction(final FragmentManager fragmentManager){
        String lastTransactionId = TransactionHelper.getInstance().getLastPaymentId();
        if (lastTransactionId != null) {
            // When the device is blocked, nothing happens and no message is shown.
            if (!SettingsHelper.getInstance().isSmartPosBlocked()) {
                startReverseActivity();
            }
        } else {
            // An icon argument of 0 is passed for this warning.
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(
                    context.getString(R.string.warning),
                    context.getString(R.string.warning_message_no_transaction_to_reverse),
                    0
            );
            fragment.show(fragmentManager, "dialog");
        }
    }

    /**
     * Starts the calculator with a fresh, empty TransactionRequest, the same extra key the
     * checkout uses.
     */
    void startCalculatorActivity() {
        Intent intent = new Intent(context, CalculatorActivity.class);
        TransactionRequest transactionRequest = new TransactionRequest();
        intent.putExtra("transaction_request", transactionRequest);
        context.startActivity(intent);
    }

    private void startReverseActivity() {
        Intent intent = new Intent(context, ReverseActivity.class);
        intent.putExtra("transaction_request", new TransactionRequest());
        context.startActivity(intent);
    }

    /**
     * As with reverse, a blocked device makes this a silent no-op.
     */
    final void startRefund() {
        if (!SettingsHelper.getInstance().isSmartPosBlocked()) {
            startRefundActivity();
        }
    }

    private void startRefundActivity() {
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra("transaction_request", new TransactionRequest());
        context.startActivity(intent);
    }

    /**
     * Unlike close batch and connection test, no transaction_request extra is sent here; the
     * activity gets the title, the stored record id and "isCard" set to true.
     */
    final void startReceiptDuplicate() {
        Transaction transaction = saveReceiptDuplicateTransaction();
        Intent intent = new Intent (context, PaymentIcmpActivity.class);
        intent.putExtra("title", R.string.receipt_duplicate);
        intent.putExtra("transactionIdDb", transaction.getId());
        intent.putExtra("isCard", true);
        context.startActivity(intent);
    }

    /**
     * Same launch pattern as startReceiptDuplicate, with a saved subtotal transaction and the
     * subtotal title.
     */
    final void startSubtotal() {
        Transaction transaction = saveSubtotalTransaction();
        Intent intent = new Intent (context, PaymentIcmpActivity.class);
        intent.putExtra("title", R.string.subtotal);
        intent.putExtra("transactionIdDb", transaction.getId());
        intent.putExtra("isCard", true);
        context.startActivity(intent);
    }

    /**
     * The caller supplies the button codes; the menu passes TEST_LINK_START_ACTION and
     * NEGATIVE_ACTION, so confirming reaches startConnectionTest through DashboardHandler.
     */
    final void showTestLinkDialog(final FragmentManager fragmentManager, int positiveAction, int negativeAction) {
        MessageDialogFragment fragment = MessageDialogFragment.newInstanceWithTexts(
                context.getString(R.string.warning),
                context.getString(R.string.warning_test_link_to_start),
                R.drawable.ic_question_mark_48_black,
                positiveAction,
                negativeAction,
                android.R.string.yes, android.R.string.no
        );
        fragment.show(fragmentManager, "dialog");
    }

    final void startSettings() {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    final void startSales() {
        Intent intent = new Intent(context, SalesActivity.class);
        context.startActivity(intent);
    }

    private void startCheckout() {
        Intent intent = new Intent(context, CheckoutActivity.class);
        TransactionRequest transactionRequest = new TransactionRequest();
        intent.putExtra("transaction_request", transactionRequest);
        context.startActivity(intent);
    }


    /**
     * Each save helper takes a record from TransactionHelper, writes it through a new
     * TransactionsProvider and returns the same object, whose getId() the caller reads straight
     * away for the intent extra.
     */
    private Transaction saveTestTransaction() {
        Transaction transaction = TransactionHelper.getInstance().createTestTransaction();
        TransactionsProvider provider = new TransactionsProvider(context);
        provider.create(transaction);
        return transaction;
    }

    private Transaction saveCloseBatchTransaction() {
        Transaction transaction = TransactionHelper.getInstance().createCloseBatchTransaction();
        TransactionsProvider provider = new TransactionsProvider(context);
        provider.create(transaction);
        return transaction;
    }

    private Transaction saveSubtotalTransaction() {
        Transaction transaction = TransactionHelper.getInstance().createSubtotalTransaction();
        TransactionsProvider provider = new TransactionsProvider(context);
        provider.create(transaction);
        return transaction;
    }

    private Transaction saveReceiptDuplicateTransaction() {
        Transaction transaction = TransactionHelper.getInstance().createReceiptDuplicateTransaction();
        TransactionsProvider provider = new TransactionsProvider(context);
        provider.create(transaction);
        return transaction;
    }

    // message codes sent back by the dialog buttons
    final static int CLOSE_BATCH_START_ACTION = 1 << 28 | 2;
    /**
     * 1 << 28 is 268,435,456, so the three codes are 268,435,457 (negative), 268,435,458 (close
     * batch) and 268,435,459 (test link); they must stay distinct for DashboardHandler's switch.
     */
    final static int TEST_LINK_START_ACTION = 1 << 28 | 3;

    /**
     * A contract for objects that hand out a DashboardController; nothing in this file implements
     * it.
     */
    public interface Provider {
        DashboardController getController();
    }

    /**
     * Mirrors startCloseBatch with a card TEST request and a saved test transaction; reached from
     * DashboardHandler after the test-link dialog is confirmed.
     */
    final void startConnectionTest() {
        TransactionRequest request = new TransactionRequest();
        request.paymentMethod = PaymentMethodEnum.CARD;
        request.transactionType = TransactionTypeEnum.TEST;
        Transaction transaction = saveTestTransaction();
        Intent intent = new Intent(context, PaymentIcmpActivity.class);
        intent.putExtra("transactionIdDb", transaction.getId());
        intent.putExtra("transaction_request", request);
        intent.putExtra("title", R.string.connection_test);
        context.startActivity(intent);
    }

    /**
     * Returns 15 entries when the connection is configured and 9 otherwise: the Payment header
     * plus sell, calculator and refund, then the optional card section, then the General header
     * plus transactions, sales, inventory and settings. DashboardMenuItem entries override
     * doAction, while DashboardMenuOption entries wrap a Runnable; the passed fragmentManager is
     * captured for later taps.
     */
    public List<DashboardMenuItem> buildMenuItems(final FragmentManager fragmentManager) {
        List<DashboardMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new DashboardMenuHeader(context.getString(R.string.payment)));
        menuItems.add(new DashboardMenuItem(context.getString(R.string.dashboard_sell), R.drawable.ic_sale_96_white) {
            @Override
            public void doAction() {
                startSale();
            }
        });
        menuItems.add(new DashboardMenuItem(context.getString(R.string.dashboard_calc), R.drawable.ic_calculator_96_white) {
            @Override
            public void doAction() {
                openCalculator();
            }
        });
        menuItems.add(new DashboardMenuOption(context.getString(R.string.refund), R.drawable.ic_refund_white, new Runnable() {
            @Override
            public void run() {
                startRefund();
            }
        }));
        // The card section (header plus reverse, close batch, subtotal, receipt duplicate and
        // connection test) is added only when cards and ICMP are both enabled.
        if (ConstantsEFT.isConnectionConfigured()) {
            menuItems.add(new DashboardMenuHeader(context.getString(R.string.payment_cards)));
            menuItems.add(new DashboardMenuOption(context.getString(R.string.transaction_reverse), R.drawable.ic_reverse_white, new Runnable() {
                @Override
                public void run() {
                    reverseLastTransaction(fragmentManager);
                }
            }));
            menuItems.add(new DashboardMenuOption(context.getString(R.string.close_batch), R.drawable.ic_close_batch_white, new Runnable() {
                @Override
                public void run() {
                    showCloseBatchDialog(fragmentManager);
                }
            }));
            menuItems.add(new DashboardMenuOption(context.getString(R.string.subtotal), R.drawable.ic_subtotal_white, new Runnable() {
                @Override
                public void run() {
                    startSubtotal();
                }
            }));
            menuItems.add(new DashboardMenuOption(context.getString(R.string.receipt_duplicate), R.drawable.ic_receipt_white, new Runnable() {
                @Override
                public void run() {
                    startReceiptDuplicate();
                }
            }));
            menuItems.add(new DashboardMenuOption(context.getString(R.string.connection_test), R.drawable.ic_connection_test_white, new Runnable() {
                @Override
                public void run() {
                    showTestLinkDialog(fragmentManager, DashboardController.TEST_LINK_START_ACTION, DashboardController.NEGATIVE_ACTION);
                }
            }));
        }
        menuItems.add(new DashboardMenuHeader(context.getString(R.string.general)));
        menuItems.add(new DashboardMenuItem(context.getString(R.string.dashboard_trans), R.drawable.ic_transactions_96_white) {
            @Override
            public void doAction() {
                openTransactionsList();
            }
        });
        menuItems.add(new DashboardMenuItem(context.getString(R.string.sales), R.drawable.ic_sales ) {
            @Override
            public void doAction() {
                startSales();
            }
        });
        menuItems.add(new DashboardMenuOption(context.getString(R.string.dashboard_item), R.drawable.ic_inventory_96_white, new Runnable() {
            @Override
            public void run() {
                openInventory();
            }
        }));
        menuItems.add(new DashboardMenuOption(context.getString(R.string.action_settings), R.drawable.ic_action_setting, new Runnable() {
            @Override
            public void run() {
                startSettings();
            }
        }));
        return menuItems;
    }

    /**
     * The dialog "no" code, 268,435,457; no message handler acts on it.
     */
    static final int NEGATIVE_ACTION = 1 << 28 | 1;

}
