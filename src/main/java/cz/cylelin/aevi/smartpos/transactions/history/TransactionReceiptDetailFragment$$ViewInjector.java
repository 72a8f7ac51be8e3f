/*
 * Binds the receipt detail fragment's two view fields to the views in a layout, and clears them
 * again. inject looks up each id through the supplied finder on the source object. If a view is
 * missing it throws IllegalStateException; otherwise it casts the view to the field's type.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class TransactionReceiptDetailFragment$$ViewInjector {
	public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.transactions.history.TransactionReceiptDetailFragment target, Object source) {
		View view;
		view = finder.findById(source, R.id.receipt);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131231023' for field 'receiptView' was not found. If this field binding is optional add '@Optional'.");
		}
		target.receiptView = (cz.cylelin.aevi.smartpos.ui.view.ReceiptView) view;
		
		view = finder.findById(source, R.id.signature_image);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131231055' for field 'signatureImage' was not found. If this field binding is optional add '@Optional'.");
		}
		target.signatureImage = (android.widget.ImageView) view;
		
	}

	/**
	 * Nulls both bound fields so the fragment no longer holds references to its views.
	 */
	public static void reset(cz.cylelin.aevi.smartpos.transactions.history.TransactionReceiptDetailFragment target) {
		target.receiptView = null;
		target.signatureImage = null;
	}
}
