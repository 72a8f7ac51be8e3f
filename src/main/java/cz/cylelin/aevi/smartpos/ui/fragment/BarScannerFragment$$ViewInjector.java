/*
 * Binds views found in a source by resource id to BarScannerFragment fields, and throws
 * IllegalStateException as soon as a required view is missing. It also attaches click listeners:
 * the flash toggle calls toggleFlash, and the clear button calls hideWarning. reset nulls the
 * bound fields so the fragment holds no views after they are torn down.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarScannerFragment$$ViewInjector {
	public static void inject(Views.Finder finder, BarScannerFragment target, Object source) {
		View view;
		// view is reused for each lookup, so each null check applies to the lookup just before it.
		view = finder.findById(source, R.id.scanner_view);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230827' for field 'mScannerView' was not found. If this field binding is optional add '@Optional'.");
		} else {
			cz.cylelin.aevi.smartpos.ui.fragment.BarScannerFragment.class.cast(target).scannerView = (ZXingScannerView) view;
		}
		view = finder.findById(source, R.id.warning_text);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230828' for field 'warningText' was not found. If this field binding is optional add '@Optional'.");
		} else {
			cz.cylelin.aevi.smartpos.ui.fragment.BarScannerFragment.class.cast(target).warningText = (View) view;
		}
		view = finder.findById(source, R.id.action_toggle_flash);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230829' for field 'toggleFlash' was not found. If this field binding is optional add '@Optional'.");
		} else {
			cz.cylelin.aevi.smartpos.ui.fragment.BarScannerFragment.class.cast(target).flashToggle = (ImageView) view;
		}
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230829' for method 'toggleFlash' was not found. If this method binding is optional add '@Optional'.");
		} else {
			// The flash toggle view stored above also gets the listener that calls toggleFlash.
			view.setOnClickListener(new cz.cylelin.aevi.smartpos.ui.fragment.BarScannerFragment$$ViewInjector$1(target));
		}
		view = finder.findById(source, R.id.camera_frozen);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230878' for field 'cameraFrozenIndicator' was not found. If this field binding is optional add '@Optional'.");
		} else {
			cz.cylelin.aevi.smartpos.ui.fragment.BarScannerFragment.class.cast(target).cameraFrozenIndicator = (View) view;
		}
		// The clear button is not stored in a field; it only receives the listener that calls
		// hideWarning.
		view = finder.findById(source, R.id.btn_clear);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230830' for method 'onClickRemoveWarning' was not found. If this method binding is optional add '@Optional'.");
		} else {
			view.setOnClickListener(new cz.cylelin.aevi.smartpos.ui.fragment.BarScannerFragment$$ViewInjector$2(target));
		}
	}

	/**
	 * Clears the four fields bound in inject; listeners already set on the views are not touched
	 * here.
	 */
	public static void reset(BarScannerFragment target) {
		target.scannerView = null;
		target.warningText = null;
		target.flashToggle = null;
		target.cameraFrozenIndicator = null;
	}
}
