/*
 * Retained, UI-less fragment that receives the block-check callbacks and forwards them to
 * whichever SettingsFragment is currently attached. setRetainInstance keeps this object and its
 * deviceApiRequest across activity re-creation. The settings fragment is held only weakly and is
 * bound again by attach on every resume. When no settings fragment is reachable, a callback is
 * parked in the pending fields and replayed by the next attach, so a result that arrives during a
 * rotation is still applied.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;

import cz.cylelin.aevi.smartpos.helpers.DeviceApiHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.smartpos.listener.BlockCheckListener;
import cz.cylelin.smartpos.model.DeviceApiResponseCode;
import cz.cylelin.smartpos.model.DeviceApiResponseStatus;

import java.lang.ref.WeakReference;

public class SettingsFragment$DataFragment extends Fragment implements BlockCheckListener {
	
	/**
	 * The check in flight, or null; SettingsFragment.applyBlockCheckResult clears it, and
	 * initPreferences registers on the bus while it is set.
	 */
	SettingsFragment$DoDeviceApiRequest deviceApiRequest;
	
	private WeakReference<SettingsFragment> fragmentRef;
	
	/**
	 * Which callback attach must replay: "onResult", "onError" (meaning onCheckFinished) or null
	 * when nothing is pending.
	 */
	private String pendingCallback;
	
	private DeviceApiResponseStatus pendingStatus;

	private DeviceApiResponseCode pendingCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance through configuration changes, so a request started before a
		// rotation reports back to the new settings fragment.
		setRetainInstance(true);
	}
	
	public void attach(SettingsFragment settingsFragment) {
		fragmentRef = new WeakReference<SettingsFragment>(settingsFragment);
		// Replaying runs through the normal callback, which now finds a live reference and clears
		// the pending fields itself.
		if ("onError".equals(pendingCallback)) {
			onCheckFinished();
		} else if ("onResult".equals(pendingCallback)) {
			onResult(pendingStatus, pendingCode);
		}
	}

	@Override
	public void onResult(DeviceApiResponseStatus status, DeviceApiResponseCode code) {
		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
			pendingCallback = null;
			pendingStatus = null;
			pendingCode = null;
			final SettingsFragment settingsFragment = fragmentRef.get();
			// The block and out-of-date flags are read from SettingsHelper.
			final boolean isSmartPosBlocked = SettingsHelper.getInstance().isSmartPosBlocked();
			final boolean isSmartPosOutOfDate = SettingsHelper.getInstance().isSmartPosOutOfDate();
			settingsFragment.applyBlockCheckResult(isSmartPosBlocked, isSmartPosOutOfDate);
			// Dialogs appear only for a check the activity asked for. The flag is reset
			// afterwards, so later results only update the preference.
			if (settingsFragment.startAccountBlockTask) {
				// Any bad state, for example blocked false and outdated true, shows the
				// out-of-date dialog; only false/false gets the standard not-blocked dialog.
				if (isSmartPosBlocked || isSmartPosOutOfDate) {
					DeviceApiHelper
								.createOutOfDateDialog(getActivity(), isSmartPosBlocked, isSmartPosOutOfDate)
								.show(getFragmentManager(), "dialog");
				} else {
					DeviceApiHelper.createNotBlockedStdDialog(getActivity()).show(getFragmentManager(), "dialog");
				}
				settingsFragment.startAccountBlockTask = false;
			}
		} else {
			// no fragment attached, the result is delivered on attach
			this.pendingCallback = "onResult";
			this.pendingStatus = status;
			this.pendingCode = code;
		}
		
	}		
	
	@Override
	public void onCheckFinished() {
		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
			pendingCallback = null;
			final SettingsFragment settingsFragment = fragmentRef.get();
			// Error path: the preference is redrawn from the stored flags, and the error dialog is
			// shown only for a requested check; startAccountBlockTask stays set here.
			settingsFragment.updateBlockState();
			if (settingsFragment.startAccountBlockTask) {
				DeviceApiHelper.createErrorDialog(getActivity()).show(getFragmentManager(), "dialog");
			}
		} else {
			// Status and code are not needed to replay an error, so only the callback name is
			// parked.
			this.pendingCallback = "onError";
		}
	}

}
