/*
 * Runs the action behind each dialog button code on the fragment it was built with. 251 deletes
 * the checked items and ends selection mode, 252 checks for the default import zip, and 253
 * exports. 254 opens the import picker, 255 imports the default zip, and 256 emails the exported
 * zip.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cz.cylelin.aevi.smartpos.util.ExportImportFiles;

import java.io.File;

class InventoryFragment$InventoryHandler extends Handler {

	final InventoryFragment fragment;

	InventoryFragment$InventoryHandler(InventoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 251:
				InventoryFragment.access$500(fragment, fragment.itemChecker.getCheckedItems(), false);
				fragment.activity.getActionBarModel().setSelectionMode(false);
				fragment.refreshOptionsMenu();
				break;
			case 252:
				InventoryFragment.access$600(fragment, true);
				break;
			case 253:
				fragment.startExport();
				break;
			case 254:
				InventoryFragment.access$800(fragment, true);
				break;
			case 255:
				// This is the same default path that checkImportFile tested before it offered this
				// choice.
				File exportFile = new File(ExportImportFiles.downloadsPath + File.separator + "SmartPosInventoryExport.zip");
				fragment.exportImportFiles.setCustomZipFile(exportFile);
				fragment.startImport();
				break;
			case 256:
				InventoryFragment.access$400(fragment, Uri.fromFile(fragment.exportImportFiles.getZipFile()));
				break;
		}
	}
}
