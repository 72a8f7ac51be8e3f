/*
 * Waits for two bus events. It keeps the latest transaction response, and when communication
 * finishes it hands that response to the host under the result id from its arguments. If
 * communication finishes while the fragment is not resumed, the event is kept with addEvent
 * instead of being acted on.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.bus.event.device.TransactionResponseDuplicateRequest;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Headless fragment that asks the terminal to repeat its last transaction response and hands it to
 * the host activity as an {@link UnknownStateResponse} with the given result id.
 */
public class TransactionResponseDuplicateFragment extends BaseControllerFragment {

    private TransactionResponse response;

    public static TransactionResponseDuplicateFragment newInstance(int resultId) {
        TransactionResponseDuplicateFragment fragment = new TransactionResponseDuplicateFragment();
        Bundle args = new Bundle();
        args.putInt("result", resultId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus is registered and the request posted only on first creation, so recreation does
        // not ask the terminal again.
        if (savedInstanceState == null) {
            setTaskDefault(this);
            registerBus();
            SmartPosBus.getBus().post(new TransactionResponseDuplicateRequest());
        }
    }

    @Subscribe
    public void onTransactionResponse(TransactionResponse transactionResponse) {
        LogUtils.debug(logTag, "Last transaction response is " + transactionResponse);
        response = transactionResponse;
    }

    @Subscribe
    public void onCommunicationFinished(CommunicationFinished communicationFinished) {
        if (isResumed()) {
            // The bus is unregistered before the result is sent, so no later event reaches this
            // fragment.
            clearState();
            unregisterBus();
            ((DialogButtonRouter) getActivity()).onDialogResult(getArguments().getInt("result"), new UnknownStateResponse(response));
            getBaseActivity().showControllerFragment(this);
        } else {
            addEvent(communicationFinished);
        }
    }
}
