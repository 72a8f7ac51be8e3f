/*
 * A Parcelable recipe for the state screens of one card transaction: it remembers whether the
 * request was ready and the three result ids that the buttons send. createModel gives each state a
 * StateLayoutModel, with in-process states showing progress and final states showing the arrow
 * instead. createFragment wraps that model in a PaymentCardShowMessageFragment that carries the
 * ids. Because it is Parcelable, it can be kept in arguments or saved state and rebuilt with the
 * same ids.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.TransactionStatesEnum;

/**
 * Builds the state layout of each transaction state, and the message fragments showing them with
 * the repeat, receipt duplicate and contacts buttons. A request that is not ready can only end in
 * an error.
 */
class TransactionStateFactory implements Parcelable {

    private final boolean ready;
    private final int repeatId;
    private final int duplicateId;
    private final int contactsId;

    TransactionStateFactory(boolean ready, int repeatId, int duplicateId, int contactsId) {
        this.ready = ready;
        this.repeatId = repeatId;
        this.duplicateId = duplicateId;
        this.contactsId = contactsId;
    }

    /**
     * The model's fields carry: text the state label, left the state colour, top the progress bar
     * visibility, width the arrow visibility, paddingLeft the repeat button visibility, paddingTop
     * the receipt duplicate and contacts buttons visibility.
     */
    private StateLayoutModel createModel(Resources res, int textId, int colorId, boolean finalState) {
        StateLayoutModel model = new StateLayoutModel();
        model.setText(res.getString(textId));
        model.setLeft(res.getColor(colorId));
        // Progress and arrow are opposites: an in-process state shows the bar and no arrow, and a
        // final state shows the reverse. Only the arrow makes a tap on the state line in
        // MessageFragment end the payment.
        model.setTop(finalState ? View.GONE : View.VISIBLE);
        model.setWidth(finalState ? View.VISIBLE : View.GONE);
        return model;
    }

    StateLayoutModel createInProcessModel(Resources res) {
        // When the request is not ready, the in-process state is shown as the error state. That is
        // a final state with the arrow, so the merchant can leave at once.
        if (!ready) {
            return createErrorModel(res);
        }
        return createModel(res, R.string.state_in_process, R.color.state_in_process, false);
    }

    StateLayoutModel createApprovedModel(Resources res) {
        return createModel(res, R.string.state_approved, R.color.state_approved, true);
    }

    StateLayoutModel createDeclinedModel(Resources res) {
        return createModel(res, R.string.state_declined, R.color.state_failed, true);
    }

    StateLayoutModel createConnectionErrorModel(Resources res) {
        return createModel(res, R.string.state_connection_error, R.color.state_failed, true);
    }

    StateLayoutModel createErrorModel(Resources res) {
        return createModel(res, R.string.state_error, R.color.state_failed, true);
    }

    StateLayoutModel createUnknownModel(Resources res) {
        StateLayoutModel model = createModel(res, R.string.state_unknown, R.color.state_unknown, true);
        model.setPaddingTop(View.VISIBLE);
        return model;
    }

    BaseFragment createFragment(TransactionStatesEnum state, Resources res, CharSequence amount) {
        StateLayoutModel model;
        switch (state) {
            case APPROVED:
                model = createApprovedModel(res);
                break;
            case DECLINED:
                model = createDeclinedModel(res);
                break;
            case CONNECTION_ERROR:
                model = createConnectionErrorModel(res);
                break;
            case UNKNOWN:
                model = createUnknownModel(res);
                break;
            // Every other state counts as in process, including any state not listed here; for a
            // request that is not ready, that means the error model.
            default:
                model = createInProcessModel(res);
                break;
        }
        // The message starts empty, and the state label in the model carries the text.
        return PaymentCardShowMessageFragment.newInstance("", model, amount, repeatId, duplicateId, contactsId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte. createFromParcel reads the byte and then the three
        // ints in this order, relying on Java evaluating constructor arguments from left to right.
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeInt(repeatId);
        dest.writeInt(duplicateId);
        dest.writeInt(contactsId);
    }

    public static final Parcelable.Creator<TransactionStateFactory> CREATOR = new Parcelable.Creator<TransactionStateFactory>() {
        @Override
        public TransactionStateFactory createFromParcel(Parcel in) {
            return new TransactionStateFactory(in.readByte() != 0, in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public TransactionStateFactory[] newArray(int size) {
            return new TransactionStateFactory[size];
        }
    };
}
