/*
 * Base of the payment screens that show a message under the state layout; each subclass supplies
 * the layout, which must contain text_message. The message lives in a field, so setMessage can
 * change it at any time, and it is saved with the instance state.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Payment screen with the state layout and a message below it. When the state shows its arrow, a
 * tap on the state layout ends the payment (result 1 to the host activity).
 */
public abstract class MessageFragment extends AbstrStateLayoutFragment {

    private CharSequence message;

    private TextView messageView;

    protected abstract int getLayoutId();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        messageView = (TextView) view.findViewById(R.id.text_message);
        // A message set with setMessage before the view was built takes priority. Otherwise the
        // saved state is preferred over the arguments, so a message changed after creation
        // survives recreation.
        if (message == null) {
            message = savedInstanceState == null ? getArguments().getCharSequence("message")
                    : savedInstanceState.getCharSequence("message");
        }
        messageView.setText(message);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width field carries the arrow visibility, which the final state layouts set
                // to visible. PaymentCardHandler handles result 1 as a return to the dashboard.
                if (stateModel.getWidth() == View.VISIBLE) {
                    ((DialogButtonRouter) getActivity()).onDialogResult(1);
                }
            }
        });
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("message", message);
    }
}
