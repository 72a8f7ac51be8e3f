/*
 * Builds the confirmation-step fragments of a card payment with sizes fixed at construction, and
 * posts the user's confirmation answer on the shared bus. width and height go to the signature and
 * confirmation fragments, while signatureWidth is used only for the signing fragment.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.graphics.Bitmap;

import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.Confirmation;
import cz.cylelin.smartpos.bus.event.device.ConfirmationRequest;
import cz.cylelin.smartpos.bus.event.device.ConfirmationStateEnum;
import cz.cylelin.smartpos.bus.event.device.ConfirmationTypeEnum;

/**
 * Helper class for processing of confirmation requests
 */
class ConfirmEventProcessor {

    private final int width;

    private final int height;

    private final int signatureWidth;

    ConfirmEventProcessor(int width, int height, int signatureWidth) {
        this.width = width;
        this.height = height;
        this.signatureWidth = signatureWidth;
    }

    public ConfirmSignatureFragment createSignatureFragment(Bitmap signature, StateLayoutModel stateModel, CharSequence amount) {
        return ConfirmSignatureFragment.newInstance(signature, stateModel, amount, width, height);
    }

    ConfirmationCardFragment createConfirmationFragment(ConfirmationRequest event, StateLayoutModel stateModel, CharSequence amount) {
        // Only the request's text is passed on; the rest of the event is not used.
        return ConfirmationCardFragment.newInstance(event.text, stateModel, amount, width, height);
    }

    SignFragment createSignFragment(StateLayoutModel stateModel, CharSequence amount, CharSequence paymentData) {
        return SignFragment.newInstance(stateModel, amount, paymentData, signatureWidth);
    }

    void postConfirmation(ConfirmationTypeEnum type, ConfirmationStateEnum state) {
        // Answers travel as a new Confirmation event on the application bus to whichever
        // subscriber handles it.
        SmartPosBus.getBus().post(new Confirmation(type, state));
    }
}
