/*
 * The card payment message screen, whose extra buttons follow the state model: paddingLeft sets
 * the visibility of the repeat button, and paddingTop sets that of the receipt duplicate and
 * contacts group. Each button sends its result id from the arguments to the host activity, where
 * PaymentCardHandler maps the ids to repeating the payment, showing the duplicate and opening the
 * contacts.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Shows a message of the card payment under its state. Final states may offer to repeat the
 * payment, or, when the outcome is unknown, to get the receipt duplicate or the contacts.
 */
public class PaymentCardShowMessageFragment extends MessageFragment implements View.OnClickListener {

    private View repeatButton;

    private View unknownStateButtons;

    static PaymentCardShowMessageFragment newInstance(CharSequence message, StateLayoutModel stateModel, CharSequence amount) {
        // All three result ids are 0. A tap would still send result 0, which PaymentIcmpActivity
        // drops when no message is waiting under that id.
        return newInstance(message, stateModel, amount, 0, 0, 0);
    }

    static PaymentCardShowMessageFragment newInstance(CharSequence message, StateLayoutModel stateModel, CharSequence amount,
            int repeatId, int duplicateId, int contactsId) {
        PaymentCardShowMessageFragment fragment = new PaymentCardShowMessageFragment();
        Bundle args = new Bundle();
        args.putCharSequence("message", message);
        args.putParcelable("state", stateModel);
        args.putCharSequence("amount", amount);
        args.putInt("repeat", repeatId);
        args.putInt("duplicate", duplicateId);
        args.putInt("contacts", contactsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_payment_card_message;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, container, savedInstanceState);
        repeatButton = view.findViewById(R.id.btn_payment_repeat);
        unknownStateButtons = view.findViewById(R.id.layout_unknown_state_buttons);
        // The layout must contain all three buttons and the group; otherwise findViewById returns
        // null and setting a listener throws.
        repeatButton.setOnClickListener(this);
        view.findViewById(R.id.btn_receipt_duplicate).setOnClickListener(this);
        view.findViewById(R.id.btn_contacts).setOnClickListener(this);
        return view;
    }

    @Override
    protected void onStateChanged(StateLayoutModel model, String amount) {
        // TransactionStateFactory sets paddingTop to VISIBLE in the unknown state model, so the
        // duplicate and contacts buttons appear when the outcome is not known.
        repeatButton.setVisibility(model.getPaddingLeft());
        unknownStateButtons.setVisibility(model.getPaddingTop());
    }

    @Override
    public void onClick(View view) {
        DialogButtonRouter router = (DialogButtonRouter) getActivity();
        switch (view.getId()) {
            case R.id.btn_payment_repeat:
                router.onDialogResult(getArguments().getInt("repeat"));
                break;
            case R.id.btn_receipt_duplicate:
                router.onDialogResult(getArguments().getInt("duplicate"));
                break;
            case R.id.btn_contacts:
                router.onDialogResult(getArguments().getInt("contacts"));
                break;
        }
    }
}
