/*
 * Shows a stored transaction receipt with send, print and repeat actions, and reports the pressed
 * action to the hosting activity as an integer result code. newInstance packs the receipt, its
 * type, the caller's result codes, a state model and an amount text into the fragment arguments.
 * onViewCreated renders the receipt and reveals the buttons. onClick maps the clicked view to its
 * code and passes it to the activity, which must implement DialogButtonRouter.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.ui.view.ReceiptView;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ReceiptTypeEnum;

public class ReceiptFragment extends AbstrStateLayoutFragment {

    ReceiptView receiptView;
    Button sendButton;
    Button printButton;
    View repeatButton;

    /**
     * The three result ids are opaque to this class: onClick hands them back unchanged. For
     * example, passing 7 as result_id_print makes a print tap call onDialogResult(7).
     */
    public static BaseFragment newInstance(
        TransactionReceipt merchantReceipt, ReceiptTypeEnum type,
        StateLayoutModel stateModel, CharSequence transactionInfo, int result_id_send,
        int result_id_print, int result_id_repeat) {
        ReceiptFragment result = new ReceiptFragment();

        Bundle args = new Bundle();
        args.putParcelable("receipt", merchantReceipt);
        args.putSerializable("type", type);
        args.putInt("send", result_id_send);
        args.putInt("print", result_id_print);
        args.putInt("repeat", result_id_repeat);

        args.putParcelable("state", stateModel);
        args.putCharSequence("amount", transactionInfo);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The receipt comes from the "receipt" argument set in newInstance. The send button is
        // always shown, but the print button only when a printer is configured; otherwise it keeps
        // the layout's own visibility.
        receiptView.setReceipt((TransactionReceipt) getArguments().getParcelable("receipt"));
        sendButton.setVisibility(View.VISIBLE);
        if (SettingsHelper.getInstance().isPrinterConfigured()) {
            printButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStateChanged(StateLayoutModel model, String transactionInfo) {
        repeatButton.setVisibility(model.getPaddingLeft());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_icmp_receipt, parent, false);
    }


    public void onClick(View view) {
        // The cast throws ClassCastException if the hosting activity does not implement
        // DialogButtonRouter.
        DialogButtonRouter hooks = (DialogButtonRouter) getBaseActivity();

        // Checks run in order: send, print, state line (fixed code 1), then repeat. Repeat is
        // matched by id rather than by reference. A click on any other view reports nothing.
        if (view == sendButton) {
            hooks.onDialogResult(getArguments().getInt("send"));
        } else if (view == printButton) {
            hooks.onDialogResult(getArguments().getInt("print"));
        } else if (view == stateLine) {
            hooks.onDialogResult(1);
        } else if (view.getId() == R.id.btn_payment_repeat) {
            hooks.onDialogResult(getArguments().getInt("repeat"));
        }

    }

}
