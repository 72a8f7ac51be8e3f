/*
 * Click listener that forwards each click to toggleFlash on the BarScannerFragment it was built
 * with.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

final class BarScannerFragment$$ViewInjector$1 implements View.OnClickListener {
	final BarScannerFragment fragment;

	BarScannerFragment$$ViewInjector$1(BarScannerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		this.fragment.toggleFlash();
	}

}
