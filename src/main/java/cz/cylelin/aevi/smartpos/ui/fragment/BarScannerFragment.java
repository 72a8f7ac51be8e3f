package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Views;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import cz.cylelin.aevi.smartpos.bus.BarCodeScanned;
import cz.cylelin.aevi.smartpos.util.CameraUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Decodes retail barcodes and posts each result to the bus. Flash, camera and warning state
 * survive recreation through the saved bundle.
 */
public class BarScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

	private static final String logTag = LogUtils.getTag(BarScannerFragment.class);

	/**
	 * Only these four product code formats are decoded.
	 */
	private static final List<BarcodeFormat> supportedFormats = Arrays.asList(BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
		BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);

	private boolean hasFlash;
	private boolean flashOn;
	private boolean cameraStarted;

	ZXingScannerView scannerView;

	View warningText;

	ImageView flashToggle;

	View cameraFrozenIndicator;

	/**
	 * Restarts scanning and reapplies the remembered flash state to the new run. After a scan the
	 * view keeps its camera but has dropped its result handler, so both are renewed.
	 */
	private void restartScanner() {
		scannerView.stopCamera();
		scannerView.setResultHandler(this);
		scannerView.startCamera();
		setFlash(flashOn);
	}

	/**
	 * The icon shows what a tap would do: the flash-off icon while the flash is on. flashOn is
	 * updated last.
	 */
	private void setFlash(boolean on) {
		scannerView.setFlash(on);
		flashToggle.setImageResource(on ? R.drawable.ic_action_flash_off : R.drawable.ic_action_flash_on);
		this.flashOn = on;
	}

	/**
	 * Does nothing when getActivity() returns null.
	 */
	private void setKeepScreenOn(boolean keepOn) {
		Activity activity = getActivity();
		if (activity != null) {
			if (keepOn) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Ignored when the device has no flash.
	 */
	public void toggleFlash() {
		if (hasFlash) {
			setFlash(!flashOn);
		}
	}

	/**
	 * Does nothing unless isResumed() returns true; when it runs, it also hides the frozen indicator.
	 */
	public void resumeScanning() {
		if (isResumed()) {
			restartScanner();
			setCameraFrozen(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_qr_code_scan, container, false);

		// Bind views
		Views.inject(this, view);

		// Relies on the injection call above having bound scannerView.
		scannerView.setFormats(supportedFormats);

		// hasFlash is set in onCreate, which must run before this for the toggle to be shown.
		if (!hasFlash) {
			flashToggle.setVisibility(View.GONE);
		} else {
			setFlash(flashOn);
		}

		if (savedInstanceState == null) {
			// at the startup, the warning needs to be set depending on whether the device has autofocus
			if (!getActivity().getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")) {
				warningText.setVisibility(View.VISIBLE);
			}
		} else {
			// re-set the visibility as requested
			int visibility = savedInstanceState.getInt("warningTextVisibility", warningText.getVisibility());
			warningText.setVisibility(visibility);
			visibility = savedInstanceState.getInt("cameraFrozenIndicatorVisibility", cameraFrozenIndicator.getVisibility());
			visibility = View.GONE; // always start unfrozen
			cameraFrozenIndicator.setVisibility(visibility);
		}

		return view;
	}

	public void hideWarning() {
		warningText.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// On first creation the hardware is probed, and the camera counts as started, so onResume()
			// skips its stopCamera() call.
			hasFlash = CameraUtils.hasFlash(getActivity());
			cameraStarted = true;
		} else {
			// Reads the values written in onSaveInstanceState; a missing key reads as false.
			hasFlash = savedInstanceState.getBoolean("hasFlash");
			flashOn = savedInstanceState.getBoolean("flashOn");
			cameraStarted = savedInstanceState.getBoolean("cameraStarted");
		}
	}

	@Override
	public void handleResult(Result rawResult) {
		LogUtils.debug(logTag, "Scanned QR code text '" + rawResult.getText() + "'. Type " + rawResult.getBarcodeFormat());
		SmartPosBus.getBus().post(new BarCodeScanned(rawResult.getBarcodeFormat(), rawResult.getText()));
	}

	public void setCameraFrozen(boolean frozen) {
		cameraFrozenIndicator.setVisibility(frozen ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getTitleRes() {
		return R.string.scan_bar_code;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("warningTextVisibility", warningText.getVisibility());
		int visibility = cameraFrozenIndicator.getVisibility();
		outState.putInt("cameraFrozenIndicatorVisibility", visibility);
		outState.putBoolean("hasFlash", hasFlash);
		outState.putBoolean("flashOn", flashOn);
		// A showing frozen indicator also counts as started, so after recreation onResume() does not call
		// stopCamera().
		outState.putBoolean("cameraStarted", cameraStarted || (visibility == View.VISIBLE));
	}

	@Override
	public void onResume() {
		LogUtils.verbose(logTag, "onResume fragment [" + Integer.toHexString(System.identityHashCode(this)) + "] \u2192 starting scanner");
		super.onResume();
		scannerView.setResultHandler(this);
		// The flag is cleared again in onPause().
		setKeepScreenOn(true);
		resumeScanning();
		if (!cameraStarted) {
			scannerView.stopCamera();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera runs while the fragment is resumed, so it counts as started and onResume()
		// keeps it running.
		cameraStarted = true;
		this.scannerView.stopCamera();
		setKeepScreenOn(false);
	}
}
