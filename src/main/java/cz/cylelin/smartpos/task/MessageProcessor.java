/*
 * Converts the terminal's parsed messages into bus events and builds the answers the terminal
 * expects. processEventFids walks the event fids and hands one event per recognised fid to the
 * callback. A question also records pendingConfirmation, and onConfirmation must find the same
 * type there before it builds and sends the answer. Each sent answer is kept in lastResponse so
 * that resendLastMessage can repeat it on a NAK. fillTransactionResponse copies the response fids
 * into a caller's TransactionResponse, with toState, toType, getText and getNumber doing the
 * lookups and mappings.
 */
package cz.cylelin.smartpos.task;

import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.event.device.Confirmation;
import cz.cylelin.smartpos.bus.event.device.ConfirmationRequest;
import cz.cylelin.smartpos.bus.event.device.ConfirmationStateEnum;
import cz.cylelin.smartpos.bus.event.device.ConfirmationTypeEnum;
import cz.cylelin.smartpos.bus.event.device.ProgressMessage;
import cz.cylelin.smartpos.bus.event.device.Receipt;
import cz.cylelin.smartpos.bus.event.device.TransactionId;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.fid.ExternalFid;
import cz.cylelin.smartpos.model.wnsp.fid.Fid;
import cz.cylelin.smartpos.model.wnsp.fid.LastResponseFid;
import cz.cylelin.smartpos.model.wnsp.fid.MessageTypeFid;
import cz.cylelin.smartpos.model.wnsp.fid.NumericFid;
import cz.cylelin.smartpos.model.wnsp.fid.NumericSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.SubFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionType;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionTypeSubFid;
import cz.cylelin.smartpos.model.wnsp.message.MessageEventResponse;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.List;

/**
 * Turns the terminal's messages into bus events and answers its questions.
 * <p>
 * Events ('e' messages) carry an 'e' fid whose subtype names the event:
 * I - transaction id (sub-fid T), R - receipt (t = receipt type code, one L per line),
 * D - text to show (M), Q - question (c = C for card or S for signature, M = text).
 * A question is answered with an 'h' message holding an 'e' Q fid with the same c and
 * r = 1 (accepted) or 0 (rejected).
 * <p>
 * The transaction response ('c') holds k (outcome: A approved, R declined, other unknown),
 * R (response code), N (transaction id), T (terminal id) and, for the last-response duplicate,
 * F with sub-fids X (type), b (outcome as in k) and r (response code).
 */
public class MessageProcessor {

    private static final String TAG = LogUtils.getTag(MessageProcessor.class);

    /**
     * Receiver of what the processor produces.
     */
    public interface ProcessedMessageCallback {

        /**
         * Used both for new answers and for repeats; a WnspException thrown here passes out of
         * onConfirmation and resendLastMessage unchanged.
         */
        void sendResponse(MessageEventResponse response) throws WnspException;

        /**
         * Receives TransactionId, Receipt, ProgressMessage and ConfirmationRequest objects, in the
         * order of the event fids.
         */
        void sendEvent(Object o);

        /**
         * Called just before the ConfirmationRequest event of a question is sent.
         */
        void showPrompt();
    }

    private final ProcessedMessageCallback callback;

    /**
     * Question of the terminal that waits for the user's answer
     */
    private volatile ConfirmationTypeEnum pendingConfirmation;

    /**
     * Last answer sent, repeated when the terminal refuses it (NAK)
     */
    private volatile MessageEventResponse lastResponse;

    public MessageProcessor(ProcessedMessageCallback callback) {
        this.callback = callback;
    }

    /**
     * Fids that are not ExternalFid, and subtypes other than I, R, D and Q, are only logged. A
     * missing text sub-fid puts null into the event, since getText returns null.
     */
    public void processEventFids(List<Fid> fids) throws WnspException {
        for (Fid fid : fids) {
            if (!(fid instanceof ExternalFid)) {
                LogUtils.debug(TAG, "Event fid " + fid + " is not used");
                continue;
            }
            ExternalFid event = (ExternalFid) fid;
            switch (event.getSubtype()) {
                case I:
                    callback.sendEvent(new TransactionId(getText(event, 'T')));
                    break;
                case R:
                    // Joins the L lines in sub-fid order with a newline only between them: lines
                    // "A" and "B" give "A\nB", and no L line gives an empty text. Each L sub-fid
                    // must be a StringSubFid or the cast fails.
                    StringBuilder text = new StringBuilder();
                    for (SubFid subFid : event.getSubFids()) {
                        if (subFid.getType() == 'L') {
                            if (text.length() > 0) {
                                text.append('\n');
                            }
                            text.append(((StringSubFid) subFid).getText());
                        }
                    }
                    Integer type = getNumber(event, 't');
                    // A receipt without a numeric t sub-fid gets type 0.
                    callback.sendEvent(new Receipt(text.toString(), type == null ? 0 : type));
                    break;
                case D:
                    callback.sendEvent(new ProgressMessage(getText(event, 'M')));
                    break;
                case Q:
                    // Only c equal to "S" means a signature; any other value, or no c at all, is
                    // treated as a card question.
                    ConfirmationTypeEnum confirmationType = "S".equals(getText(event, 'c')) ? ConfirmationTypeEnum.SIGNATURE : ConfirmationTypeEnum.CARD;
                    // Recorded before the callbacks run, so an answer produced while they are
                    // handled already finds the question pending.
                    pendingConfirmation = confirmationType;
                    // the user may take a while to answer
                    callback.showPrompt();
                    // The question text is the M sub-fid, null when absent.
                    callback.sendEvent(new ConfirmationRequest(confirmationType, getText(event, 'M')));
                    break;
                default:
                    LogUtils.debug(TAG, "Event " + event + " is not used");
            }
        }
    }

    /**
     * The answer is sent only when its type equals the pending question. With nothing pending (no
     * question yet, or one already answered), every confirmation is dropped with a warning.
     */
    public void onConfirmation(Confirmation confirmation) throws WnspException {
        if (pendingConfirmation != confirmation.type) {
            LogUtils.warn(TAG, "No question of type " + confirmation.type + " waits for an answer, " + confirmation + " is not sent");
            return;
        }
        // Cleared before sending, so a second confirmation for the same question is dropped even
        // if sending this one fails.
        pendingConfirmation = null;

        ExternalFid answer = new ExternalFid();
        answer.parseSubtype('Q', 0);
        StringSubFid type = new StringSubFid('c');
        // Mirrors the question's c value: SIGNATURE becomes "S", and any other type becomes "C".
        type.setText(confirmation.type == ConfirmationTypeEnum.SIGNATURE ? "S" : "C");
        answer.addSubFid(type);
        NumericSubFid result = new NumericSubFid('r');
        // Only ACCEPT is sent as 1; every other state is sent as 0.
        result.setValue(confirmation.state == ConfirmationStateEnum.ACCEPT ? 1 : 0);
        answer.addSubFid(result);

        MessageEventResponse response = new MessageEventResponse();
        response.addFid(answer);
        // Stored before sending, so a NAK can repeat it even if this send throws.
        lastResponse = response;
        callback.sendResponse(response);
    }

    public void resendLastMessage() throws WnspException {
        // Read once so that the null check and the send use the same answer even if onConfirmation
        // replaces it meanwhile. The stored object is sent again as it is, not rebuilt.
        MessageEventResponse response = lastResponse;
        if (response == null) {
            LogUtils.warn(TAG, "NAK received but no answer was sent yet - nothing to repeat");
        } else {
            LogUtils.debug(TAG, "NAK received - sending the last answer again");
            callback.sendResponse(response);
        }
    }

    /**
     * Only fields whose fid is present are set; the rest keep the caller's values, and a repeated
     * fid overwrites the earlier one. The casts require k, R, N, T and F to have been built as
     * MessageTypeFid, NumericFid, StringFid and LastResponseFid.
     */
    public void fillTransactionResponse(WnspMessage message, TransactionResponse response) {
        for (Fid fid : message.getFids()) {
            switch (fid.getType()) {
                case k:
                    response.state = toState(((MessageTypeFid) fid).getSubtype().name());
                    break;
                case R:
                    response.responseCode = ((NumericFid) fid).getValue();
                    break;
                case N:
                    response.transactionId = ((StringFid) fid).getText();
                    break;
                case T:
                    response.terminalId = ((StringFid) fid).getText();
                    break;
                case F:
                    response.lastTransactionResponse = toLastResponse((LastResponseFid) fid);
                    break;
                default:
                    LogUtils.debug(TAG, "Response fid " + fid + " is not used");
            }
        }
    }

    /**
     * The loop does not stop early, so the last TransactionTypeSubFid wins, and without one the
     * type stays null. A missing b gives UNKNOWN and a missing numeric r gives a null response
     * code.
     */
    private TransactionResponse.LastTransactionResponse toLastResponse(LastResponseFid fid) {
        TransactionResponse.LastTransactionResponse last = new TransactionResponse.LastTransactionResponse();
        for (SubFid subFid : fid.getSubFids()) {
            if (subFid instanceof TransactionTypeSubFid) {
                last.type = toType(((TransactionTypeSubFid) subFid).getSubtype());
            }
        }
        last.state = toState(getText(fid, 'b'));
        last.responseCode = getNumber(fid, 'r');
        return last;
    }

    /**
     * Null, empty or any value other than "A" and "R" maps to UNKNOWN.
     */
    private static TransactionStatesEnum toState(String outcome) {
        if ("A".equals(outcome)) {
            return TransactionStatesEnum.APPROVED;
        } else if ("R".equals(outcome)) {
            return TransactionStatesEnum.DECLINED;
        }
        return TransactionStatesEnum.UNKNOWN;
    }

    /**
     * Null and any constant not listed give null rather than a default type.
     */
    private static TransactionTypeEnum toType(TransactionType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case P:
                return TransactionTypeEnum.PURCHASE;
            case R:
                return TransactionTypeEnum.REFUND;
            case X:
                return TransactionTypeEnum.REVERSE;
            case B:
                return TransactionTypeEnum.CLOSE_BATCH;
            case H:
                return TransactionTypeEnum.TEST;
            case S:
                return TransactionTypeEnum.SUBTOTAL;
            case sU:
                return TransactionTypeEnum.UPDATE;
            case sC:
                return TransactionTypeEnum.RECEIPT_DUPLICATE;
            case sE:
                return TransactionTypeEnum.EMV_RECEIPT;
            default:
                return null;
        }
    }

    /**
     * Returns the text of the first sub-fid that has this type and is a StringSubFid. A sub-fid of
     * this type but another class is passed over, and null means none matched.
     */
    private static String getText(Fid fid, int subFidType) {
        for (SubFid subFid : fid.getSubFids()) {
            if (subFid.getType() == subFidType && subFid instanceof StringSubFid) {
                return ((StringSubFid) subFid).getText();
            }
        }
        return null;
    }

    /**
     * Same search as getText but for a NumericSubFid; null lets callers tell a missing number from
     * zero.
     */
    private static Integer getNumber(Fid fid, int subFidType) {
        for (SubFid subFid : fid.getSubFids()) {
            if (subFid.getType() == subFidType && subFid instanceof NumericSubFid) {
                return ((NumericSubFid) subFid).getValue();
            }
        }
        return null;
    }
}
