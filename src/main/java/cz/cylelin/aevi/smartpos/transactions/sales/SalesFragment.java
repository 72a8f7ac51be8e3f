/*
 * Shows sales statistics for one payment method (card, cash or MCM) as approved counts and
 * per-currency sums over seven periods, from today to the whole year. newInstance stores the
 * method name in the arguments, and onCreate turns it back into the enum and fetches the matching
 * Statistics from the hosting SalesActivity. onCreateView inflates the layout, binds the widget
 * fields through ButterKnife, then fills them. updateStatistics picks one of three show methods,
 * and each writes the counts and appends rows built by addValueRow, addSumRows and createSumView.
 * paymentMethod and statistics must be set in onCreate before onCreateView runs.
 */
package cz.cylelin.aevi.smartpos.transactions.sales;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.model.Statistics;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.util.Map;

public class SalesFragment extends BaseFragment {

    private static final String TAG = LogUtils.getTag(SalesFragment.class);

    /**
     * The seven LinearLayouts are filled by the view injector and receive appended rows; each
     * stays null until Views.inject runs in onCreateView.
     */
    LinearLayout todayContainer;

    LinearLayout yesterdayContainer;

    LinearLayout weekContainer;

    LinearLayout lastWeekContainer;

    LinearLayout monthContainer;

    LinearLayout lastMonthContainer;

    LinearLayout yearContainer;

    /**
     * The seven count labels each show the approved purchase count for one period, as plain
     * decimal text.
     */
    TextView countOfApprovedForTodayTv;

    TextView countOfApprovedForYesterdayTv;

    TextView countOfApprovedPerWeekTv;

    TextView countOfApprovedPerLastWeekTv;

    TextView countOfApprovedPerMonthTv;

    TextView countOfApprovedPerLastMonthTv;

    TextView countOfApprovedPerYearTv;

    ScrollView layout;

    /**
     * Fetched from SalesActivity in onCreate; when it is null, onCreateView leaves the layout
     * unfilled.
     */
    private Statistics statistics;

    /**
     * Parsed from the "statsTab" argument; it picks which family of Statistics fields is shown.
     */
    private PaymentMethodEnum paymentMethod;

    /**
     * Read back from and written to the saved state under "hide_dialog"; nothing else in this
     * class reads it.
     */
    private boolean hideDialog;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SalesFragment.
     */
    public static SalesFragment newInstance(PaymentMethodEnum paymentMethod) {
        // The enum name goes into the arguments under "statsTab" so that onCreate can rebuild it
        // with PaymentMethodEnum.valueOf after the system re-creates the fragment; a null
        // paymentMethod throws NullPointerException here.
        SalesFragment fragment = new SalesFragment();
        Bundle args = new Bundle();
        args.putString("statsTab", paymentMethod.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system re-creates fragments through this no-argument constructor, which is why the
     * payment method travels in the arguments Bundle instead.
     */
    public SalesFragment() {
        // Required empty public constructor
    }

    /**
     * Fills the bound views for the current payment method. The todayContainer check skips all
     * work while the views are not bound. A null paymentMethod would throw NullPointerException at
     * the switch, and enum values other than the three listed leave the screen untouched.
     */
    private void updateStatistics() {
        if (todayContainer != null) {
            switch (paymentMethod) {
                case CARD:
                    showCardStatistics();
                    break;
                case CASH:
                    showCashStatistics();
                    break;
                case MCM:
                    showMcmStatistics();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For each period this sets the approved purchase count, then appends, in order, purchase sum
     * rows, one row with the refund count, and refund sum rows. Rows are appended to whatever the
     * containers already hold, since nothing here removes earlier ones.
     */
    private void showCashStatistics() {

        countOfApprovedForTodayTv.setText("" + statistics.countOfApprovedPurchaseCashTransactionForToday);
        countOfApprovedForYesterdayTv.setText("" + statistics.countOfApprovedPurchaseCashTransactionForYesterday);
        countOfApprovedPerWeekTv.setText("" + statistics.countOfApprovedPurchaseCashTransactionForWeek);
        countOfApprovedPerLastWeekTv.setText("" + statistics.countOfApprovedPurchaseCashTransactionForLastWeek);
        countOfApprovedPerMonthTv.setText("" + statistics.countOfApprovedPurchaseCashTransactionForMonth);
        countOfApprovedPerLastMonthTv.setText("" + statistics.countOfApprovedPurchaseCashTransactionForLastMonth);
        countOfApprovedPerYearTv.setText("" + statistics.countOfApprovedPurchaseCashTransactionForYear);

        addSumRows(todayContainer, statistics.sumsOfApprovedPurchaseCashTransactionsForToday, TransactionTypeEnum.PURCHASE);
        addValueRow(todayContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundCashTransactionForToday);
        addSumRows(todayContainer, statistics.sumsOfApprovedRefundCashTransactionsForToday, TransactionTypeEnum.REFUND);

        addSumRows(yesterdayContainer, statistics.sumsOfApprovedPurchaseCashTransactionsForYesterday, TransactionTypeEnum.PURCHASE);
        addValueRow(yesterdayContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundCashTransactionForYesterday);
        addSumRows(yesterdayContainer, statistics.sumsOfApprovedRefundCashTransactionsForYesterday, TransactionTypeEnum.REFUND);

        addSumRows(weekContainer, statistics.sumsOfApprovedPurchaseCashTransactionsForWeek, TransactionTypeEnum.PURCHASE);
        addValueRow(weekContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundCashTransactionForWeek);
        addSumRows(weekContainer, statistics.sumsOfApprovedRefundCashTransactionsForWeek, TransactionTypeEnum.REFUND);

        addSumRows(lastWeekContainer, statistics.sumsOfApprovedPurchaseCashTransactionsForLastWeek, TransactionTypeEnum.PURCHASE);
        addValueRow(lastWeekContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundCashTransactionForLastWeek);
        addSumRows(lastWeekContainer, statistics.sumsOfApprovedRefundCashTransactionsForLastWeek, TransactionTypeEnum.REFUND);

        addSumRows(monthContainer, statistics.sumsOfApprovedPurchaseCashTransactionsForMonth, TransactionTypeEnum.PURCHASE);
        addValueRow(monthContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundCashTransactionForMonth);
        addSumRows(monthContainer, statistics.sumsOfApprovedRefundCashTransactionsForMonth, TransactionTypeEnum.REFUND);

        addSumRows(lastMonthContainer, statistics.sumsOfApprovedPurchaseCashTransactionsForLastMonth, TransactionTypeEnum.PURCHASE);
        addValueRow(lastMonthContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundCashTransactionForLastMonth);
        addSumRows(lastMonthContainer, statistics.sumsOfApprovedRefundCashTransactionsForLastMonth, TransactionTypeEnum.REFUND);

        addSumRows(yearContainer, statistics.sumsOfApprovedPurchaseCashTransactionsForYear, TransactionTypeEnum.PURCHASE);
        addValueRow(yearContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundCashTransactionForYear);
        addSumRows(yearContainer, statistics.sumsOfApprovedRefundCashTransactionsForYear, TransactionTypeEnum.REFUND);
    }

    /**
     * Same layout as the cash view, but it reads the Icmp counters and sums of Statistics.
     */
    private void showCardStatistics() {

        countOfApprovedForTodayTv.setText("" + statistics.countOfApprovedPurchaseIcmpTransactionForToday);
        countOfApprovedForYesterdayTv.setText("" + statistics.countOfApprovedPurchaseIcmpTransactionForYesterday);
        countOfApprovedPerWeekTv.setText("" + statistics.countOfApprovedPurchaseIcmpTransactionForWeek);
        countOfApprovedPerLastWeekTv.setText("" + statistics.countOfApprovedPurchaseIcmpTransactionForLastWeek);
        countOfApprovedPerMonthTv.setText("" + statistics.countOfApprovedPurchaseIcmpTransactionForMonth);
        countOfApprovedPerLastMonthTv.setText("" + statistics.countOfApprovedPurchaseIcmpTransactionForLastMonth);
        countOfApprovedPerYearTv.setText("" + statistics.countOfApprovedPurchaseIcmpTransactionForYear);

        addSumRows(todayContainer, statistics.sumsOfApprovedPurchaseIcmpTransactionsForToday, TransactionTypeEnum.PURCHASE);
        addValueRow(todayContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundIcmpTransactionForToday);
        addSumRows(todayContainer, statistics.sumsOfApprovedRefundIcmpTransactionsForToday, TransactionTypeEnum.REFUND);

        addSumRows(yesterdayContainer, statistics.sumsOfApprovedPurchaseIcmpTransactionsForYesterday, TransactionTypeEnum.PURCHASE);
        addValueRow(yesterdayContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundIcmpTransactionForYesterday);
        addSumRows(yesterdayContainer, statistics.sumsOfApprovedRefundIcmpTransactionsForYesterday, TransactionTypeEnum.REFUND);

        addSumRows(weekContainer, statistics.sumsOfApprovedPurchaseIcmpTransactionsForWeek, TransactionTypeEnum.PURCHASE);
        addValueRow(weekContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundIcmpTransactionForWeek);
        addSumRows(weekContainer, statistics.sumsOfApprovedRefundIcmpTransactionsForWeek, TransactionTypeEnum.REFUND);

        addSumRows(lastWeekContainer, statistics.sumsOfApprovedPurchaseIcmpTransactionsForLastWeek, TransactionTypeEnum.PURCHASE);
        addValueRow(lastWeekContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundIcmpTransactionForLastWeek);
        addSumRows(lastWeekContainer, statistics.sumsOfApprovedRefundIcmpTransactionsForLastWeek, TransactionTypeEnum.REFUND);

        addSumRows(monthContainer, statistics.sumsOfApprovedPurchaseIcmpTransactionsForMonth, TransactionTypeEnum.PURCHASE);
        addValueRow(monthContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundIcmpTransactionForMonth);
        addSumRows(monthContainer, statistics.sumsOfApprovedRefundIcmpTransactionsForMonth, TransactionTypeEnum.REFUND);

        addSumRows(lastMonthContainer, statistics.sumsOfApprovedPurchaseIcmpTransactionsForLastMonth, TransactionTypeEnum.PURCHASE);
        addValueRow(lastMonthContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundIcmpTransactionForLastMonth);
        addSumRows(lastMonthContainer, statistics.sumsOfApprovedRefundIcmpTransactionsForLastMonth, TransactionTypeEnum.REFUND);

        addSumRows(yearContainer, statistics.sumsOfApprovedPurchaseIcmpTransactionsForYear, TransactionTypeEnum.PURCHASE);
        addValueRow(yearContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundIcmpTransactionForYear);
        addSumRows(yearContainer, statistics.sumsOfApprovedRefundIcmpTransactionsForYear, TransactionTypeEnum.REFUND);
    }

    /**
     * Same layout as the cash view, but it reads the Mcm counters and sums of Statistics.
     */
    private void showMcmStatistics() {

        countOfApprovedForTodayTv.setText("" + statistics.countOfApprovedPurchaseMcmTransactionForToday);
        countOfApprovedForYesterdayTv.setText("" + statistics.countOfApprovedPurchaseMcmTransactionForYesterday);
        countOfApprovedPerWeekTv.setText("" + statistics.countOfApprovedPurchaseMcmTransactionForWeek);
        countOfApprovedPerLastWeekTv.setText("" + statistics.countOfApprovedPurchaseMcmTransactionForLastWeek);
        countOfApprovedPerMonthTv.setText("" + statistics.countOfApprovedPurchaseMcmTransactionForMonth);
        countOfApprovedPerLastMonthTv.setText("" + statistics.countOfApprovedPurchaseMcmTransactionForLastMonth);
        countOfApprovedPerYearTv.setText("" + statistics.countOfApprovedPurchaseMcmTransactionForYear);

        addSumRows(todayContainer, statistics.sumsOfApprovedPurchaseMcmTransactionsForToday, TransactionTypeEnum.PURCHASE);
        addValueRow(todayContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundMcmTransactionForToday);
        addSumRows(todayContainer, statistics.sumsOfApprovedRefundMcmTransactionsForToday, TransactionTypeEnum.REFUND);

        addSumRows(yesterdayContainer, statistics.sumsOfApprovedPurchaseMcmTransactionsForYesterday, TransactionTypeEnum.PURCHASE);
        addValueRow(yesterdayContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundMcmTransactionForYesterday);
        addSumRows(yesterdayContainer, statistics.sumsOfApprovedRefundMcmTransactionsForYesterday, TransactionTypeEnum.REFUND);

        addSumRows(weekContainer, statistics.sumsOfApprovedPurchaseMcmTransactionsForWeek, TransactionTypeEnum.PURCHASE);
        addValueRow(weekContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundMcmTransactionForWeek);
        addSumRows(weekContainer, statistics.sumsOfApprovedRefundMcmTransactionsForWeek, TransactionTypeEnum.REFUND);

        addSumRows(lastWeekContainer, statistics.sumsOfApprovedPurchaseMcmTransactionsForLastWeek, TransactionTypeEnum.PURCHASE);
        addValueRow(lastWeekContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundMcmTransactionForLastWeek);
        addSumRows(lastWeekContainer, statistics.sumsOfApprovedRefundMcmTransactionsForLastWeek, TransactionTypeEnum.REFUND);

        addSumRows(monthContainer, statistics.sumsOfApprovedPurchaseMcmTransactionsForMonth, TransactionTypeEnum.PURCHASE);
        addValueRow(monthContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundMcmTransactionForMonth);
        addSumRows(monthContainer, statistics.sumsOfApprovedRefundMcmTransactionsForMonth, TransactionTypeEnum.REFUND);

        addSumRows(lastMonthContainer, statistics.sumsOfApprovedPurchaseMcmTransactionsForLastMonth, TransactionTypeEnum.PURCHASE);
        addValueRow(lastMonthContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundMcmTransactionForLastMonth);
        addSumRows(lastMonthContainer, statistics.sumsOfApprovedRefundMcmTransactionsForLastMonth, TransactionTypeEnum.REFUND);

        addSumRows(yearContainer, statistics.sumsOfApprovedPurchaseMcmTransactionsForYear, TransactionTypeEnum.PURCHASE);
        addValueRow(yearContainer, getString(R.string.value_of_refund_transactions), "" + statistics.countOfApprovedRefundMcmTransactionForYear);
        addSumRows(yearContainer, statistics.sumsOfApprovedRefundMcmTransactionsForYear, TransactionTypeEnum.REFUND);
    }

    /**
     * Builds one labelled row and appends it. Inflating with the container but attachToRoot false
     * gives the row the container's layout parameters without adding it, so the explicit addView
     * adds it exactly once.
     */
    private void addValueRow(ViewGroup container, String label, String value) {
        final View newView = LayoutInflater.from(getActivity()).inflate(R.layout.view_statistics_currency_value, container, false);
        TextView valueLabelTV = (TextView) newView.findViewById(R.id.valueLabel);
        TextView valueTV = (TextView) newView.findViewById(R.id.text_value);
        valueLabelTV.setText(label);
        valueTV.setText(value);
        container.addView(newView);
    }

    /**
     * Appends one row per currency entry, in the map's iteration order; an empty map adds nothing,
     * and a null map throws NullPointerException. For example, an entry whose key prints as EUR
     * with the value 150.00 gives a purchase-sum row reading "150.00 EUR".
     */
    private void addSumRows(ViewGroup container, Map<CurrencyEnum, BigDecimal> sums, TransactionTypeEnum transactionType) {
        for (Map.Entry<CurrencyEnum, BigDecimal> value : sums.entrySet()) {
            // BigDecimal.toString can use exponent form for some scales, so new BigDecimal("1E+3")
            // would show as "1E+3" rather than 1000.
            final View newView = createSumView(value.getKey().toString(), value.getValue().toString(), container, transactionType);
            container.addView(newView);
        }
    }

    /**
     * Builds but does not attach a row whose label depends on the transaction type; only PURCHASE
     * and REFUND are accepted, and any other type throws IllegalArgumentException. The text is the
     * value, a space, then the currency.
     */
    private View createSumView(String currency, String value, ViewGroup parent, TransactionTypeEnum transactionType) {
        final View newView = LayoutInflater.from(getActivity()).inflate(R.layout.view_statistics_currency_value, parent, false);
        TextView valueLabelTV = (TextView) newView.findViewById(R.id.valueLabel);
        TextView valueTV = (TextView) newView.findViewById(R.id.text_value);
        switch (transactionType) {
            case PURCHASE:
                valueLabelTV.setText(getString(R.string.sum_of_purchase_transactions));
                break;
            case REFUND:
                valueLabelTV.setText(getString(R.string.sum_of_refund_transactions));
                break;
            default:
                throw new IllegalArgumentException("Transaction type " + transactionType.toString() + " is not supported for sales!");
        }
        valueTV.setText(value + " " + currency);
        return newView;
    }

    /**
     * Returns the string resource that the base fragment uses as this screen's title.
     */
    @Override
    public int getTitleRes() {
        return R.string.sales;
    }

    /**
     * Views.inject must run before updateStatistics, because the show methods write to the bound
     * fields; a layout missing any bound id throws IllegalStateException here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        Views.inject(this, view);
        // When statistics is null, the inflated layout is returned with no counts or rows filled.
        if (statistics != null) {
            updateStatistics();
        }
        return view;
    }

    /**
     * The payment method is always read from the arguments, both when restoring and when starting
     * fresh, so a fragment built without newInstance fails here. A missing "statsTab" name gives
     * NullPointerException, and an unknown name gives IllegalArgumentException. Statistics always
     * come from the host activity, never from the saved Bundle, and the cast requires that
     * activity to be a SalesActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            paymentMethod = PaymentMethodEnum.valueOf(getArguments().getString("statsTab"));
            // hideDialog is restored only when there is saved state, defaulting to its current
            // value if the key is absent.
            hideDialog = savedInstanceState.getBoolean("hide_dialog", hideDialog);
        }
        if (paymentMethod == null) {
            paymentMethod = PaymentMethodEnum.valueOf(getArguments().getString("statsTab"));
        }
        statistics = ((SalesActivity)getActivity()).getStatistics(paymentMethod);
    }

    /**
     * Saves the statistics as a Parcelable, the payment method name, and the dialog flag; only
     * "hide_dialog" is read back from this Bundle in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("statistics", statistics);
        outState.putString("statsTab", paymentMethod == null ? null : paymentMethod.name());
        outState.putBoolean("hide_dialog", hideDialog);
    }
}
