/*
 * Background activation step that asks the shared device manager to connect the iCMP service to
 * the chosen Bluetooth terminal by its address. doInBackground first updates the dialog message
 * and pushes it through publishProgress. It then stores the connect call's boolean in the
 * inherited finished flag and pauses two seconds before returning, so the scenario's next step
 * starts after a fixed gap.
 */
package cz.cylelin.aevi.smartpos.controller.activation.icmp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import cz.cylelin.aevi.smartpos.controller.ActivationController$Callback;
import cz.cylelin.aevi.smartpos.controller.activation.AsyncTaskActivationTask;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.SmartPosManager;

/**
 * Activates the iCMP terminal.
 */
class ActivateIcmpDevice extends AsyncTaskActivationTask {

	/**
	 * Context handed to the device manager's connect call; both scenarios that build this step
	 * pass the application context.
	 */
	private final Context context;

	ActivateIcmpDevice(Context context, BluetoothDevice device, ActivationModel model, ActivationController$Callback callback) {
		super(device, model, callback);
		this.context = context;

	}

	@Override
	public ActivationTaskError createError() {
		return new ActivationTaskError(this, device, R.string.external_device_cannot_configure_service);
	}

	@Override
	protected Void doInBackground(Void... params) {
		model.getDialog().messageId = R.string.external_device_init_services;
		publishProgress();
		final ExternalDevicesEnum type = ExternalDevicesEnum.ICMP;
		// The connect result alone decides finished; the two-second sleep below never changes it,
		// so a slow or failed connect is reported only through this value.
		finished = SmartPosManager.getInstance().connectDevice(context, type, device.getAddress());

		// short pause before the next task
		SystemClock.sleep(2000L);

		return null;
	}

	@Override
	public void close() {
		//nop
	}

	@Override
	public String getDescription() {
		return "This task activates specified terminal in the service which is responsible for communication between the terminal and this devise. It tels the service 'establish communication with this terminal'";
	}

	@Override
	public String getErrorHint() {
		return "This task should never failed. If if does, kill the application and try again. If it does not help, restart this device.";
	}
}
