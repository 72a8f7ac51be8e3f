/*
 * Starts one block check for a SettingsFragment, reading and writing that fragment's
 * package-private fields directly. run clears the pending-launch flag, puts the block preference
 * into its processing state and sends the device API request with the retained DataFragment as
 * listener. The result then arrives later through DataFragment's callbacks.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;

import cz.cylelin.aevi.smartpos.helpers.DeviceApiHelper;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogStdFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

class SettingsFragment$DoDeviceApiRequest implements Runnable {
	
	final SettingsFragment fragment;
	
	SettingsFragment$DoDeviceApiRequest(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	void showProcessingState() {
		fragment.blockPreference.setSummary(R.string.check_if_smartpos_blocked_processing_summary);
		// The icon resource id is kept in the extras, because reloadPreferences and
		// onSaveInstanceState copy it from there.
		fragment.blockPreference.getExtras().putInt( "blockPreferenceIcon", R.drawable.ic_question_mark_48_black );
		fragment.blockPreference.setIcon( R.drawable.ic_question_mark_48_black );
		// Disabled until applyBlockCheckResult re-enables it, so the check cannot be started twice
		// from the screen.
		fragment.blockPreference.setEnabled(false);
		// A progress dialog is shown only for a requested check and only when the fragment does
		// not already hold one.
		if (fragment.startAccountBlockTask && (fragment.progressDialog == null)) {
			FragmentManager fragmentManager = fragment.getFragmentManager();
			DialogFragment dialog = (DialogFragment) fragmentManager
					.findFragmentByTag("dialog");

			// After re-creation a progress dialog may still sit under the "dialog" tag; it is
			// reused instead of stacking a second one. A null result or a dialog of another type
			// fails the instanceof test.
			if (dialog instanceof ProgressDialogStdFragment) {
				fragment.progressDialog = (ProgressDialogStdFragment) dialog;
			}
			
			if (fragment.progressDialog == null) {
				fragment.progressDialog = DeviceApiHelper.createProgressStdDialog((Context) fragment.getActivity());
				fragment.progressDialog.show( fragmentManager.beginTransaction(), "dialog");

			}
		}
	}
	
	@Override
	public void run() {
		// Cleared before the request is sent, so a later initPreferences does not launch the check
		// again.
		fragment.accountBlockTaskLaunch = false;
		showProcessingState();
		DeviceApiHelper.sendRequest(fragment.getActivity(), fragment.dataFragment);
	}

}
