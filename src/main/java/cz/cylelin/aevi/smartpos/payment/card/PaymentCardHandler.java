/*
 * Handles messages on the Looper of the thread that created it and turns each result id (msg.what)
 * into a call on the card payment controller; ids it does not know are ignored. The controller is
 * held weakly, so a message that arrives after the controller was collected does nothing.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.smartpos.bus.event.device.ConfirmationStateEnum;
import cz.cylelin.smartpos.bus.event.device.ConfirmationTypeEnum;

import java.lang.ref.WeakReference;

/**
 * Carries the results of the card payment screens and dialogs, which the host activity sends as
 * these messages, to the controller. The parameters of a result arrive as an Object[] in msg.obj.
 */
class PaymentCardHandler extends Handler {

    private final WeakReference<PaymentCardController> controllerRef;

    PaymentCardHandler(PaymentCardController controller) {
        this.controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        PaymentCardController controller = controllerRef.get();
        if (controller == null) {
            return;
        }
        // Cases 10, 11, 12 and 300 read params[0], so those results must be sent with a parameter.
        // Without one, the array is empty and that read throws ArrayIndexOutOfBoundsException.
        Object[] params = msg.obj instanceof Object[] ? (Object[]) msg.obj : new Object[0];
        switch (msg.what) {
            case 1:
                controller.returnToDashboard();
                break;
            case 10:
                // ConfirmationCardFragment sends its confirmation type as the first parameter, and
                // reject and accept pass it on together with the matching state.
                controller.onApproveResponse((ConfirmationTypeEnum) params[0], ConfirmationStateEnum.REJECT);
                break;
            case 11:
                controller.onApproveResponse((ConfirmationTypeEnum) params[0], ConfirmationStateEnum.ACCEPT);
                break;
            case 12:
                controller.onSigned((Bitmap) params[0]);
                break;
            case 100:
                ((PaymentActivity) controller.getActivity()).exportReceipt();
                break;
            case 101:
                ((PaymentActivity) controller.getActivity()).printReceipt();
                break;
            case 102:
                controller.repeatTransaction();
                break;
            case 103:
                controller.showReceiptDuplicate();
                break;
            case 104:
                controller.openContacts();
                break;
            case 200:
                controller.onTerminalUpdate(TerminalUpdate.UPDATE_DONE);
                break;
            case 201:
                controller.onTerminalUpdate(TerminalUpdate.DO_UPDATE);
                break;
            case 202:
                controller.onTerminalUpdate(TerminalUpdate.NO_UPDATE);
                break;
            case 300:
                // TransactionResponseDuplicateFragment sends this UnknownStateResponse as the
                // first parameter.
                controller.onResponseDuplicate((UnknownStateResponse) params[0]);
                break;
        }
    }
}
