/*
 * Supplies the transaction history filter with its choices and labels. Fixed arrays list the
 * transaction types and states in display order, each headed by a null entry that stands for
 * "all". typeOptions and stateOptions turn those arrays into ordered label-to-value maps through
 * typeLabel and stateLabel. stateOptions also hides several states when the mcm_enabled boolean
 * resource is false. toDate turns a picked filter date into the first or last millisecond of that
 * day.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.content.res.Resources;

import cz.cylelin.aevi.smartpos.transactions.history.TransactionsListFilterModel$TransactionsFilterDate;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilterHelper {

    /**
     * Display order of the type filter; index 0 is null and is labelled as "all".
     */
    private static final TransactionTypeEnum[] transactionTypes = new TransactionTypeEnum[TransactionTypeEnum.values().length];
    /**
     * Display order of the state filter, with a null "all" entry at index 0 ahead of the states.
     */
    private static final TransactionStatesEnum[] transactionStates = new TransactionStatesEnum[TransactionStatesEnum.values().length + 1];

    /**
     * States dropped from the state filter when the mcm_enabled flag is false.
     */
    private static final EnumSet<TransactionStatesEnum> excludedStates = EnumSet.of(TransactionStatesEnum.REVERSAL, TransactionStatesEnum.EXPIRED,
            TransactionStatesEnum.ASSIGNED, TransactionStatesEnum.CREATED, TransactionStatesEnum.INPROCESS);

    static {
        transactionTypes[0] = null;
        transactionTypes[1] = TransactionTypeEnum.PURCHASE;
        transactionTypes[2] = TransactionTypeEnum.REVERSE;
        transactionTypes[3] = TransactionTypeEnum.REFUND;
        transactionTypes[4] = TransactionTypeEnum.RECEIPT_DUPLICATE;
        transactionTypes[5] = TransactionTypeEnum.CLOSE_BATCH;
        transactionTypes[6] = TransactionTypeEnum.SUBTOTAL;
        transactionTypes[7] = TransactionTypeEnum.UPDATE;
        transactionTypes[8] = TransactionTypeEnum.TEST;

        transactionStates[0] = null;
        transactionStates[1] = TransactionStatesEnum.APPROVED;
        transactionStates[2] = TransactionStatesEnum.DECLINED;
        transactionStates[3] = TransactionStatesEnum.REVERSAL;
        transactionStates[4] = TransactionStatesEnum.CONNECTION_ERROR;
        transactionStates[5] = TransactionStatesEnum.UNKNOWN;
        transactionStates[6] = TransactionStatesEnum.EXPIRED;
        transactionStates[7] = TransactionStatesEnum.ASSIGNED;
        transactionStates[8] = TransactionStatesEnum.CREATED;
        transactionStates[9] = TransactionStatesEnum.INPROCESS;
    }

    /**
     * Returns the localized name of a state, the "all" text for null, and the enum name for any
     * state that has no string resource.
     */
    public static String stateLabel(TransactionStatesEnum state, Resources res) {
        if (state == null) {
            return res.getString(R.string.all);
        }
        switch (state) {
            case CREATED:
                return res.getString(R.string.transaction_state_created);
            case ASSIGNED:
                return res.getString(R.string.transaction_state_assigned);
            case INPROCESS:
                return res.getString(R.string.transaction_state_inprocess);
            case APPROVED:
                return res.getString(R.string.transaction_state_approved);
            case DECLINED:
                return res.getString(R.string.transaction_state_declined);
            case EXPIRED:
                return res.getString(R.string.transaction_state_expired);
            case REVERSAL:
                return res.getString(R.string.transaction_state_reversal);
            case UNKNOWN:
                return res.getString(R.string.transaction_state_unknown);
            case CONNECTION_ERROR:
                return res.getString(R.string.transaction_state_connection_error);
            default:
                return state.name();
        }
    }

    /**
     * Follows the same scheme as stateLabel for transaction types: null gives the "all" text, and
     * unknown types give their enum name.
     */
    public static String typeLabel(TransactionTypeEnum type, Resources res) {
        if (type == null) {
            return res.getString(R.string.all);
        }
        switch (type) {
            case PURCHASE:
                return res.getString(R.string.purchase);
            case TEST:
                return res.getString(R.string.connection_test);
            case CLOSE_BATCH:
                return res.getString(R.string.close_batch);
            case REFUND:
                return res.getString(R.string.refund);
            case REVERSE:
                return res.getString(R.string.transaction_reverse);
            case UPDATE:
                return res.getString(R.string.update);
            case RECEIPT_DUPLICATE:
                return res.getString(R.string.receipt_duplicate);
            case SUBTOTAL:
                return res.getString(R.string.subtotal);
            default:
                return type.name();
        }
    }

    /**
     * Starts from the current moment in the default time zone and overwrites year, month, day and
     * every time field, so nothing of the current time remains. Calendar months are zero-based, so
     * a getMonth() of 0 is read as January. Out-of-range days roll over because Calendar is
     * lenient by default. Example: day 15 with startOfDay false gives 23:59:59.999 on the 15th.
     */
    public static Date toDate(TransactionsListFilterModel$TransactionsFilterDate date, boolean startOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.getYear());
        cal.set(Calendar.MONTH, date.getMonth());
        cal.set(Calendar.DATE, date.getDay());
        if (startOfDay) {
            cal.set(Calendar.HOUR_OF_DAY, 00);
            cal.set(Calendar.MINUTE, 00);
            cal.set(Calendar.SECOND, 00);
            cal.set(Calendar.MILLISECOND, 00);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
        }
        return cal.getTime();
    }

    public static Map<String, TransactionTypeEnum> typeOptions(Resources res) {
        // LinkedHashMap keeps the array order for the list; keys are labels, so two entries with
        // the same label would collapse into one.
        Map<String, TransactionTypeEnum> options = new LinkedHashMap<>();
        for (TransactionTypeEnum type : transactionTypes) {
            if (type != TransactionTypeEnum.EMV_RECEIPT) {
                options.put(typeLabel(type, res), type);
            }
        }
        return options;
    }

    public static Map<String, TransactionStatesEnum> stateOptions(Resources res) {
        Map<String, TransactionStatesEnum> options = new LinkedHashMap<>();
        boolean mcmDisabled = !res.getBoolean(R.bool.mcm_enabled);
        for (TransactionStatesEnum state : transactionStates) {
            // EnumSet.contains(null) returns false, so the null "all" entry is always kept; when
            // the flag is true nothing is excluded.
            if (!(mcmDisabled && excludedStates.contains(state))) {
                // Keys are the capitalized labels, and values are the states, with null for "all".
                options.put(StringUtils.capitalize(stateLabel(state, res)), state);
            }
        }
        return options;
    }


}
