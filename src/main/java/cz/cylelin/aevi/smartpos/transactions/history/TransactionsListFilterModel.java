/*
 * Holds the transaction list filter: two date bounds, a state, a type, an amount range and search
 * text, each optional. Every setter, and each change to a date bound, calls notifyChanged, which
 * forwards the model to the single listener if one is set. The model is parcelable, but the
 * listener is not written, is null after unparceling and must be set again.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.math.BigDecimal;
import java.util.Calendar;

public class TransactionsListFilterModel implements Parcelable {

  /**
   * Both bounds are created with this model as owner and keep that reference, so their changes
   * reach this model's listener.
   */
  private final TransactionsListFilterModel$TransactionsFilterDate fromDate;
  private final TransactionsListFilterModel$TransactionsFilterDate toDate;
  private TransactionStatesEnum state;
  private TransactionTypeEnum type;
  private BigDecimal amountFrom;
  private BigDecimal amountTo;

  private String searchText;

  private TransactionsListFilterModel$OnModelChangedListener listener;

  public static final Parcelable.Creator CREATOR = new TransactionsListFilterModel$Creator();

  public TransactionsListFilterModel() {
    // Both bounds start at today's date from Calendar, with MONTH zero-based, and both start
    // disabled.
    Calendar calendar = Calendar.getInstance();
    fromDate =
        new TransactionsListFilterModel$TransactionsFilterDate(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
    toDate =
        new TransactionsListFilterModel$TransactionsFilterDate(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
  }

  TransactionsListFilterModel(Parcel in) {
    fromDate = in.readParcelable(TransactionsListFilterModel$TransactionsFilterDate.class.getClassLoader());
    toDate = in.readParcelable(TransactionsListFilterModel$TransactionsFilterDate.class.getClassLoader());
    // Unparceled dates have no owner, so it is set here before any of their setters can notify.
    fromDate.model = this;
    toDate.model = this;

    // -1 means no state. Any other value indexes TransactionStatesEnum.values(), so reordering the
    // enum changes what a stored parcel means. The type below is read the same way.
    int ordinal = in.readInt();
    if (ordinal >= 0) {
      state = TransactionStatesEnum.values()[ordinal];
    }

    ordinal = in.readInt();
    if (ordinal >= 0) {
      type = TransactionTypeEnum.values()[ordinal];
    }

    amountFrom = (BigDecimal) in.readSerializable();
    amountTo = (BigDecimal) in.readSerializable();
    searchText = in.readString();
    listener = null;
  }

  public TransactionsListFilterModel$TransactionsFilterDate getFromDate() {
    return fromDate;
  }

  public void setListener(TransactionsListFilterModel$OnModelChangedListener listener) {
    this.listener = listener;
  }

  final void notifyChanged() {
    if (listener != null) {
      listener.onModelChanged(this);
    }
  }

  /**
   * Copies every field except the listener. The date copies send no notifications, so the listener
   * hears exactly once.
   */
  public void copyFrom(TransactionsListFilterModel other) {
    fromDate.copyFrom(other.fromDate);
    toDate.copyFrom(other.toDate);
    state = other.state;
    type = other.type;
    amountFrom = other.amountFrom;
    amountTo = other.amountTo;
    searchText = other.searchText;
    notifyChanged();
  }

  public void setState(TransactionStatesEnum state) {
    this.state = state;
    notifyChanged();
  }

  public void setType(TransactionTypeEnum type) {
    this.type = type;
    notifyChanged();
  }

  public void setAmountFrom(String amount) {
    if (StringUtils.isEmpty(amount)) {
      amountFrom = null;
    } else {
      // Parses the text as a decimal: "12.50" gives 12.50. Text that is not a number makes the
      // BigDecimal constructor throw NumberFormatException.
      amountFrom = new BigDecimal(amount);
    }
    notifyChanged();
  }

  public TransactionsListFilterModel$TransactionsFilterDate getToDate() {
    return toDate;
  }

  public void setAmountTo(String amount) {
    if (StringUtils.isEmpty(amount)) {
      amountTo = null;
    } else {
      amountTo = new BigDecimal(amount);
    }
    notifyChanged();
  }

  public void setSearchText(String rphn) {
    if (StringUtils.isEmpty(rphn)) {
      // Empty text is stored as null, so hasSearchText and the parcel both treat it as unset.
      searchText = null;
    } else {
      searchText = rphn;
    }
    notifyChanged();
  }

  public boolean hasState() {
    return state != null;
  }

  public boolean hasType() {
    return type != null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean hasFilters() {
    // Checks the same seven conditions as getActiveFilters, so it is true exactly when that count
    // is above zero.
    return getFromDate().isEnabled() || getToDate().isEnabled() || hasAmountFrom() || hasAmountTo()
        || hasSearchText() || hasState() || hasType();
  }

  /**
   * Number of the filters that are set, 0 when the model filters nothing.
   */
  public int getActiveFilters() {
    // Example: an enabled from date plus search text "abc" gives a count of 2.
    boolean[] active = {getFromDate().isEnabled(), getToDate().isEnabled(), hasAmountFrom(), hasAmountTo(),
        hasSearchText(), hasState(), hasType()};
    int count = 0;
    for (boolean filter : active) {
      if (filter) {
        count++;
      }
    }
    return count;
  }

  public TransactionStatesEnum getState() {
    return state;
  }

  public TransactionTypeEnum getType() {
    return type;
  }

  public BigDecimal getAmountFrom() {
    return amountFrom;
  }

  public BigDecimal getAmountTo() {
    return amountTo;
  }

  public boolean hasAmountTo() {
    return amountTo != null;
  }

  public boolean hasAmountFrom() {
    return amountFrom != null;
  }

  public String getSearchText() {
    return searchText;
  }

  public boolean hasSearchText() {
    return !StringUtils.isEmpty(searchText);
  }

  public void reset() {
    // Each call below notifies on its own and a final notification follows, so a listener is
    // called eight times per reset.
    getFromDate().setEnabled(false);
    getToDate().setEnabled(false);
    setState(null);
    setType(null);
    setSearchText("");
    setAmountFrom(null);
    setAmountTo(null);
    notifyChanged();
  }

  // Parcelable stuff

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parcel constructor reads in this exact order; a null state or type is written as -1.
    dest.writeParcelable(fromDate, flags);
    dest.writeParcelable(toDate, flags);
    dest.writeInt(state == null ? -1 : state.ordinal());
    dest.writeInt(type == null ? -1 : type.ordinal());
    dest.writeSerializable(amountFrom);
    dest.writeSerializable(amountTo);
    dest.writeString(searchText);
  }
}
