/*
 * Holds one date bound of the transaction filter as year, month and day plus an enabled flag, and
 * tells its owning model whenever the date or the flag changes. The model creates both bounds with
 * itself as owner, and after unparceling it sets the owner field that parceling leaves null.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionsListFilterModel$TransactionsFilterDate implements Parcelable {

  /**
   * Owner notified by setDate and setEnabled; both calls need it to be non-null.
   */
  TransactionsListFilterModel model;
  private int year;
  private int month;
  private int day;
  private boolean enabled;

  public static final Parcelable.Creator CREATOR = new TransactionsListFilterModel$TransactionsFilterDate$Creator();

  /**
   * Reads the fields in the order writeToParcel writes them; enabled is stored as an int, and any
   * non-zero value means true.
   */
  TransactionsListFilterModel$TransactionsFilterDate(Parcel in) {
    this(null, in.readInt(), in.readInt(), in.readInt());
    enabled = in.readInt() != 0;
  }

  public TransactionsListFilterModel$TransactionsFilterDate(TransactionsListFilterModel model, int year, int month, int day) {
    this.model = model;
    this.year = year;
    this.month = month;
    this.day = day;
    this.enabled = false;
  }

  public void setDate(int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;

    model.notifyChanged();
  }

  /**
   * Copies without notifying, so the model's copyFrom can send a single notification for the whole
   * copy.
   */
  public void copyFrom(TransactionsListFilterModel$TransactionsFilterDate other) {
    model = other.model;
    year = other.year;
    month = other.month;
    day = other.day;
    enabled = other.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    model.notifyChanged();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  public int getDay() {
    return day;
  }

  // Parcelable stuff

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(year);
    dest.writeInt(month);
    dest.writeInt(day);
    dest.writeInt(enabled ? 1 : 0);
  }
}
