/*
 * Looks up the four view fields of a CheckoutFragment in a source view through the given finder
 * and casts each one to its field type; reset sets the same four fields back to null. The grid,
 * the checkout button and the empty text view are required, so inject stops with an
 * IllegalStateException at the first one missing, while the VAT rows layout is assigned even when
 * it is not found.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.CheckoutButton;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Helper class for view injection.
 */
public class CheckoutFragment$$ViewInjector {

    /**
     * Fields bound before a failing lookup stay set on the target.
     */
    public static void inject( final Views.Finder finder, final CheckoutFragment target, Object source ) {
        View view;
        view = finder.findById( source, R.id.checkout_list_gridview );
        if (view == null) {
            throw new IllegalStateException( "Required view with id '2131230946' for field 'gridView' was not found. If this field binding is optional add '@Optional'." );
        }
        target.gridView = (android.widget.AbsListView) view;
        view = finder.findById( source, R.id.btn_checkout );
        if (view == null) {
            throw new IllegalStateException( "Required view with id '2131230881' for field 'btnCheckout' was not found. If this field binding is optional add '@Optional'." );
        }
        target.btnCheckout = (CheckoutButton) view;
        view = finder.findById( source, android.R.id.empty );
        if (view == null) {
            throw new IllegalStateException(
                    "Required view with id '16908292' for field 'emptyView' was not found. If this field binding is optional add '@Optional'." );
        }
        target.emptyView = (android.widget.TextView) view;
        // There is no null check here, so vatRowsLayout can end up null and code using it must
        // allow for that.
        view = finder.findById( source, R.id.layout_vat_rows );
        target.vatRowsLayout = (android.widget.LinearLayout) view;
    }

    public static void reset( CheckoutFragment target ) {
        target.gridView = null;
        target.btnCheckout = null;
        target.emptyView = null;
        target.vatRowsLayout = null;
    }
}
