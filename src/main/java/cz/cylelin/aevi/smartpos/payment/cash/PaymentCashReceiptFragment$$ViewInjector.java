/*
 * Binds the receipt screen's views into the fields of a PaymentCashReceiptFragment and wires its
 * click handlers. inject looks up each view in the given source through the Finder and throws an
 * IllegalStateException at the first id it cannot find. It casts typed views, stores them on the
 * target, and gives three of them click listeners that forward to onSend, onPrint and onConfirm.
 * reset sets every bound field back to null but does not remove those listeners.
 */
package cz.cylelin.aevi.smartpos.payment.cash;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.ReceiptView;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * This is generated class.
 */
public class PaymentCashReceiptFragment$$ViewInjector {


    /**
     * Lookups run in a fixed order, so a missing view aborts injection with the earlier fields
     * already assigned and the later ones left untouched. In this program the fragment reaches
     * this through Views.inject with its freshly inflated layout as source.
     */
    public static void inject(Views.Finder finder, final PaymentCashReceiptFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.text_price);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231150' for field 'priceTextView' was not found. If this field binding is optional add '@Optional'.");
        } else {
            // A view of another class under this id makes the cast throw ClassCastException rather
            // than the IllegalStateException above.
            target.priceTextView = (TextView) view;
        }

        view = finder.findById(source, R.id.receipt);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231023' for field 'receiptTextView' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.receiptView = (ReceiptView) view;
        }

        view = finder.findById(source, R.id.btn_send_receipt);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231191' for field 'sendButton' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.sendButton = view;
        }

        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231191' for method 'onSend' was not found. If this method binding is optional add '@Optional'.");
        } else {
            // The listener captures target, which is why the parameter is final, and calls onSend
            // on every click; the clicked View argument is ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onSend();
                }
            });
        }

        view = finder.findById(source, R.id.btn_print_receipt);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231192' for field 'printButton' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.printButton = view;
        }

        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231192' for method 'onPrint' was not found. If this method binding is optional add '@Optional'.");
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onPrint();
                }
            });
        }

        view = finder.findById(source, R.id.layout_state);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231151' for field 'transactionStateLayout' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.transactionStateLayout = view;
        }

        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231151' for method 'onConfirm' was not found. If this method binding is optional add '@Optional'.");
        } else {
            // Tapping the whole state bar, not a dedicated button, confirms the finished payment
            // through onConfirm.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onConfirm();
                }
            });
        }

        view = finder.findById(source, R.id.lbl_state);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231153' for field 'transactionState' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.transactionStateText = (TextView) view;
        }

        view = finder.findById(source, R.id.ico_pay_right);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231154' for field 'transactionStateArrow' was not found. If this field binding is optional add '@Optional'.");
        } else {
            // The arrow and the progress view are stored as plain Views, so any view class is
            // accepted for them.
            target.transactionStateArrow = view;
        }

        view = finder.findById(source, R.id.loadingProgressBar);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230856' for field 'transactionStateProgress' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.transactionStateProgress = view;
        }

    }

    /**
     * Clears the eight view fields so the fragment no longer refers to the view tree. The
     * listeners installed by inject stay on the views and still reference target.
     */
    public static void reset(PaymentCashReceiptFragment target) {
        target.priceTextView = null;
        target.receiptView = null;
        target.sendButton = null;
        target.printButton = null;
        target.transactionStateLayout = null;
        target.transactionStateText = null;
        target.transactionStateArrow = null;
        target.transactionStateProgress = null;
    }
}
