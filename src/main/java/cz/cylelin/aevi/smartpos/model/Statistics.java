/*
 * Carries counts and per-currency sums of approved purchases and refunds across Android Parcel
 * boundaries. The data is split by three channel groups (Cash, Icmp, Mcm) and seven time windows
 * (Today, Yesterday, Week, LastWeek, Month, LastMonth, Year). writeToParcel and the Parcel
 * constructor must walk the fields in exactly the same order: purchase counts, purchase sums,
 * refund counts, then refund sums, each group-major and window-minor. Every sum map goes through
 * putMap on the way out and readMap on the way in. readMap refills the field's existing map rather
 * than replacing it.
 */
package cz.cylelin.aevi.smartpos.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain mutable holder with public fields and no validation, so any caller can change counts or
 * maps directly before the object is written to a Parcel.
 */
public class Statistics implements Parcelable {

    /**
     * Android looks up this static CREATOR field by name when it unmarshals the type, so it must
     * stay public, static and named exactly this.
     */
    public static final Parcelable.Creator<Statistics> CREATOR = new Parcelable.Creator<Statistics>() {
        @Override
        public Statistics createFromParcel(Parcel in) {
            // All decoding is done by the package-private Parcel constructor, which reads the
            // values in the order writeToParcel wrote them.
            return new Statistics(in);
        }

        @Override
        public Statistics[] newArray(int size) {
            // The returned array is filled with nulls; the framework sets the elements itself.
            return new Statistics[size];
        }
    };

    // Transactions done by cash
    public long countOfApprovedPurchaseCashTransactionForToday;
    /**
     * Each group's seven long counts start at zero under the no-arg constructor and always follow
     * the window order Today, Yesterday, Week, LastWeek, Month, LastMonth, Year, both here and on
     * the wire.
     */
    public long countOfApprovedPurchaseCashTransactionForYesterday;
    public long countOfApprovedPurchaseCashTransactionForWeek;
    public long countOfApprovedPurchaseCashTransactionForLastWeek;
    public long countOfApprovedPurchaseCashTransactionForMonth;
    public long countOfApprovedPurchaseCashTransactionForLastMonth;
    public long countOfApprovedPurchaseCashTransactionForYear;

    /**
     * Sum maps are keyed by currency, so one window can hold totals in several currencies at once.
     * A currency with no entry has no sum at all, which is not the same as a zero entry. The
     * initializers run before any constructor body, which is why readMap always finds a non-null
     * map to fill.
     */
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseCashTransactionsForToday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseCashTransactionsForYesterday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseCashTransactionsForWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseCashTransactionsForLastWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseCashTransactionsForMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseCashTransactionsForLastMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseCashTransactionsForYear = new HashMap<>();

    // Transactions done by ICMP
    public long countOfApprovedPurchaseIcmpTransactionForToday;
    /**
     * The Icmp group has the same seven-window shape as the cash group and sits second in every
     * count and map block of the wire layout.
     */
    public long countOfApprovedPurchaseIcmpTransactionForYesterday;
    public long countOfApprovedPurchaseIcmpTransactionForWeek;
    public long countOfApprovedPurchaseIcmpTransactionForLastWeek;
    public long countOfApprovedPurchaseIcmpTransactionForMonth;
    public long countOfApprovedPurchaseIcmpTransactionForLastMonth;
    public long countOfApprovedPurchaseIcmpTransactionForYear;

    /**
     * Icmp purchase sums per currency, written as the second run of seven maps within the purchase
     * map block.
     */
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseIcmpTransactionsForToday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseIcmpTransactionsForYesterday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseIcmpTransactionsForWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseIcmpTransactionsForLastWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseIcmpTransactionsForMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseIcmpTransactionsForLastMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseIcmpTransactionsForYear = new HashMap<>();

    // Transactions done by MCM
    public long countOfApprovedPurchaseMcmTransactionForToday;
    /**
     * The Mcm group comes third in each block, so its values come after the cash and Icmp values
     * of the same kind.
     */
    public long countOfApprovedPurchaseMcmTransactionForYesterday;
    public long countOfApprovedPurchaseMcmTransactionForWeek;
    public long countOfApprovedPurchaseMcmTransactionForLastWeek;
    public long countOfApprovedPurchaseMcmTransactionForMonth;
    public long countOfApprovedPurchaseMcmTransactionForLastMonth;
    public long countOfApprovedPurchaseMcmTransactionForYear;

    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseMcmTransactionsForToday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseMcmTransactionsForYesterday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseMcmTransactionsForWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseMcmTransactionsForLastWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseMcmTransactionsForMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseMcmTransactionsForLastMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedPurchaseMcmTransactionsForYear = new HashMap<>();

    // Refunds done by cash
    public long countOfApprovedRefundCashTransactionForToday;
    /**
     * Refund counts have the same windows as purchases but follow the whole purchase section in
     * the parcel, after the 21 purchase maps.
     */
    public long countOfApprovedRefundCashTransactionForYesterday;
    public long countOfApprovedRefundCashTransactionForWeek;
    public long countOfApprovedRefundCashTransactionForLastWeek;
    public long countOfApprovedRefundCashTransactionForMonth;
    public long countOfApprovedRefundCashTransactionForLastMonth;
    public long countOfApprovedRefundCashTransactionForYear;

    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundCashTransactionsForToday = new HashMap<>();
    /**
     * Refund sums per currency for cash, decoded only after all 21 refund counts have been read.
     */
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundCashTransactionsForYesterday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundCashTransactionsForWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundCashTransactionsForLastWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundCashTransactionsForMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundCashTransactionsForLastMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundCashTransactionsForYear = new HashMap<>();

    // Refunds done by ICMP
    public long countOfApprovedRefundIcmpTransactionForToday;
    public long countOfApprovedRefundIcmpTransactionForYesterday;
    public long countOfApprovedRefundIcmpTransactionForWeek;
    public long countOfApprovedRefundIcmpTransactionForLastWeek;
    public long countOfApprovedRefundIcmpTransactionForMonth;
    public long countOfApprovedRefundIcmpTransactionForLastMonth;
    public long countOfApprovedRefundIcmpTransactionForYear;

    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundIcmpTransactionsForToday = new HashMap<>();
    /**
     * Icmp refund sums form the second run of seven maps in the final refund map block.
     */
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundIcmpTransactionsForYesterday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundIcmpTransactionsForWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundIcmpTransactionsForLastWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundIcmpTransactionsForMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundIcmpTransactionsForLastMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundIcmpTransactionsForYear = new HashMap<>();

    // Refunds done by MCM
    public long countOfApprovedRefundMcmTransactionForToday;
    public long countOfApprovedRefundMcmTransactionForYesterday;
    public long countOfApprovedRefundMcmTransactionForWeek;
    public long countOfApprovedRefundMcmTransactionForLastWeek;
    public long countOfApprovedRefundMcmTransactionForMonth;
    public long countOfApprovedRefundMcmTransactionForLastMonth;
    public long countOfApprovedRefundMcmTransactionForYear;

    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundMcmTransactionsForToday = new HashMap<>();
    /**
     * Mcm refund sums are the last seven maps of the layout, so nothing follows them in the
     * parcel.
     */
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundMcmTransactionsForYesterday = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundMcmTransactionsForWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundMcmTransactionsForLastWeek = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundMcmTransactionsForMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundMcmTransactionsForLastMonth = new HashMap<>();
    public HashMap<CurrencyEnum, BigDecimal> sumsOfApprovedRefundMcmTransactionsForYear = new HashMap<>();

    /**
     * Leaves every count at zero and every map empty, giving a blank set of statistics to fill in.
     */
    public Statistics() {
    }

    /**
     * Rebuilds an instance from data written by writeToParcel, consuming 42 longs and 42 maps in
     * the same order. If one read is added, removed or moved, every later value is taken from the
     * wrong position. For example, a map's int size could be read as part of a long, and later key
     * strings would then fail CurrencyEnum.valueOf.
     */
    Statistics(Parcel in) {
        countOfApprovedPurchaseCashTransactionForToday = in.readLong();
        countOfApprovedPurchaseCashTransactionForYesterday = in.readLong();
        countOfApprovedPurchaseCashTransactionForWeek = in.readLong();
        countOfApprovedPurchaseCashTransactionForLastWeek = in.readLong();
        countOfApprovedPurchaseCashTransactionForMonth = in.readLong();
        countOfApprovedPurchaseCashTransactionForLastMonth = in.readLong();
        countOfApprovedPurchaseCashTransactionForYear = in.readLong();

        // The second run of seven longs holds the Icmp purchase counts, matching the second write
        // run in writeToParcel.
        countOfApprovedPurchaseIcmpTransactionForToday = in.readLong();
        countOfApprovedPurchaseIcmpTransactionForYesterday = in.readLong();
        countOfApprovedPurchaseIcmpTransactionForWeek = in.readLong();
        countOfApprovedPurchaseIcmpTransactionForLastWeek = in.readLong();
        countOfApprovedPurchaseIcmpTransactionForMonth = in.readLong();
        countOfApprovedPurchaseIcmpTransactionForLastMonth = in.readLong();
        countOfApprovedPurchaseIcmpTransactionForYear = in.readLong();

        // The third run holds the Mcm purchase counts and ends the 21 purchase counts.
        countOfApprovedPurchaseMcmTransactionForToday = in.readLong();
        countOfApprovedPurchaseMcmTransactionForYesterday = in.readLong();
        countOfApprovedPurchaseMcmTransactionForWeek = in.readLong();
        countOfApprovedPurchaseMcmTransactionForLastWeek = in.readLong();
        countOfApprovedPurchaseMcmTransactionForMonth = in.readLong();
        countOfApprovedPurchaseMcmTransactionForLastMonth = in.readLong();
        countOfApprovedPurchaseMcmTransactionForYear = in.readLong();

        // Purchase maps are read only after all 21 purchase counts, because writeToParcel writes
        // every count in the section before any map.
        readMap(in, sumsOfApprovedPurchaseCashTransactionsForToday);
        readMap(in, sumsOfApprovedPurchaseCashTransactionsForYesterday);
        readMap(in, sumsOfApprovedPurchaseCashTransactionsForWeek);
        readMap(in, sumsOfApprovedPurchaseCashTransactionsForLastWeek);
        readMap(in, sumsOfApprovedPurchaseCashTransactionsForMonth);
        readMap(in, sumsOfApprovedPurchaseCashTransactionsForLastMonth);
        readMap(in, sumsOfApprovedPurchaseCashTransactionsForYear);

        // Icmp purchase maps come next, each preceded on the wire by its own entry count.
        readMap(in, sumsOfApprovedPurchaseIcmpTransactionsForToday);
        readMap(in, sumsOfApprovedPurchaseIcmpTransactionsForYesterday);
        readMap(in, sumsOfApprovedPurchaseIcmpTransactionsForWeek);
        readMap(in, sumsOfApprovedPurchaseIcmpTransactionsForLastWeek);
        readMap(in, sumsOfApprovedPurchaseIcmpTransactionsForMonth);
        readMap(in, sumsOfApprovedPurchaseIcmpTransactionsForLastMonth);
        readMap(in, sumsOfApprovedPurchaseIcmpTransactionsForYear);

        // The Mcm purchase maps close the purchase section before any refund data is read.
        readMap(in, sumsOfApprovedPurchaseMcmTransactionsForToday);
        readMap(in, sumsOfApprovedPurchaseMcmTransactionsForYesterday);
        readMap(in, sumsOfApprovedPurchaseMcmTransactionsForWeek);
        readMap(in, sumsOfApprovedPurchaseMcmTransactionsForLastWeek);
        readMap(in, sumsOfApprovedPurchaseMcmTransactionsForMonth);
        readMap(in, sumsOfApprovedPurchaseMcmTransactionsForLastMonth);
        readMap(in, sumsOfApprovedPurchaseMcmTransactionsForYear);

        // The refund section starts here and repeats the purchase layout: 21 counts first, then 21
        // maps.
        countOfApprovedRefundCashTransactionForToday = in.readLong();
        countOfApprovedRefundCashTransactionForYesterday = in.readLong();
        countOfApprovedRefundCashTransactionForWeek = in.readLong();
        countOfApprovedRefundCashTransactionForLastWeek = in.readLong();
        countOfApprovedRefundCashTransactionForMonth = in.readLong();
        countOfApprovedRefundCashTransactionForLastMonth = in.readLong();
        countOfApprovedRefundCashTransactionForYear = in.readLong();

        // The Icmp refund counts are the second run of seven longs in the refund section.
        countOfApprovedRefundIcmpTransactionForToday = in.readLong();
        countOfApprovedRefundIcmpTransactionForYesterday = in.readLong();
        countOfApprovedRefundIcmpTransactionForWeek = in.readLong();
        countOfApprovedRefundIcmpTransactionForLastWeek = in.readLong();
        countOfApprovedRefundIcmpTransactionForMonth = in.readLong();
        countOfApprovedRefundIcmpTransactionForLastMonth = in.readLong();
        countOfApprovedRefundIcmpTransactionForYear = in.readLong();

        // The Mcm refund counts complete the 21 refund counts.
        countOfApprovedRefundMcmTransactionForToday = in.readLong();
        countOfApprovedRefundMcmTransactionForYesterday = in.readLong();
        countOfApprovedRefundMcmTransactionForWeek = in.readLong();
        countOfApprovedRefundMcmTransactionForLastWeek = in.readLong();
        countOfApprovedRefundMcmTransactionForMonth = in.readLong();
        countOfApprovedRefundMcmTransactionForLastMonth = in.readLong();
        countOfApprovedRefundMcmTransactionForYear = in.readLong();

        // Refund maps are read after all refund counts, as in the purchase section.
        readMap(in, sumsOfApprovedRefundCashTransactionsForToday);
        readMap(in, sumsOfApprovedRefundCashTransactionsForYesterday);
        readMap(in, sumsOfApprovedRefundCashTransactionsForWeek);
        readMap(in, sumsOfApprovedRefundCashTransactionsForLastWeek);
        readMap(in, sumsOfApprovedRefundCashTransactionsForMonth);
        readMap(in, sumsOfApprovedRefundCashTransactionsForLastMonth);
        readMap(in, sumsOfApprovedRefundCashTransactionsForYear);

        // Icmp refund maps, the second run of seven in the last map block.
        readMap(in, sumsOfApprovedRefundIcmpTransactionsForToday);
        readMap(in, sumsOfApprovedRefundIcmpTransactionsForYesterday);
        readMap(in, sumsOfApprovedRefundIcmpTransactionsForWeek);
        readMap(in, sumsOfApprovedRefundIcmpTransactionsForLastWeek);
        readMap(in, sumsOfApprovedRefundIcmpTransactionsForMonth);
        readMap(in, sumsOfApprovedRefundIcmpTransactionsForLastMonth);
        readMap(in, sumsOfApprovedRefundIcmpTransactionsForYear);

        // The Mcm refund maps are the final values in the parcel, so after this the whole written
        // sequence has been read.
        readMap(in, sumsOfApprovedRefundMcmTransactionsForToday);
        readMap(in, sumsOfApprovedRefundMcmTransactionsForYesterday);
        readMap(in, sumsOfApprovedRefundMcmTransactionsForWeek);
        readMap(in, sumsOfApprovedRefundMcmTransactionsForLastWeek);
        readMap(in, sumsOfApprovedRefundMcmTransactionsForMonth);
        readMap(in, sumsOfApprovedRefundMcmTransactionsForLastMonth);
        readMap(in, sumsOfApprovedRefundMcmTransactionsForYear);
    }

    /**
     * Writes a map as an int entry count followed by two strings per entry: the currency
     * constant's name() and the amount's BigDecimal.toString(). For a map with one entry of value
     * 12.50, it writes 1, the constant name, then "12.50". Because toString keeps the scale, the
     * amount comes back as 12.50, not 12.5. Each key and value must be non-null, since name() and
     * toString() are called on them directly.
     */
    private void putMap(Parcel parcel, HashMap<CurrencyEnum, BigDecimal> map) {
        parcel.writeInt(map.size());
        // HashMap iteration order is not fixed, but readMap puts each pair by key, so the order in
        // which entries are written makes no difference.
        for (Map.Entry<CurrencyEnum, BigDecimal> next : map.entrySet()) {
            parcel.writeString(next.getKey().name());
            // A value with negative scale, such as unscaled 1 with scale -3, is written as "1E+3".
            // The BigDecimal string constructor parses that form back to the same value and scale.
            parcel.writeString(next.getValue().toString());
        }
    }

    /**
     * Reads a map in the format putMap writes and fills the given map in place, so the caller's
     * field keeps the same map instance. When the count is zero, the loop is skipped and the map
     * is left empty. If a key name repeats, the later amount replaces the earlier one.
     */
    private void readMap(Parcel parcel, HashMap<CurrencyEnum, BigDecimal> map) {
        // Clearing first ensures only the entries read from the parcel remain. In the Parcel
        // constructor the map is already empty, but a reused map would otherwise keep stale
        // currencies.
        map.clear();
        // Must be read before any key or value string, because putMap writes the size first.
        int count = parcel.readInt();
        for (int i = 0; i < count; ++i) {
            // Key then value, in the order putMap writes them. Swapping these two reads would pass
            // an amount string to CurrencyEnum.valueOf.
            String cName = parcel.readString();
            String bName = parcel.readString();
            // CurrencyEnum.valueOf throws IllegalArgumentException for a name that is not a
            // constant of the enum. new BigDecimal throws NumberFormatException for text it cannot
            // parse. Either exception aborts the whole unmarshalling.
            map.put(CurrencyEnum.valueOf(cName), new BigDecimal(bName));
        }
    }

    /**
     * Returns 0 because no file descriptors are written, only longs, ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 42 counts and all 42 maps in the order the Parcel constructor reads them: 21
     * purchase longs, 21 purchase maps, 21 refund longs, 21 refund maps. The flags argument is not
     * used. Any new field must be added at the same position here and in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(countOfApprovedPurchaseCashTransactionForToday);
        dest.writeLong(countOfApprovedPurchaseCashTransactionForYesterday);
        dest.writeLong(countOfApprovedPurchaseCashTransactionForWeek);
        dest.writeLong(countOfApprovedPurchaseCashTransactionForLastWeek);
        dest.writeLong(countOfApprovedPurchaseCashTransactionForMonth);
        dest.writeLong(countOfApprovedPurchaseCashTransactionForLastMonth);
        dest.writeLong(countOfApprovedPurchaseCashTransactionForYear);

        // Icmp purchase counts, the second run of seven longs.
        dest.writeLong(countOfApprovedPurchaseIcmpTransactionForToday);
        dest.writeLong(countOfApprovedPurchaseIcmpTransactionForYesterday);
        dest.writeLong(countOfApprovedPurchaseIcmpTransactionForWeek);
        dest.writeLong(countOfApprovedPurchaseIcmpTransactionForLastWeek);
        dest.writeLong(countOfApprovedPurchaseIcmpTransactionForMonth);
        dest.writeLong(countOfApprovedPurchaseIcmpTransactionForLastMonth);
        dest.writeLong(countOfApprovedPurchaseIcmpTransactionForYear);

        // Mcm purchase counts end the purchase longs, so the next values written are maps.
        dest.writeLong(countOfApprovedPurchaseMcmTransactionForToday);
        dest.writeLong(countOfApprovedPurchaseMcmTransactionForYesterday);
        dest.writeLong(countOfApprovedPurchaseMcmTransactionForWeek);
        dest.writeLong(countOfApprovedPurchaseMcmTransactionForLastWeek);
        dest.writeLong(countOfApprovedPurchaseMcmTransactionForMonth);
        dest.writeLong(countOfApprovedPurchaseMcmTransactionForLastMonth);
        dest.writeLong(countOfApprovedPurchaseMcmTransactionForYear);

        // Each putMap call writes its own size first, so maps of different sizes can sit one after
        // another and still be read back without separators.
        putMap(dest, sumsOfApprovedPurchaseCashTransactionsForToday);
        putMap(dest, sumsOfApprovedPurchaseCashTransactionsForYesterday);
        putMap(dest, sumsOfApprovedPurchaseCashTransactionsForWeek);
        putMap(dest, sumsOfApprovedPurchaseCashTransactionsForLastWeek);
        putMap(dest, sumsOfApprovedPurchaseCashTransactionsForMonth);
        putMap(dest, sumsOfApprovedPurchaseCashTransactionsForLastMonth);
        putMap(dest, sumsOfApprovedPurchaseCashTransactionsForYear);

        // Icmp purchase maps, in the same window order as their counts.
        putMap(dest, sumsOfApprovedPurchaseIcmpTransactionsForToday);
        putMap(dest, sumsOfApprovedPurchaseIcmpTransactionsForYesterday);
        putMap(dest, sumsOfApprovedPurchaseIcmpTransactionsForWeek);
        putMap(dest, sumsOfApprovedPurchaseIcmpTransactionsForLastWeek);
        putMap(dest, sumsOfApprovedPurchaseIcmpTransactionsForMonth);
        putMap(dest, sumsOfApprovedPurchaseIcmpTransactionsForLastMonth);
        putMap(dest, sumsOfApprovedPurchaseIcmpTransactionsForYear);

        // Mcm purchase maps close the purchase section of the parcel.
        putMap(dest, sumsOfApprovedPurchaseMcmTransactionsForToday);
        putMap(dest, sumsOfApprovedPurchaseMcmTransactionsForYesterday);
        putMap(dest, sumsOfApprovedPurchaseMcmTransactionsForWeek);
        putMap(dest, sumsOfApprovedPurchaseMcmTransactionsForLastWeek);
        putMap(dest, sumsOfApprovedPurchaseMcmTransactionsForMonth);
        putMap(dest, sumsOfApprovedPurchaseMcmTransactionsForLastMonth);
        putMap(dest, sumsOfApprovedPurchaseMcmTransactionsForYear);

        // The refund section begins here, using the same count-then-map layout as purchases.
        dest.writeLong(countOfApprovedRefundCashTransactionForToday);
        dest.writeLong(countOfApprovedRefundCashTransactionForYesterday);
        dest.writeLong(countOfApprovedRefundCashTransactionForWeek);
        dest.writeLong(countOfApprovedRefundCashTransactionForLastWeek);
        dest.writeLong(countOfApprovedRefundCashTransactionForMonth);
        dest.writeLong(countOfApprovedRefundCashTransactionForLastMonth);
        dest.writeLong(countOfApprovedRefundCashTransactionForYear);

        // Icmp refund counts, the second run of seven longs in the refund section.
        dest.writeLong(countOfApprovedRefundIcmpTransactionForToday);
        dest.writeLong(countOfApprovedRefundIcmpTransactionForYesterday);
        dest.writeLong(countOfApprovedRefundIcmpTransactionForWeek);
        dest.writeLong(countOfApprovedRefundIcmpTransactionForLastWeek);
        dest.writeLong(countOfApprovedRefundIcmpTransactionForMonth);
        dest.writeLong(countOfApprovedRefundIcmpTransactionForLastMonth);
        dest.writeLong(countOfApprovedRefundIcmpTransactionForYear);

        // The Mcm refund counts end the refund longs.
        dest.writeLong(countOfApprovedRefundMcmTransactionForToday);
        dest.writeLong(countOfApprovedRefundMcmTransactionForYesterday);
        dest.writeLong(countOfApprovedRefundMcmTransactionForWeek);
        dest.writeLong(countOfApprovedRefundMcmTransactionForLastWeek);
        dest.writeLong(countOfApprovedRefundMcmTransactionForMonth);
        dest.writeLong(countOfApprovedRefundMcmTransactionForLastMonth);
        dest.writeLong(countOfApprovedRefundMcmTransactionForYear);

        // Refund maps follow all refund counts, matching the reads in the Parcel constructor.
        putMap(dest, sumsOfApprovedRefundCashTransactionsForToday);
        putMap(dest, sumsOfApprovedRefundCashTransactionsForYesterday);
        putMap(dest, sumsOfApprovedRefundCashTransactionsForWeek);
        putMap(dest, sumsOfApprovedRefundCashTransactionsForLastWeek);
        putMap(dest, sumsOfApprovedRefundCashTransactionsForMonth);
        putMap(dest, sumsOfApprovedRefundCashTransactionsForLastMonth);
        putMap(dest, sumsOfApprovedRefundCashTransactionsForYear);

        // Icmp refund maps, the second run of the last map block.
        putMap(dest, sumsOfApprovedRefundIcmpTransactionsForToday);
        putMap(dest, sumsOfApprovedRefundIcmpTransactionsForYesterday);
        putMap(dest, sumsOfApprovedRefundIcmpTransactionsForWeek);
        putMap(dest, sumsOfApprovedRefundIcmpTransactionsForLastWeek);
        putMap(dest, sumsOfApprovedRefundIcmpTransactionsForMonth);
        putMap(dest, sumsOfApprovedRefundIcmpTransactionsForLastMonth);
        putMap(dest, sumsOfApprovedRefundIcmpTransactionsForYear);

        // The Mcm refund maps are written last, matching the final reads in the constructor.
        putMap(dest, sumsOfApprovedRefundMcmTransactionsForToday);
        putMap(dest, sumsOfApprovedRefundMcmTransactionsForYesterday);
        putMap(dest, sumsOfApprovedRefundMcmTransactionsForWeek);
        putMap(dest, sumsOfApprovedRefundMcmTransactionsForLastWeek);
        putMap(dest, sumsOfApprovedRefundMcmTransactionsForMonth);
        putMap(dest, sumsOfApprovedRefundMcmTransactionsForLastMonth);
        putMap(dest, sumsOfApprovedRefundMcmTransactionsForYear);
    }

}
