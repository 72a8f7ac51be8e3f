/*
 * Keeps the screen's message, state model, amount and two result ids in the fragment arguments, so
 * they survive recreation, and reads them back when the view is built and when a button is tapped.
 * Subclasses reuse withArguments and can override getConfirmationType to change what is reported.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.event.device.ConfirmationTypeEnum;

/**
 * Asks the merchant to confirm the card the terminal read. Accept and reject go to the host activity
 * as the given result ids, with the confirmation type as parameter. Any later message of the
 * payment replaces this screen, so an answer is given once.
 */
public class ConfirmationCardFragment extends AbstrStateLayoutFragment implements View.OnClickListener {

    static ConfirmationCardFragment newInstance(CharSequence text, StateLayoutModel stateModel, CharSequence amount,
            int acceptId, int rejectId) {
        return withArguments(new ConfirmationCardFragment(), text, stateModel, amount, acceptId, rejectId);
    }

    /**
     * Generic so that a subclass can pass in its own new instance and get it back with its own
     * type, carrying the same keys the parent reads later.
     */
    static <T extends ConfirmationCardFragment> T withArguments(T fragment, CharSequence text, StateLayoutModel stateModel,
            CharSequence amount, int acceptId, int rejectId) {
        Bundle args = new Bundle();
        args.putCharSequence("message", text);
        args.putParcelable("state", stateModel);
        args.putCharSequence("amount", amount);
        args.putInt("accept", acceptId);
        args.putInt("reject", rejectId);
        fragment.setArguments(args);
        return fragment;
    }

    protected ConfirmationTypeEnum getConfirmationType() {
        return ConfirmationTypeEnum.CARD;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_card_confirm, container, false);
        ((TextView) view.findViewById(R.id.text_message)).setText(getArguments().getCharSequence("message"));
        view.findViewById(R.id.btn_accept).setOnClickListener(this);
        view.findViewById(R.id.btn_reject).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the accept button counts as reject. Example: a tap on
        // accept, with accept id 11, calls onDialogResult(11, CARD) on the host, which must
        // implement DialogButtonRouter.
        int result = getArguments().getInt(view.getId() == R.id.btn_accept ? "accept" : "reject");
        ((DialogButtonRouter) getActivity()).onDialogResult(result, getConfirmationType());
    }
}
