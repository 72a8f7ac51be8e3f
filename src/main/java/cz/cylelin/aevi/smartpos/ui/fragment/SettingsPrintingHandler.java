/*
 * Forwards messages to the printing settings fragment: what 2 calls printTestReceipt, and every
 * other code is ignored.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Handler;
import android.os.Message;

class SettingsPrintingHandler extends Handler {	
    final SettingsPrintingFragment fragment;
    
    SettingsPrintingHandler(SettingsPrintingFragment settingsprintingfragment) {
	super();
	this.fragment = settingsprintingfragment;
    }
    
    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	    case 2:
		this.fragment.printTestReceipt();
		break;
	}
    }
}
