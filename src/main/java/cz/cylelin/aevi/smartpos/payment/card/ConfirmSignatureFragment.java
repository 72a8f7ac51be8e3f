/*
 * A variant of the card confirmation screen that also shows the customer's signature bitmap and
 * reports its answers with the SIGNATURE confirmation type instead of CARD. It reuses the parent's
 * arguments and layout and adds the bitmap under its own key.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.event.device.ConfirmationTypeEnum;

/**
 * Shows the customer's signature and asks the merchant whether it matches the card.
 */
public class ConfirmSignatureFragment extends ConfirmationCardFragment {

    static ConfirmSignatureFragment newInstance(Bitmap signature, StateLayoutModel stateModel, CharSequence amount,
            int acceptId, int rejectId) {
        // The text is passed as null so that createContentView can fall back to the default
        // signature question.
        ConfirmSignatureFragment fragment = withArguments(new ConfirmSignatureFragment(), null, stateModel, amount,
                acceptId, rejectId);
        fragment.getArguments().putParcelable("signature", signature);
        return fragment;
    }

    @Override
    protected ConfirmationTypeEnum getConfirmationType() {
        return ConfirmationTypeEnum.SIGNATURE;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default goes into the arguments before the parent builds the view, because the
        // parent reads the message from there.
        if (getArguments().getCharSequence("message") == null) {
            getArguments().putCharSequence("message", getString(R.string.confirm_signature));
        }
        View view = super.createContentView(inflater, container, savedInstanceState);
        ImageView signatureView = (ImageView) view.findViewById(R.id.image_signature);
        signatureView.setImageBitmap((Bitmap) getArguments().getParcelable("signature"));
        signatureView.setVisibility(View.VISIBLE);
        return view;
    }
}
