/*
 * Shows a barcode scanner fragment, returns the first scan to the caller as the activity result,
 * and finishes. Scans arrive as BarCodeScanned events on the bus, which the activity listens to
 * only while it is resumed.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.bus.BarCodeScanned;
import cz.cylelin.aevi.smartpos.ui.fragment.BarScannerFragment;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Scans Bar Codes
 * 
 */
public class BarScannerActivity extends BaseActivity
{
	@Override
	protected Object resolveFragment(Object currentFragment)
	{
		return currentFragment == null ? new BarScannerFragment() : currentFragment;
	}

	@Override
	public void onBackPressed()
	{
		// Back yields RESULT_CANCELED with an empty intent.
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed();
	}

	@Subscribe
	public void onBarCodeScanned(BarCodeScanned scanned)
	{
		LogUtils.debug(logTag, "Scanned QR code text '" + scanned.value + "'. Type " + scanned.barcodeFormat);
		Intent intentResult = new Intent();
		intentResult.putExtra("barcode_format", scanned.barcodeFormat);
		intentResult.putExtra("barcode_text", scanned.value);
		// All extras of the starting intent are copied in after the scan values, so a caller extra
		// named barcode_format or barcode_text overwrites them.
		intentResult.putExtras(getIntent());
		setResult(RESULT_OK, intentResult);
		finish();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		SmartPosBus.getBus().unregister(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SmartPosBus.getBus().register(this);
	}

}
