/*
 * Builds payment statistics from stored transactions. Each public collect method creates a fresh
 * Statistics and fills its count fields with approved purchases and refunds of one payment method
 * (cash, card or MCM) over calendar periods. It then fills per-currency amount maps for every
 * currency code in the app profile. Each private add method reads the clock, turns it into a date
 * range in the default time zone, puts that range, the APPROVED state, the method and, for sums,
 * the currency into a StatisticFilter, and queries the shared TransactionsProvider twice, first as
 * PURCHASE and then as REFUND on the same filter object. The helper is a lazily created singleton
 * that also lazily creates and keeps one provider.
 */
package cz.cylelin.aevi.smartpos.helpers;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.StatisticFilter;
import cz.cylelin.aevi.smartpos.model.Statistics;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The only state between calls is the cached provider, so repeated collect calls on the single
 * instance share one TransactionsProvider, while each collect call builds and returns its own new
 * Statistics.
 */
public class StatisticsHelper {
	private static final String logTag = LogUtils.getTag(StatisticsHelper.class);

	/**
	 * Created on the first getInstance call and kept for the life of the class; nothing in the
	 * class resets it.
	 */
	private static StatisticsHelper instance = null;
	/**
	 * Stays null until getTransactionsProvider first runs; every query in the class goes through
	 * that getter rather than this field, so the provider always exists before it is used.
	 */
	private TransactionsProvider transactionsProvider;

	/**
	 * Returns the one shared helper, constructing it on the first call; later calls return that
	 * same object, so its cached provider is reused as well.
	 */
	public static StatisticsHelper getInstance() {
		if (instance == null) {
			instance = new StatisticsHelper();
		}
		return instance;
	}

	/**
	 * Sets the card count fields for the current calendar day: approved purchases through
	 * countPurchases and approved refunds through countByFilter, both over the same day range.
	 */
	private void addCardCountsForToday(Statistics statistics) {
		// The clock is read once here, so both day bounds come from the same instant and the same
		// default time zone.
		DateTime now = new DateTime();
		LocalDate today = now.toLocalDate();
		LocalDate tomorrow = today.plusDays(1);
		// Starting from the LocalDate rather than subtracting hours keeps the range on calendar
		// days: at 14:30 the range runs from 00:00 today to 00:00 tomorrow, and on a 23- or
		// 25-hour day caused by a clock change the bounds still fall on the two midnights in this
		// zone.
		DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
		DateTime tomorrowStart = tomorrow.toDateTimeAtStartOfDay(now.getZone());

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = todayStart.toDate();
		// The upper bound is the start of the next day, not the last millisecond of today, so the
		// provider gets two start-of-day instants one calendar day apart.
		statisticFilter.dateTo = tomorrowStart.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;

		// The type is set just before each query because the one filter object is reused; moving
		// the REFUND assignment above this call would make the purchase count run with REFUND.
		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		// Purchases are counted with countPurchases while refunds below use countByFilter; every
		// count method in the class keeps this same pairing of provider calls.
		statistics.countOfApprovedPurchaseIcmpTransactionForToday = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundIcmpTransactionForToday = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Adds today's approved cash totals for one currency to the two cash maps, keyed by that
	 * currency. A total equal to BigDecimal.ZERO adds no entry, so readers of the maps must treat
	 * a missing currency key as zero.
	 */
	private void addCashSumsForToday(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		LocalDate today = now.toLocalDate();
		LocalDate tomorrow = today.plusDays(1);
		DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
		DateTime tomorrowStart = tomorrow.toDateTimeAtStartOfDay(now.getZone());

        final StatisticFilter statisticFilter = new StatisticFilter();
        statisticFilter.dateFrom = todayStart.toDate();
        statisticFilter.dateTo = tomorrowStart.toDate();
        statisticFilter.state = TransactionStatesEnum.APPROVED;
        statisticFilter.method = PaymentMethodEnum.CASH;
        // The currency narrows both sums; the count methods never set a currency on their filters.
        statisticFilter.currency = currency;

        statisticFilter.type = TransactionTypeEnum.PURCHASE;
        // The purchase total is read first; the filter is then changed in place, so this value
        // must be taken before the type switch below.
        BigDecimal todaysPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
        // Only a non-zero sum is written; a zero total leaves this currency out of the purchase
        // map.
        if (!todaysPurchaseSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedPurchaseCashTransactionsForToday.put(currency, todaysPurchaseSum);
        }

        // Only the type changes on the shared filter, so the refund sum covers exactly the same
        // day, state, method and currency as the purchase sum above.
        statisticFilter.type = TransactionTypeEnum.REFUND;
        BigDecimal todaysRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!todaysRefundSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedRefundCashTransactionsForToday.put(currency, todaysRefundSum);
        }
    }

	/**
	 * Card counts for the previous calendar day, from yesterday's midnight to today's midnight; a
	 * call at 08:00 covers the whole day before and none of the current morning.
	 */
	private void addCardCountsForYesterday(Statistics statistics) {
		DateTime now = new DateTime();
		LocalDate today = now.toLocalDate();
		// minusDays on the LocalDate steps back one calendar date, so on the first day of a month
		// or year it still lands on the last day of the previous one before the start is resolved
		// in the current zone.
		LocalDate yesterday = today.minusDays(1);
		DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
		DateTime yesterdayStart = yesterday.toDateTimeAtStartOfDay(now.getZone());

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yesterdayStart.toDate();
		// Today's start closes the range, the same instant the today methods use as their lower
		// bound, so yesterday and today meet at one shared midnight.
		statisticFilter.dateTo = todayStart.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseIcmpTransactionForYesterday = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundIcmpTransactionForYesterday = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Yesterday's cash totals for one currency, built like the today variant but with the range
	 * shifted back one day; a zero total for either type leaves the currency out of the matching
	 * yesterday map.
	 */
	private void addCashSumsForYesterday(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		LocalDate today = now.toLocalDate();
		LocalDate yesterday = today.minusDays(1);
		DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
		DateTime yesterdayStart = yesterday.toDateTimeAtStartOfDay(now.getZone());

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yesterdayStart.toDate();
		statisticFilter.dateTo = todayStart.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal yesterdaysPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!yesterdaysPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseCashTransactionsForYesterday.put(currency, yesterdaysPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal yesterdaysRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!yesterdaysRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundCashTransactionsForYesterday.put(currency, yesterdaysRefundSum);
		}
	}

	/**
	 * Card counts for the current ISO week. withDayOfWeek(1) moves to Monday of the same week
	 * before the time is cleared, giving Monday 00:00. The end is now moved to Sunday of the same
	 * week while keeping the present time of day, so a call on Wednesday at 14:30 covers Monday
	 * 00:00 to Sunday 14:30.
	 */
	private void addCardCountsForWeek(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime nowWeekdayFirstDay = now.withDayOfWeek(1).withTimeAtStartOfDay();
		// Holds Sunday of the current week at the present time of day; when called on a Sunday,
		// withDayOfWeek(7) changes nothing and this equals now itself.
		DateTime nextWeekFirstDay = now.withDayOfWeek(7);

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = nowWeekdayFirstDay.toDate();
		statisticFilter.dateTo = nextWeekFirstDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseIcmpTransactionForWeek = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundIcmpTransactionForWeek = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Applies the current-week range of addCardCountsForWeek to cash amounts in one currency; a
	 * Monday 09:00 call sums from Monday 00:00 to the coming Sunday 09:00.
	 */
	private void addCashSumsForWeek(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime nowWeekdayFirstDay = now.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime nextWeekFirstDay = now.withDayOfWeek(7);

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = nowWeekdayFirstDay.toDate();
		statisticFilter.dateTo = nextWeekFirstDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal weeksPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseCashTransactionsForWeek.put(currency, weeksPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal weeksRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundCashTransactionsForWeek.put(currency, weeksRefundSum);
		}
	}

	/**
	 * Card counts for the previous ISO week, Monday 00:00 through Sunday 23:59:59.999. Stepping
	 * back a week first and then snapping to Monday and Sunday makes the result independent of the
	 * weekday of the call: a call on this Monday and one on this Sunday both land on the same
	 * previous week.
	 */
	private void addCardCountsForLastWeek(Statistics statistics) {
		// minusWeeks keeps the weekday and time of day, so only the week changes before the two
		// snaps below.
		DateTime weekAgo = new DateTime().minusWeeks(1);
		DateTime lastWeekdayFirstDay = weekAgo.withDayOfWeek(1).withTimeAtStartOfDay();
		// millisOfDay().withMaximumValue() moves to the last millisecond of that Sunday, so the
		// end covers the whole day, unlike the current-week end, which keeps the time of the call.
		DateTime lastWeekLastDay = weekAgo.withDayOfWeek(7).millisOfDay().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastWeekdayFirstDay.toDate();
		statisticFilter.dateTo = lastWeekLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseIcmpTransactionForLastWeek = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundIcmpTransactionForLastWeek = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Previous-week cash totals for one currency over the range of addCardCountsForLastWeek. Zero
	 * totals are skipped per type, so a currency can appear in the purchase map and not in the
	 * refund map.
	 */
	private void addCashSumsForLastWeek(Statistics statistics, CurrencyEnum currency) {
		DateTime weekAgo = new DateTime().minusWeeks(1);
		DateTime lastWeekdayFirstDay = weekAgo.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime lastWeekLastDay = weekAgo.withDayOfWeek(7).millisOfDay().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastWeekdayFirstDay.toDate();
		statisticFilter.dateTo = lastWeekLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal weeksPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseCashTransactionsForLastWeek.put(currency, weeksPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal weeksRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundCashTransactionsForLastWeek.put(currency, weeksRefundSum);
		}
	}

	/**
	 * Creates the provider on first use from the application context and stores it, so every later
	 * query of this singleton reaches the same TransactionsProvider instance.
	 * SmartPosApp.getAppContext() is read only on this first call.
	 */
	private TransactionsProvider getTransactionsProvider(){
		if (transactionsProvider == null){
			transactionsProvider = new TransactionsProvider(SmartPosApp.getAppContext());
		}
		return transactionsProvider;
	}

	/**
	 * Card counts for the current calendar month. The start is day 1 at 00:00. The end is the
	 * month's last day at the present time of day, because dayOfMonth().withMaximumValue() changes
	 * only the day field: at 09:15 on the 12th of a 30-day month the range is the 1st 00:00 to the
	 * 30th 09:15.
	 */
	private void addCardCountsForMonth(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime monthFirstDay = now.withDayOfMonth(1).withTimeAtStartOfDay();
		// The maximum is taken within the month of now, so it is 28, 29, 30 or 31 as the calendar
		// requires.
		DateTime monthLastDay = now.dayOfMonth().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = monthFirstDay.toDate();
		statisticFilter.dateTo = monthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseIcmpTransactionForMonth = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundIcmpTransactionForMonth = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Current-month cash totals for one currency over the range built as in addCardCountsForMonth;
	 * purchase and refund totals are looked up separately, and each zero result is left out of its
	 * map.
	 */
	private void addCashSumsForMonth(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime monthFirstDay = now.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime monthLastDay = now.dayOfMonth().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = monthFirstDay.toDate();
		statisticFilter.dateTo = monthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal monthsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!monthsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseCashTransactionsForMonth.put(currency, monthsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal monthsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!monthsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundCashTransactionsForMonth.put(currency, monthsRefundSum);
		}
	}

	/**
	 * Card counts for the whole previous month, from its day 1 at 00:00 to the last millisecond of
	 * its last day.
	 */
	private void addCardCountsForLastMonth(Statistics statistics) {
		// minusMonths clamps the day when the previous month is shorter: on the 31st, after a
		// 30-day month, it gives the 30th. Only the month matters to the bounds below, so the
		// clamping does not change the range.
		DateTime monthAgo = new DateTime().minusMonths(1);
		DateTime lastMonthFirstDay = monthAgo.withDayOfMonth(1).withTimeAtStartOfDay();
		// The day moves to the month's last day first, then the time moves to 23:59:59.999, so the
		// end covers that whole final day.
		DateTime lastMonthLastDay = monthAgo.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastMonthFirstDay.toDate();
		statisticFilter.dateTo = lastMonthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseIcmpTransactionForLastMonth = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundIcmpTransactionForLastMonth = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Previous-month cash totals for one currency over the range of addCardCountsForLastMonth;
	 * since each collect call starts a new Statistics, an entry written here holds only this run's
	 * total.
	 */
	private void addCashSumsForLastMonth(Statistics statistics, CurrencyEnum currency) {
		DateTime monthAgo = new DateTime().minusMonths(1);
		DateTime lastMonthFirstDay = monthAgo.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime lastMonthLastDay = monthAgo.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastMonthFirstDay.toDate();
		statisticFilter.dateTo = lastMonthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal lastMonthsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastMonthsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseCashTransactionsForLastMonth.put(currency, lastMonthsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal lastMonthsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastMonthsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundCashTransactionsForLastMonth.put(currency, lastMonthsRefundSum);
		}
	}

	/**
	 * Card counts for the current year. dayOfYear().withMinimumValue() moves to the first day of
	 * the year, and clearing the time makes it 00:00. dayOfYear().withMaximumValue() moves to day
	 * 365, or 366 in a leap year, keeping the present time of day, so a call at 16:45 ends the
	 * range on the year's last day at 16:45.
	 */
	private void addCardCountsForYear(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime yearFirstDay = now.dayOfYear().withMinimumValue().withTimeAtStartOfDay();
		DateTime yearLastDay = now.dayOfYear().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yearFirstDay.toDate();
		statisticFilter.dateTo = yearLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseIcmpTransactionForYear = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundIcmpTransactionForYear = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Current-year cash totals for one currency over the range of addCardCountsForYear, written to
	 * the two ForYear cash maps only when non-zero.
	 */
	private void addCashSumsForYear(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime yearFirstDay = now.dayOfYear().withMinimumValue().withTimeAtStartOfDay();
		DateTime yearLastDay = now.dayOfYear().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yearFirstDay.toDate();
		statisticFilter.dateTo = yearLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal lastYearsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastYearsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseCashTransactionsForYear.put(currency, lastYearsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal lastYearsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastYearsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundCashTransactionsForYear.put(currency, lastYearsRefundSum);
		}
	}

	/**
	 * Cash counts for the current day, with the same midnight-to-midnight range as
	 * addCardCountsForToday, written to the cash count fields instead of the Icmp ones.
	 */
	private void addCashCountsForToday(Statistics statistics) {
		DateTime now = new DateTime();
		LocalDate today = now.toLocalDate();
		LocalDate tomorrow = today.plusDays(1);
		DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
		DateTime tomorrowStart = tomorrow.toDateTimeAtStartOfDay(now.getZone());

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = todayStart.toDate();
		statisticFilter.dateTo = tomorrowStart.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		// The cash purchase count also goes through countPurchases, while the refund count below
		// uses countByFilter, matching the card methods.
		statistics.countOfApprovedPurchaseCashTransactionForToday = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundCashTransactionForToday = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Today's card totals for one currency go to the Icmp sum maps, the same naming the card count
	 * fields use; as with cash, a zero total writes no entry.
	 */
	private void addCardSumsForToday(Statistics statistics, CurrencyEnum currency) {
        DateTime now = new DateTime();
        LocalDate today = now.toLocalDate();
        LocalDate tomorrow = today.plusDays(1);
        DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
        DateTime tomorrowStart = tomorrow.toDateTimeAtStartOfDay(now.getZone());

        final StatisticFilter statisticFilter = new StatisticFilter();
        statisticFilter.dateFrom = todayStart.toDate();
        statisticFilter.dateTo = tomorrowStart.toDate();
        statisticFilter.state = TransactionStatesEnum.APPROVED;
        statisticFilter.method = PaymentMethodEnum.CARD;
        statisticFilter.currency = currency;

        statisticFilter.type = TransactionTypeEnum.PURCHASE;
        BigDecimal todaysPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!todaysPurchaseSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedPurchaseIcmpTransactionsForToday.put(currency, todaysPurchaseSum);
        }

        statisticFilter.type = TransactionTypeEnum.REFUND;
        BigDecimal todaysRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!todaysRefundSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedRefundIcmpTransactionsForToday.put(currency, todaysRefundSum);
        }
    }

	/**
	 * Cash counts for yesterday, between yesterday's and today's midnights; a call a few minutes
	 * after midnight counts the whole day that has just ended.
	 */
	private void addCashCountsForYesterday(Statistics statistics) {
		DateTime now = new DateTime();
		LocalDate today = now.toLocalDate();
		LocalDate yesterday = today.minusDays(1);
		DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
		DateTime yesterdayStart = yesterday.toDateTimeAtStartOfDay(now.getZone());

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yesterdayStart.toDate();
		statisticFilter.dateTo = todayStart.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseCashTransactionForYesterday = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundCashTransactionForYesterday = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Yesterday's card totals for one currency. CARD and the currency are both set before the
	 * first sum, so only the type differs between the two queries.
	 */
	private void addCardSumsForYesterday(Statistics statistics, CurrencyEnum currency) {
        DateTime now = new DateTime();
        LocalDate today = now.toLocalDate();
        LocalDate yesterday = today.minusDays(1);
        DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
        DateTime yesterdayStart = yesterday.toDateTimeAtStartOfDay(now.getZone());

        final StatisticFilter statisticFilter = new StatisticFilter();
        statisticFilter.dateFrom = yesterdayStart.toDate();
        statisticFilter.dateTo = todayStart.toDate();
        statisticFilter.state = TransactionStatesEnum.APPROVED;
        statisticFilter.method = PaymentMethodEnum.CARD;
        statisticFilter.currency = currency;

        statisticFilter.type = TransactionTypeEnum.PURCHASE;
        BigDecimal yesterdaysPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!yesterdaysPurchaseSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedPurchaseIcmpTransactionsForYesterday.put(currency, yesterdaysPurchaseSum);
        }

        statisticFilter.type = TransactionTypeEnum.REFUND;
        BigDecimal yesterdaysRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!yesterdaysRefundSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedRefundIcmpTransactionsForYesterday.put(currency, yesterdaysRefundSum);
        }
    }

	/**
	 * Cash counts for the current week with the Monday-start and same-time Sunday end; a Saturday
	 * 23:00 call spans Monday 00:00 to Sunday 23:00.
	 */
	private void addCashCountsForWeek(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime nowWeekdayFirstDay = now.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime nextWeekFirstDay = now.withDayOfWeek(7);

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = nowWeekdayFirstDay.toDate();
		statisticFilter.dateTo = nextWeekFirstDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseCashTransactionForWeek = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundCashTransactionForWeek = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Current-week card totals for one currency; a Friday 10:00 call sums from Monday 00:00 to
	 * Sunday 10:00 of that week.
	 */
	private void addCardSumsForWeek(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime nowWeekdayFirstDay = now.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime nextWeekFirstDay = now.withDayOfWeek(7);

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = nowWeekdayFirstDay.toDate();
		statisticFilter.dateTo = nextWeekFirstDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal weeksPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseIcmpTransactionsForWeek.put(currency, weeksPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal weeksRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundIcmpTransactionsForWeek.put(currency, weeksRefundSum);
		}
	}

	/**
	 * Cash counts for the previous week; a Monday 00:05 call still covers the full
	 * Monday-to-Sunday week that ended five minutes earlier, because the step back lands on the
	 * prior Monday first.
	 */
	private void addCashCountsForLastWeek(Statistics statistics) {
		DateTime weekAgo = new DateTime().minusWeeks(1);
		DateTime lastWeekdayFirstDay = weekAgo.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime lastWeekLastDay = weekAgo.withDayOfWeek(7).millisOfDay().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastWeekdayFirstDay.toDate();
		statisticFilter.dateTo = lastWeekLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseCashTransactionForLastWeek = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundCashTransactionForLastWeek = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Previous-week card totals for one currency, Monday 00:00 through Sunday 23:59:59.999 of the
	 * week before the call.
	 */
	private void addCardSumsForLastWeek(Statistics statistics, CurrencyEnum currency) {
		DateTime weekAgo = new DateTime().minusWeeks(1);
		DateTime lastWeekdayFirstDay = weekAgo.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime lastWeekLastDay = weekAgo.withDayOfWeek(7).millisOfDay().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastWeekdayFirstDay.toDate();
		statisticFilter.dateTo = lastWeekLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal weeksPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseIcmpTransactionsForLastWeek.put(currency, weeksPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal weeksRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundIcmpTransactionsForLastWeek.put(currency, weeksRefundSum);
		}
	}

	/**
	 * Cash counts for the current month; when called on the month's last day, the end bound is the
	 * call instant itself, since only the day field is maximised and it already holds that day.
	 */
	private void addCashCountsForMonth(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime monthFirstDay = now.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime monthLastDay = now.dayOfMonth().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = monthFirstDay.toDate();
		statisticFilter.dateTo = monthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseCashTransactionForMonth = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundCashTransactionForMonth = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Current-month card totals for one currency, from day 1 at 00:00 to the month's last day at
	 * the time of the call.
	 */
	private void addCardSumsForMonth(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime monthFirstDay = now.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime monthLastDay = now.dayOfMonth().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = monthFirstDay.toDate();
		statisticFilter.dateTo = monthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal monthsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!monthsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseIcmpTransactionsForMonth.put(currency, monthsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal monthsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!monthsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundIcmpTransactionsForMonth.put(currency, monthsRefundSum);
		}
	}

	/**
	 * Cash counts for the previous month; a call at 00:01 on the 1st covers the whole month that
	 * ended a minute earlier.
	 */
	private void addCashCountsForLastMonth(Statistics statistics) {
		DateTime monthAgo = new DateTime().minusMonths(1);
		DateTime lastMonthFirstDay = monthAgo.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime lastMonthLastDay = monthAgo.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastMonthFirstDay.toDate();
		statisticFilter.dateTo = lastMonthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseCashTransactionForLastMonth = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundCashTransactionForLastMonth = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Previous-month card totals for one currency; the shared filter carries CARD and the currency
	 * into both the purchase and the refund sum.
	 */
	private void addCardSumsForLastMonth(Statistics statistics, CurrencyEnum currency) {
		DateTime monthAgo = new DateTime().minusMonths(1);
		DateTime lastMonthFirstDay = monthAgo.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime lastMonthLastDay = monthAgo.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastMonthFirstDay.toDate();
		statisticFilter.dateTo = lastMonthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal lastMonthsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastMonthsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseIcmpTransactionsForLastMonth.put(currency, lastMonthsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal lastMonthsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastMonthsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundIcmpTransactionsForLastMonth.put(currency, lastMonthsRefundSum);
		}
	}

	/**
	 * Cash counts for the current year, from the first day at 00:00 to the last day at the present
	 * time of day; in a leap year that last day is day 366.
	 */
	private void addCashCountsForYear(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime yearFirstDay = now.dayOfYear().withMinimumValue().withTimeAtStartOfDay();
		DateTime yearLastDay = now.dayOfYear().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yearFirstDay.toDate();
		statisticFilter.dateTo = yearLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CASH;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseCashTransactionForYear= getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundCashTransactionForYear = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Current-year card totals for one currency, written to the ForYear Icmp maps only when
	 * non-zero.
	 */
	private void addCardSumsForYear(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime yearFirstDay = now.dayOfYear().withMinimumValue().withTimeAtStartOfDay();
		DateTime yearLastDay = now.dayOfYear().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yearFirstDay.toDate();
		statisticFilter.dateTo = yearLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.CARD;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal lastYearsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastYearsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseIcmpTransactionsForYear.put(currency, lastYearsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal lastYearsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastYearsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundIcmpTransactionsForYear.put(currency, lastYearsRefundSum);
		}
	}


	/**
	 * Counts today's approved MCM purchases and refunds over the same midnight-to-midnight range
	 * as the cash and card today methods.
	 */
	private void addMcmCountsForToday(Statistics statistics) {
		DateTime now = new DateTime();
		LocalDate today = now.toLocalDate();
		LocalDate tomorrow = today.plusDays(1);
		DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
		DateTime tomorrowStart = tomorrow.toDateTimeAtStartOfDay(now.getZone());

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = todayStart.toDate();
		statisticFilter.dateTo = tomorrowStart.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseMcmTransactionForToday = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundMcmTransactionForToday = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Today's MCM totals for one currency, written to the Mcm maps; a zero purchase or refund
	 * total leaves the currency out of that map.
	 */
	private void addMcmSumsForToday(Statistics statistics, CurrencyEnum currency) {
        DateTime now = new DateTime();
        LocalDate today = now.toLocalDate();
        LocalDate tomorrow = today.plusDays(1);
        DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
        DateTime tomorrowStart = tomorrow.toDateTimeAtStartOfDay(now.getZone());

        final StatisticFilter statisticFilter = new StatisticFilter();
        statisticFilter.dateFrom = todayStart.toDate();
        statisticFilter.dateTo = tomorrowStart.toDate();
        statisticFilter.state = TransactionStatesEnum.APPROVED;
        statisticFilter.method = PaymentMethodEnum.MCM;
        statisticFilter.currency = currency;

        statisticFilter.type = TransactionTypeEnum.PURCHASE;
        BigDecimal todaysPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!todaysPurchaseSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedPurchaseMcmTransactionsForToday.put(currency, todaysPurchaseSum);
        }

        statisticFilter.type = TransactionTypeEnum.REFUND;
        BigDecimal todaysRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!todaysRefundSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedRefundMcmTransactionsForToday.put(currency, todaysRefundSum);
        }
    }

	/**
	 * MCM counts for the current week, Monday 00:00 to Sunday at the time of the call.
	 */
	private void addMcmCountsForWeek(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime nowWeekdayFirstDay = now.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime nextWeekFirstDay = now.withDayOfWeek(7);

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = nowWeekdayFirstDay.toDate();
		statisticFilter.dateTo = nextWeekFirstDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseMcmTransactionForWeek = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundMcmTransactionForWeek = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Yesterday's MCM totals for one currency, between yesterday's and today's midnights in the
	 * default zone.
	 */
	private void addMcmSumsForYesterday(Statistics statistics, CurrencyEnum currency) {
        DateTime now = new DateTime();
        LocalDate today = now.toLocalDate();
        LocalDate yesterday = today.minusDays(1);
        DateTime todayStart = today.toDateTimeAtStartOfDay(now.getZone());
        DateTime yesterdayStart = yesterday.toDateTimeAtStartOfDay(now.getZone());

        final StatisticFilter statisticFilter = new StatisticFilter();
        statisticFilter.dateFrom = yesterdayStart.toDate();
        statisticFilter.dateTo = todayStart.toDate();
        statisticFilter.state = TransactionStatesEnum.APPROVED;
        statisticFilter.method = PaymentMethodEnum.MCM;
        statisticFilter.currency = currency;

        statisticFilter.type = TransactionTypeEnum.PURCHASE;
        BigDecimal yesterdaysPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!yesterdaysPurchaseSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedPurchaseMcmTransactionsForYesterday.put(currency, yesterdaysPurchaseSum);
        }

        statisticFilter.type = TransactionTypeEnum.REFUND;
        BigDecimal yesterdaysRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
        if (!yesterdaysRefundSum.equals(BigDecimal.ZERO)) {
            statistics.sumsOfApprovedRefundMcmTransactionsForYesterday.put(currency, yesterdaysRefundSum);
        }
    }

	/**
	 * MCM counts for the previous week. It steps back with minusDays(7) rather than minusWeeks(1);
	 * on a DateTime both move the date by seven calendar days and keep the local time, so the
	 * Monday-to-Sunday range is the same as in the other last-week methods.
	 */
	private void addMcmCountsForLastWeek(Statistics statistics) {
		DateTime weekAgo = new DateTime().minusDays(7);
		DateTime lastWeekdayFirstDay = weekAgo.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime lastWeekLastDay = weekAgo.withDayOfWeek(7).millisOfDay().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastWeekdayFirstDay.toDate();
		statisticFilter.dateTo = lastWeekLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseMcmTransactionForLastWeek = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundMcmTransactionForLastWeek = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Current-week MCM totals for one currency; the Sunday end keeps the time of the call.
	 */
	private void addMcmSumsForWeek(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime nowWeekdayFirstDay = now.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime nextWeekFirstDay = now.withDayOfWeek(7);

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = nowWeekdayFirstDay.toDate();
		statisticFilter.dateTo = nextWeekFirstDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal weeksPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseMcmTransactionsForWeek.put(currency, weeksPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal weeksRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!weeksRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundMcmTransactionsForWeek.put(currency, weeksRefundSum);
		}
	}

	/**
	 * MCM counts for the current month, from day 1 at 00:00 to the month's last day at the present
	 * time.
	 */
	private void addMcmCountsForMonth(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime monthFirstDay = now.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime monthLastDay = now.dayOfMonth().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = monthFirstDay.toDate();
		statisticFilter.dateTo = monthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseMcmTransactionForMonth = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundMcmTransactionForMonth = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Previous-week MCM totals for one currency, Monday 00:00 to Sunday 23:59:59.999 of the week
	 * before the call.
	 */
	private void addMcmSumsForLastWeek(Statistics statistics, CurrencyEnum currency) {
		DateTime weekAgo = new DateTime().minusWeeks(1);
		DateTime weeksFirstDay = weekAgo.withDayOfWeek(1).withTimeAtStartOfDay();
		DateTime weeksLastDay = weekAgo.withDayOfWeek(7).millisOfDay().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = weeksFirstDay.toDate();
		statisticFilter.dateTo = weeksLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal lastWeeksPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastWeeksPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseMcmTransactionsForLastWeek.put(currency, lastWeeksPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal lastWeeksRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastWeeksRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundMcmTransactionsForLastWeek.put(currency, lastWeeksRefundSum);
		}
	}

	/**
	 * MCM counts for the whole previous month, from its first day at 00:00 to 23:59:59.999 on its
	 * last day.
	 */
	private void addMcmCountsForLastMonth(Statistics statistics) {
		DateTime monthAgo = new DateTime().minusMonths(1);
		DateTime lastMonthFirstDay = monthAgo.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime lastMonthLastDay = monthAgo.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastMonthFirstDay.toDate();
		statisticFilter.dateTo = lastMonthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseMcmTransactionForLastMonth = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundMcmTransactionForLastMonth = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Current-month MCM totals for one currency, stored in the ForMonth Mcm maps only when
	 * non-zero.
	 */
	private void addMcmSumsForMonth(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime monthFirstDay = now.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime monthLastDay = now.dayOfMonth().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = monthFirstDay.toDate();
		statisticFilter.dateTo = monthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal monthsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!monthsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseMcmTransactionsForMonth.put(currency, monthsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal monthsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!monthsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundMcmTransactionsForMonth.put(currency, monthsRefundSum);
		}
	}

	/**
	 * MCM counts for the current year, from the first day at 00:00 to the last day at the present
	 * time of day.
	 */
	private void addMcmCountsForYear(Statistics statistics) {
		DateTime now = new DateTime();
		DateTime yearFirstDay = now.dayOfYear().withMinimumValue().withTimeAtStartOfDay();
		DateTime yearLastDay = now.dayOfYear().withMaximumValue();

		StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yearFirstDay.toDate();
		statisticFilter.dateTo = yearLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		statistics.countOfApprovedPurchaseMcmTransactionForYear = getTransactionsProvider().countPurchases(statisticFilter);

		statisticFilter.type = TransactionTypeEnum.REFUND;
		statistics.countOfApprovedRefundMcmTransactionForYear = getTransactionsProvider().countByFilter(statisticFilter);
	}

	/**
	 * Previous-month MCM totals for one currency; the day clamping of minusMonths does not affect
	 * the range, as only the resulting month is used.
	 */
	private void addMcmSumsForLastMonth(Statistics statistics, CurrencyEnum currency) {
		DateTime monthAgo = new DateTime().minusMonths(1);
		DateTime lastMonthFirstDay = monthAgo.withDayOfMonth(1).withTimeAtStartOfDay();
		DateTime lastMonthLastDay = monthAgo.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = lastMonthFirstDay.toDate();
		statisticFilter.dateTo = lastMonthLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal lastMonthsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastMonthsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseMcmTransactionsForLastMonth.put(currency, lastMonthsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal lastMonthsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastMonthsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundMcmTransactionsForLastMonth.put(currency, lastMonthsRefundSum);
		}
	}

	/**
	 * Current-year MCM totals for one currency; purchase and refund totals come from separate
	 * sumAmount calls on the same filter.
	 */
	private void addMcmSumsForYear(Statistics statistics, CurrencyEnum currency) {
		DateTime now = new DateTime();
		DateTime yearFirstDay = now.dayOfYear().withMinimumValue().withTimeAtStartOfDay();
		DateTime yearLastDay = now.dayOfYear().withMaximumValue();

		final StatisticFilter statisticFilter = new StatisticFilter();
		statisticFilter.dateFrom = yearFirstDay.toDate();
		statisticFilter.dateTo = yearLastDay.toDate();
		statisticFilter.state = TransactionStatesEnum.APPROVED;
		statisticFilter.method = PaymentMethodEnum.MCM;
		statisticFilter.currency = currency;

		statisticFilter.type = TransactionTypeEnum.PURCHASE;
		BigDecimal lastYearsPurchaseSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastYearsPurchaseSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedPurchaseMcmTransactionsForYear.put(currency, lastYearsPurchaseSum);
		}

		statisticFilter.type = TransactionTypeEnum.REFUND;
		BigDecimal lastYearsRefundSum = getTransactionsProvider().sumAmount(statisticFilter);
		if (!lastYearsRefundSum.equals(BigDecimal.ZERO)) {
			statistics.sumsOfApprovedRefundMcmTransactionsForYear.put(currency, lastYearsRefundSum);
		}
	}

	/**
	 * Fills a new Statistics with seven cash count methods and then, for each profile currency,
	 * seven cash sum methods. Each add method reads the clock itself, so a run crossing midnight
	 * can take today from one date and yesterday from the next. Each count method issues two
	 * queries and each sum method two per currency, so two currencies give 14 plus 28, or 42
	 * provider queries.
	 */
	public Statistics collectCashStatistics() {
		Statistics statistics = new Statistics();
		addCashCountsForToday(statistics);
		addCashCountsForYesterday(statistics);
		addCashCountsForWeek(statistics);
		addCashCountsForLastWeek(statistics);
		addCashCountsForMonth(statistics);
		addCashCountsForLastMonth(statistics);
		addCashCountsForYear(statistics);

		// Codes come as CharSequence and are parsed as base-10 integers; a non-numeric entry makes
		// Integer.parseInt throw NumberFormatException, which ends the call without returning the
		// partly filled Statistics. A code listed twice repeats its queries and rewrites the same
		// map keys.
		for (CharSequence currencyCharSequence : SmartPosApp.getProfile().getCurrencyCodes()) {
			CurrencyEnum currency = CurrencyEnum.fromNumericCode(Integer.parseInt(currencyCharSequence.toString()));
			addCashSumsForToday(statistics, currency);
			addCashSumsForYesterday(statistics, currency);
			addCashSumsForWeek(statistics, currency);
			addCashSumsForLastWeek(statistics, currency);
			addCashSumsForMonth(statistics, currency);
			addCashSumsForLastMonth(statistics, currency);
			addCashSumsForYear(statistics, currency);
		}

		return statistics;
	}

	/**
	 * Card counterpart of collectCashStatistics: the seven card count methods fill the Icmp count
	 * fields, and the per-currency loop fills the Icmp sum maps, with the same query total per
	 * currency.
	 */
	public Statistics collectCardStatistics() {
		Statistics statistics = new Statistics();
		addCardCountsForToday(statistics);
		addCardCountsForYesterday(statistics);
		addCardCountsForWeek(statistics);
		addCardCountsForLastWeek(statistics);
		addCardCountsForMonth(statistics);
		addCardCountsForLastMonth(statistics);
		addCardCountsForYear(statistics);

		for (CharSequence currencyCharSequence : SmartPosApp.getProfile().getCurrencyCodes()) {
			CurrencyEnum currency = CurrencyEnum.fromNumericCode(Integer.parseInt(currencyCharSequence.toString()));
			addCardSumsForToday(statistics, currency);
			addCardSumsForYesterday(statistics, currency);
			addCardSumsForWeek(statistics, currency);
			addCardSumsForLastWeek(statistics, currency);
			addCardSumsForMonth(statistics, currency);
			addCardSumsForLastMonth(statistics, currency);
			addCardSumsForYear(statistics, currency);
		}

		return statistics;
	}

	/**
	 * Fills a new Statistics with six MCM count methods and then seven MCM sum methods per profile
	 * currency, so one currency gives 12 count queries plus 14 sum queries, 26 in all.
	 */
	public Statistics collectMcmStatistics() {
		Statistics statistics = new Statistics();
		addMcmCountsForToday(statistics);
		addMcmCountsForWeek(statistics);
		addMcmCountsForLastWeek(statistics);
		addMcmCountsForMonth(statistics);
		addMcmCountsForLastMonth(statistics);
		addMcmCountsForYear(statistics);

		for (CharSequence currencyCharSequence : SmartPosApp.getProfile().getCurrencyCodes()) {
			// Parsing follows the same rule as in collectCashStatistics, so a non-numeric profile
			// code stops the MCM collection in the same way.
			CurrencyEnum currency = CurrencyEnum.fromNumericCode(Integer.parseInt(currencyCharSequence.toString()));
			addMcmSumsForToday(statistics, currency);
			addMcmSumsForYesterday(statistics, currency);
			addMcmSumsForWeek(statistics, currency);
			addMcmSumsForLastWeek(statistics, currency);
			addMcmSumsForMonth(statistics, currency);
			addMcmSumsForLastMonth(statistics, currency);
			addMcmSumsForYear(statistics, currency);
		}
		return statistics;
	}
}
