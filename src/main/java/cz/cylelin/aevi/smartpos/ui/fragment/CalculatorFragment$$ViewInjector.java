/*
 * Binds the calculator view and the confirm and cancel buttons found in a source to
 * CalculatorFragment fields, and throws IllegalStateException as soon as one is missing. reset
 * nulls the same three fields.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.CalculatorView;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class CalculatorFragment$$ViewInjector {
	public static void inject(Views.Finder finder, CalculatorFragment target, Object source) {
		View view;
		// view is reused for each lookup, so each null check applies to the lookup just before it.
		view = finder.findById(source, R.id.calculator);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230940' for field 'calculatorView' was not found. If this field binding is optional add '@Optional'.");
		} else {
			cz.cylelin.aevi.smartpos.ui.fragment.CalculatorFragment.class.cast(target).calculatorView = (CalculatorView) view;
		}
		view = finder.findById(source, R.id.btn_confirm);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230943' for field 'confirmButton' was not found. If this field binding is optional add '@Optional'.");
		} else {
			cz.cylelin.aevi.smartpos.ui.fragment.CalculatorFragment.class.cast(target).confirmButton = (Button) view;
		}
		view = finder.findById(source, R.id.btn_cancel);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230942' for field 'cancelButton' was not found. If this field binding is optional add '@Optional'.");
		} else {
			cz.cylelin.aevi.smartpos.ui.fragment.CalculatorFragment.class.cast(target).cancelButton = (Button) view;
		}
	}

	/**
	 * Only the fields are cleared; the views themselves are not changed.
	 */
	public static void reset(CalculatorFragment target) {
		target.calculatorView = null;
		target.confirmButton = null;
		target.cancelButton = null;
	}
}
