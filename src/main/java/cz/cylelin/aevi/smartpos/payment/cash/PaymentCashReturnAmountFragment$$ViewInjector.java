/*
 * Binds the cash-return screen's views into a PaymentCashReturnAmountFragment and routes its
 * confirm and cancel buttons to the fragment's single onClick(View). inject looks up each id in
 * the source through the Finder and throws IllegalStateException at the first one it cannot find.
 * reset sets the five stored fields back to null.
 */
package cz.cylelin.aevi.smartpos.payment.cash;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.AmountEditText;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * This is generated class.
 */
public class PaymentCashReturnAmountFragment$$ViewInjector {


    /**
     * The two buttons are not stored in fields; they are looked up only so listeners can be
     * attached to them.
     */
    public static void inject(Views.Finder finder, final PaymentCashReturnAmountFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.amount_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231026' for field 'totalAmount' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.totalAmountText = (TextView) view;
        }

        view = finder.findById(source, R.id.amount_received_edit_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231027' for field 'amountReceived' was not found. If this field binding is optional add '@Optional'.");
        } else {
            // This view must be the custom AmountEditText class, otherwise the cast throws
            // ClassCastException.
            target.amountReceivedEditText = (AmountEditText) view;
        }

        view = finder.findById(source, R.id.currency);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231028' for field 'currency' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.currencyText = (TextView) view;
        }

        view = finder.findById(source, R.id.return_amount_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231029' for field 'amountToReturn' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.amountToReturnText = (TextView) view;
        }

        view = finder.findById(source, R.id.notes);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231030' for field 'notesLayout' was not found. If this field binding is optional add '@Optional'.");
        } else {
            target.notesLayout = (TableLayout) view;
        }

        view = finder.findById(source, R.id.btn_confirm);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230943' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
        } else {
            // Passes the clicked view on, so the fragment tells confirm and cancel apart by its
            // id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onClick(view);
                }
            });
        }

        view = finder.findById(source, R.id.btn_cancel);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230942' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onClick(view);
                }
            });
        }

    }

    /**
     * The buttons are not cleared because no field holds them, and their listeners stay attached.
     */
    public static void reset(PaymentCashReturnAmountFragment target) {
        target.totalAmountText = null;
        target.amountReceivedEditText = null;
        target.currencyText = null;
        target.amountToReturnText = null;
        target.notesLayout = null;
    }
}
