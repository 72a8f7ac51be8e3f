/*
 * Receives the dialog button codes from DashboardController's messages and turns the close-batch
 * and test-link codes into the matching controller calls; any other code, including
 * NEGATIVE_ACTION, falls through the switch and is ignored.
 */
package cz.cylelin.aevi.smartpos.dashboard;

import android.os.Handler;
import android.os.Message;

/*package*/ class DashboardHandler extends Handler {

    final DashboardController controller;

    /*package*/ DashboardHandler(DashboardController controller) {
        this.controller = controller;

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DashboardController.CLOSE_BATCH_START_ACTION: {
                controller.startCloseBatch();
                break;
            }
            case DashboardController.TEST_LINK_START_ACTION: {
                controller.startConnectionTest();
                break;
            }
        }
    }

}
